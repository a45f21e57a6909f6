/*
 * Dialog fragment that takes its size, position and outside-touch behaviour from its arguments
 * bundle, and its content from an onCallback supplied by the caller. onCreate reads the arguments.
 * onCreateView asks the callback for a layout id, inflates it, and lets the callback wire the
 * views with this fragment as the click listener. onStart then applies the window parameters, and
 * every click is passed to the callback together with this dialog. The string constants serve as
 * fragment tags for the helpers that look dialogs up by tag.
 */
package com.cymevex.app.ui.view;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class NotifacationDialog extends DialogFragment implements View.OnClickListener {
    private View view;
    private Context mContext;
    private int layout_width;
    private int layout_height;
    private String gravity;
    private boolean outsize_click;
    /**
     * Overwritten by every getInstance call, so it refers only to the dialog created most
     * recently.
     */
    private static NotifacationDialog dialog;
    /**
     * Has to be set through setOnCallback before the dialog is shown; a recreated instance has
     * none and dismisses itself in onCreateView.
     */
    private onCallback onCallback;

    public static NotifacationDialog getInstance() {
        dialog = new NotifacationDialog();
        return dialog;
    }

    public void setContext(Context context){
        this.mContext = context;
    }

    public void setOnCallback(onCallback click){
        this.onCallback = click;
    }

    @Override
    public void onClick(View view) {
        onCallback.onConfirmClick(this, view);
    }

    public interface onCallback{
        public int getLayout(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState);
        public void initLayoutView(View view, View.OnClickListener click);
        public void onConfirmClick(NotifacationDialog dialog, View view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        // Each key is applied only when present, so absent keys keep their defaults: width and
        // height 0, gravity null, outside click false.
        Bundle bundle = getArguments();
        if(bundle != null){
            if (bundle.get("gravity") != null) {
                this.gravity = bundle.getString("gravity");
            }

            if (bundle.get("layout_width") != null) {
                this.layout_width = bundle.getInt("layout_width");
            }

            if (bundle.get("layout_height") != null) {
                this.layout_height = bundle.getInt("layout_height");
            }

            if (bundle.get("outsize_click") != null) {
                this.outsize_click = bundle.getBoolean("outsize_click");
            }
        }
    }

    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return; // gone in onCreateView
        }
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The value 2 selects MATCH_PARENT (-1) and anything else selects WRAP_CONTENT (-2). For
        // example, layout_width 2 with no layout_height gives a full-width window sized to its
        // content in height.
        if (layout_width == 2) {
            params.width = -1;
        } else {
            params.width = -2;
        }
        if (layout_height == 2) {
            params.height = -1;
        } else {
            params.height = -2;
        }
        // Only "bottom" moves the window down; any other or missing gravity centres it.
        if (gravity != null && gravity.equals("bottom")) {
            params.gravity = Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.CENTER;
        }
        getDialog().getWindow().setAttributes(params);
        if (outsize_click) {
            getDialog().setCanceledOnTouchOutside(true);
        } else {
            getDialog().setCanceledOnTouchOutside(false);
        }

        // A transparent window background means only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        if (onCallback == null) {
            // made anew by the system, e.g. after a rotation, without the screen that set its callback: it goes
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        // The no-title feature has to be requested before content is added to the dialog, so it is
        // requested here, before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(onCallback.getLayout(inflater, container, savedInstanceState), container);
        onCallback.initLayoutView(view, this);
        return view;
    }

    /**
     * The fragment found under the tag has to be a NotifacationDialog or the cast throws; when no
     * fragment has the tag, nothing happens.
     */
    public void dismissDialog(String tag){
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if(fragment != null){
            NotifacationDialog dialog_fragment = (NotifacationDialog) fragment;
            dialog_fragment.dismiss();
        }
    }

    /**
     * Starts as true, so a tag with no fragment reports visible; otherwise the found dialog's own
     * visibility is returned.
     */
    public boolean isVisible(String tag){
        boolean is_visible = true;
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if(fragment != null){
            NotifacationDialog dialog_fragment = (NotifacationDialog) fragment;
            is_visible = dialog_fragment.isVisible();
        }
        return  is_visible;
    }

    public static final String OPEN_DIDI_DIALOG = "open_didi_dialog";
    public static final String REMOTE_QUEST_DIALOG = "remote_quest_dialog";
    public static final String REMOTE_REPLY_DIALOG = "remote_reply_dialog";
    public static final String WAITING_FOR = "waiting_for";

    //have the diff type dialog
    public static final String SERVICEPHONE = "SERVICEPHONE";
}

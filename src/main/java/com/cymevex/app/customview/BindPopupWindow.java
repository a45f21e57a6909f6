/*
 * A popup that lists the rows of T_BINDER whose BIND_STATUS is '1' and lets the user pick one as
 * the default, dimming the host activity while it is open. The constructor inflates the layout,
 * attaches the adapter, and then restarts loader 0 with this object as callbacks. onLoadFinished
 * ignores the cursor, re-queries through Access, and fills both mBindUserItemList and the adapter.
 * A row click indexes mBindUserItemList by position, so that list must stay in the same order as
 * the adapter's rows. changeDefaultBind moves DEFAULT_BIND with two UPDATEs, saves the new ID in
 * preferences and reloads the list through getBindData.
 */
package com.cymevex.app.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.app.adapter.BindWindowAdapter;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.qrcodescan.MipcaActivityCapture;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 切换绑定的PopupWindow
 *
 */
@SuppressLint("NewApi")
public class BindPopupWindow extends PopupWindows implements PopupWindow.OnDismissListener,
        AdapterView.OnItemClickListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * mBindListView and mEmptyDataTV are toggled so that normally only one of them is visible.
     */
    private ListView mBindListView;
    private BindWindowAdapter mBindAdapter;
    /**
     * Backs onItemClick by position; getBindData and onLoadFinished each replace it with a new
     * list.
     */
    private ArrayList<BindUserBean> mBindUserItemList;
    /**
     * An Activity, not a plain Context, because getLoaderManager and getWindow are needed.
     */
    private Activity mContext;
    private LayoutInflater inflater;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialogView progress = null;
    private TextView mEmptyDataTV;

    public BindPopupWindow(Activity context,
                           ArrayList<BindUserBean> bindUserItemList) {
        super(context);
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the popup's size comes from preShow in show rather than from
        // the layout root.
        mRootView = inflater.inflate(
                R.layout.bind_switch_popupwindow, null);
        this.setContentView(mRootView);
        // The passed list is not given to the adapter; it only serves clicks until the first load
        // replaces it.
        this.mBindUserItemList = bindUserItemList;

        mBindListView = (ListView) mRootView.findViewById(R.id.bindlist_lv);
        mEmptyDataTV = (TextView) mRootView.findViewById(R.id.empty_tv);
        mEmptyDataTV.setOnClickListener(this);

        // The adapter must exist before the loader delivers, because onLoadFinished calls
        // mBindAdapter.setList.
        initData();
        // restartLoader with id 0 discards any earlier loader under that id in this Activity, so
        // each popup starts a new query.
        mContext.getLoaderManager().restartLoader(0, null, this);

    }

    private void initData() {
        mBindAdapter = new BindWindowAdapter(mContext, false);
        mBindListView.setAdapter(mBindAdapter);
        mBindListView.setOnItemClickListener(this);
    }

    /**
     * The popup size comes from two dimension resources, and the host window is dimmed to 0.7
     * before the popup appears.
     */
    public void show(View anchor) {
        preShow(mContext.getResources().getDimensionPixelSize(
                R.dimen.bind_popupwindow_width), mContext.getResources().getDimensionPixelSize(
                R.dimen.bind_popupwindow_height));
        backgroundAlpha(0.7f);
        // Restores full alpha when the window closes without going through this class's dismiss.
        this.setOnDismissListener(new PoponDismissListener());

        int xPos = 0;
        int yPos = 0;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        // xPos and yPos are 0, so the popup drops 1 px right of and 20 px below the anchor's
        // bottom-left corner.
        mWindow.showAsDropDown(anchor, xPos + 1, yPos + 20);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes the 0.7 dim set in show.
        backgroundAlpha(1f);
    }

    @Override
    public void onDismiss() {
        // Both this line and dismiss set alpha to 1.
        backgroundAlpha(1f);
        dismiss();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Guards get(position) against an empty or null list.
        if (mBindUserItemList != null && mBindUserItemList.size() > 0) {
            changeDefaultBind(mBindUserItemList.get(position).getBindID());
            // On success changeDefaultBind has already replaced mBindUserItemList with a fresh
            // query, so this line reads the row at the same position in the new list.
            PreferenceUtil.setNickName(mContext,
                    mBindUserItemList.get(position).getBindID(), mBindUserItemList
                    .get(position).getBindName());
        }
    }

    /**
     * 切换默认绑定设备
     *
     * @param bindID 要绑定的设备
     */
    @SuppressWarnings("deprecation")
    private void changeDefaultBind(String bindID) {
        // The broadcast is only sent when the chosen ID differs from the stored parent ID.
        if (!bindID.equals(PreferenceUtil.getParentID(mContext))) {
            Intent intent = new Intent();
            intent.setAction("com.clear.photo.action");
            mContext.sendBroadcast(intent);
        }
        // The first UPDATE clears the flag on the current default and the second sets it on the
        // chosen row; quotes are doubled, so a'b becomes a''b.
        String sqlString = "update T_BINDER set DEFAULT_BIND = '0' where  BINDER_ID = '"
                + escapeSql(PreferenceUtil.getParentID(mContext)) + "'";
        String sqlString2 = "update T_BINDER set DEFAULT_BIND = '1' where BINDER_ID = '"
                + escapeSql(bindID) + "'";

        showProgress("正在切换绑定...");

        // && short-circuits: if the first UPDATE fails, the second is skipped. If only the second
        // fails, the old default is already cleared and the preference is left unchanged.
        if (Access.cudDB(sqlString) && Access.cudDB(sqlString2)) {
            PreferenceUtil.setParentID(mContext, bindID);
            Toast.makeText(mContext,
                    mContext.getString(R.string.self_change_bind_success), Toast.LENGTH_SHORT)
                    .show();
            // Reloads from the database so the adapter reflects the new DEFAULT_BIND values.
            mBindAdapter.setList(getBindData());
        } else {
            Toast.makeText(mContext, "切换绑定失败!", Toast.LENGTH_SHORT).show();
        }
        closeProgress();
        // The popup closes whether or not the switch succeeded.
        dismiss();
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // A null value passes through and is concatenated as the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rebuilds mBindUserItemList from T_BINDER. When there are no rows it shows the empty text;
     * when there are rows it does not restore list visibility. A null result returns an empty list
     * and leaves the views unchanged.
     */
    private ArrayList<BindUserBean> getBindData() {
        mBindUserItemList = new ArrayList<BindUserBean>();

        List<Map<String, String>> dataList = Access
                .getListMap("select * from T_BINDER where BIND_STATUS = '1'");

        if (dataList != null) {
            int size = dataList.size();
            if (size > 0) {
                Map<String, String> map;
                for (int i = 0; i < size; i++) {
                    map = dataList.get(i);

                    BindUserBean bindUserBean = new BindUserBean();

                    bindUserBean.setBindID(map.get("BINDER_ID"));
                    bindUserBean.setBindName(map.get("BINDER_NAME"));
                    bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
                    bindUserBean.setBindStatus(map.get("BIND_STATUS"));
                    bindUserBean.setBindRequestFlag(map
                            .get("BIND_REQUEST_FLAG"));
                    bindUserBean.setCreateTime(map.get("CREATE_TIME"));
                    bindUserBean.setId(map.get("ID"));
                    bindUserBean.setHeadPhoto(map
                            .get("HEAD_PHOTO"));
                    bindUserBean.setDefaultBind(map
                            .get("DEFAULT_BIND"));

                    mBindUserItemList.add(bindUserBean);
                }
            }else {
                mBindListView.setVisibility(View.GONE);
                mEmptyDataTV.setVisibility(View.VISIBLE);
            }
        }


        return mBindUserItemList;
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state text reacts: it starts MipcaActivityCapture and closes the popup.
        switch (v.getId()) {
            case R.id.empty_tv:
                Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection matches the Access query in onLoadFinished. The cursor's rows are never
        // read; the loader only triggers the reload.
        CursorLoader loader = new CursorLoader(mContext,
                BindColumns.CONTENT_URI, null, "BIND_STATUS = '1'", null, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Same column mapping as getBindData, but this method also switches list and empty text in
        // both directions. A null dataList leaves the views as they are.
        mBindUserItemList = new ArrayList<BindUserBean>();

        List<Map<String, String>> dataList = Access
                .getListMap("select * from T_BINDER where BIND_STATUS in ('1')");

        if (dataList != null) {
            int size = dataList.size();
            if (size > 0) {
                Map<String, String> map;
                for (int i = 0; i < size; i++) {
                    map = dataList.get(i);

                    BindUserBean bindUserBean = new BindUserBean();

                    bindUserBean.setBindID(map.get("BINDER_ID"));
                    bindUserBean.setBindName(map.get("BINDER_NAME"));
                    bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
                    bindUserBean.setBindStatus(map.get("BIND_STATUS"));
                    bindUserBean.setBindRequestFlag(map
                            .get("BIND_REQUEST_FLAG"));
                    bindUserBean.setCreateTime(map.get("CREATE_TIME"));
                    bindUserBean.setId(map.get("ID"));
                    bindUserBean
                            .setHeadPhoto(map.get("HEAD_PHOTO"));
                    bindUserBean.setDefaultBind(map
                            .get("DEFAULT_BIND"));

                    mBindUserItemList.add(bindUserBean);
                }
                mEmptyDataTV.setVisibility(View.GONE);
                mBindListView.setVisibility(View.VISIBLE);
                mBindAdapter.setList(mBindUserItemList);
            } else {
                mEmptyDataTV.setVisibility(View.VISIBLE);
                mBindListView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Nothing to release, since the cursor is never kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void showProgress(String msg) {
        // msg is used only when the dialog is first built; later calls reuse the first message.
        if (progress == null) {
            progress = new ProgressDialogView(mContext, msg);
        }
        progress.show();
    }

    public void closeProgress() {
        if (progress != null) {
            // progress is not cleared, so the next showProgress reuses the same dialog.
            progress.dismiss();
        }
    }

    /**
     * Restores alpha only; it does not call dismiss.
     */
    class PoponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // These are the host activity's window attributes; the new alpha takes effect only after
        // setAttributes. For example, 0.7 shows the activity at 70% opacity.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }
}

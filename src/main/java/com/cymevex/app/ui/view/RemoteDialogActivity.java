/*
 * Shows a system-alert dialog asking the user to accept a remote request from the party named in
 * the intent extras. Confirming starts the A2A SDK with the stored remote id. On success, or when
 * the SDK is already running, it opens InitiativeActivity with the same three extras; failure or
 * disconnect shows a toast and closes. Cancelling posts a cancel request to the server and closes
 * without waiting for the reply. startRemoteId separately builds a desktop request and opens the
 * offer or asker screen.
 */
package com.cymevex.app.ui.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.JsonUtils;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.PreferenceUtil;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.c2c.InitiativeActivity;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import com.zalnolio.c2c.ui.desktop.DesktopOfferActivity;
import com.jimi.child.R;

import java.util.HashMap;

public class RemoteDialogActivity extends AppCompatActivity {
    private TextView name_dialog, cancel_dialog, confirm_dialog;
    /**
     * Set on the first confirm click, so repeated taps while the SDK is starting do not start it
     * again.
     */
    private boolean isClick;
    private String binder_name, other_id, to_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置为系统提示窗口类型
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.activity_remote_dialog2);
        // Each extra is read only if present; missing ones stay null.
        if(getIntent().hasExtra("BINDER_NAME"))
            binder_name = getIntent().getStringExtra("BINDER_NAME");
        if(getIntent().hasExtra("OTHER_ACCOUNT"))
            other_id = getIntent().getStringExtra("OTHER_ACCOUNT");
        if(getIntent().hasExtra("OTHER_ID"))
            to_user_id = getIntent().getStringExtra("OTHER_ID");
        // Without a name and an account the layout stays unbound, so neither button reacts and the
        // text is not filled in.
        if(binder_name != null && other_id != null) {
            name_dialog = (TextView) findViewById(R.id.name_dialog);
            confirm_dialog = (TextView) findViewById(R.id.confirm_dialog);
            cancel_dialog = (TextView) findViewById(R.id.cancel_dialog);
            confirm_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClick) {
                        isClick = true;
                        // The same stored remote id is passed as both arguments; isClick is never
                        // cleared, but every callback outcome finishes this activity.
                        A2ASDKDecorator.getInstance().start(PreferenceUtil.getRemoteId(RemoteDialogActivity.this), PreferenceUtil.getRemoteId(RemoteDialogActivity.this), new StartCallback() {
                            @Override
                            public void onSuccess() {
                                Logger.e("onSuccess", "onSuccess");
                                Toast.makeText(RemoteDialogActivity.this, "正在连接中...", Toast.LENGTH_SHORT).show();
                                // The three extras received here are passed on unchanged to the
                                // session screen, and then this dialog finishes.
                                Intent intent = new Intent(RemoteDialogActivity.this, InitiativeActivity.class);
                                intent.putExtra("OTHER_ACCOUNT", other_id);
                                intent.putExtra("BINDER_NAME", binder_name);
                                intent.putExtra("OTHER_ID", to_user_id);
                                RemoteDialogActivity.this.startActivity(intent);
                                RemoteDialogActivity.this.finish();
                            }

                            @Override
                            public void onFailed() {
                                // Failure and disconnect only report the outcome in a toast and
                                // close the dialog.
                                Logger.e("onFailed", "onFailed");
                                Toast.makeText(RemoteDialogActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onDisconnected() {
                                Logger.e("onDisconnected", "onDisconnected");
                                Toast.makeText(RemoteDialogActivity.this, "连接断开", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onAlreadyStart() {
                                Logger.e("onAlreadyStart", "onAlreadyStart");
                                // Handled the same as success: an SDK that is already running
                                // still leads to the session screen.
                                Toast.makeText(RemoteDialogActivity.this, "正在连接中...", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RemoteDialogActivity.this, InitiativeActivity.class);
                                intent.putExtra("OTHER_ACCOUNT", other_id);
                                intent.putExtra("BINDER_NAME", binder_name);
                                intent.putExtra("OTHER_ID", to_user_id);
                                RemoteDialogActivity.this.startActivity(intent);
                                RemoteDialogActivity.this.finish();
                            }
                        });
                    }
                }
            });

            cancel_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("site_code", "child");
                    // String concatenation turns a missing to_user_id into the text "null" rather
                    // than an empty value.
                    map.put("user_id", ""+PreferenceUtil.getId(getApplicationContext()));
                    map.put("to_user_id", ""+to_user_id);
                    Logger.e("RemoteDialogActivity-------onClick", "123--------->" + PreferenceUtil.getMemberNum(getApplicationContext()));
                    Logger.e("RemoteDialogActivity-------onClick", "123--------->" + PreferenceUtil.getId(getApplicationContext()));
                    JsonUtils.toJson(map);
                    // Common parameters are merged into the map before it is posted.
                    HttpClientUtil.addVolComm(RemoteDialogActivity.this.getApplication(), map);
                    HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/remote/cancel.do", map, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The server reply is only logged; no result reaches the user.
                            Logger.e("cancel_remote", "-------->" + s);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.e("cancel_remote  error", "-------->" + volleyError.getMessage());
                        }
                    }, "cancel_remote");
                    // Finishes right after queuing the request, so the listeners above may run
                    // after this activity is gone.
                    RemoteDialogActivity.this.finish();
                }
            });

            // Fills the requester's name into the requestRemote format string.
            String content = String.format(this.getResources().getString(R.string.requestRemote), binder_name);
            name_dialog.setText(content);
        }
    }

    /**
     * Refuses with a toast if a desktop service session is already active.
     */
    private void startRemoteId(final UserInfo userInfo, final boolean isOffer, final boolean isStranger) {
        if (A2ASDKDecorator.getInstance().getDesktopService().isInService()) {
            Toast.makeText(this, R.string.main_in_service, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestInfo desktopRequest = new RequestInfo();
        desktopRequest.userInfo = userInfo;
        // Builds a forced request for the given user, with quality and requestIdentity fixed at 1;
        // isStranger is passed along as IS_STRANGER.
        desktopRequest.isForce = true;
        desktopRequest.quality = 1;
        desktopRequest.requestIdentity = 1;
        Intent intent = new Intent();
        // isOffer selects the offering side's screen; otherwise the asking side's screen opens.
        if (isOffer) {
            intent.setClass(this, DesktopOfferActivity.class);
        } else {
            intent.setClass(this, DesktopAskerActivity.class);
        }
        intent.putExtra("REQUEST_INFO", desktopRequest);
        intent.putExtra("IS_STRANGER", isStranger);
        startActivity(intent);
    }
}

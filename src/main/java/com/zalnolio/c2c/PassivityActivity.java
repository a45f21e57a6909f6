/*
 * Runs the side of a remote-desktop session that offers help, together with a voice call. On
 * creation it shows a request view in the requesting state, binds the display view to the desktop
 * service, registers the desktop listener and waits for an "ACCEPT_CONTROL" broadcast. That
 * broadcast stores the other account, starts the SDK and sends a desktop request plus a voice call
 * to that account. When the desktop service reports success, the request view is hidden, a
 * floating menu is added that forwards key presses to the remote device, and the session start is
 * reported to the server. Cancel, reject and every end-of-session callback finish the activity;
 * cancel and reject also post a cancel notice to a remote endpoint.
 */
package com.zalnolio.c2c;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.JsonUtils;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.PreferenceUtil;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.lib.sdk.DesktopServiceDecorator;
import com.zalnolio.a2a.sdk.base.AddOnService;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.DesktopView;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.a2a.sdk.base.UserData;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.net.data.ServiceStartInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.net.params.ServiceStartParams;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.ServiceStartRequest;
import com.zalnolio.c2c.net.result.ServiceStartRequestResult;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import com.zalnolio.c2c.ui.desktop.DesktopFloatMenuView;
import com.zalnolio.c2c.ui.desktop.DesktopMenu;
import com.zalnolio.c2c.ui.desktop.DesktopOfferActivity;
import com.zalnolio.c2c.ui.desktop.DesktopRequestView;
import com.zalnolio.c2c.utils.RemoteUtils;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.framework.graphic.constants.KeyEventCode;

import java.util.HashMap;

/**
 * Holds the session state in its fields, which are filled by onCreate, by the broadcast receiver
 * and by the success callback, and are read by the listeners below.
 */
public class PassivityActivity extends AppCompatActivity {
    private DesktopRequestView drvDesktopRequestView;
    /**
     * Stays null until an "ACCEPT_CONTROL" broadcast reaches startRemote; startRequest and
     * onRequestSuccess both use it as the target account.
     */
    private String other_account;
    private MyRemoteBR myRemoteBR;
    /**
     * Created on the first call to showFloatView and reused on later calls, so the decor view gets
     * only one menu.
     */
    private DesktopFloatMenuView floatView;
    private String binder_name;
    /**
     * Read from the launching intent in onCreate; callCancelInterface sends it as the peer id.
     */
    private String to_user_id;

    //Rev Desktop Call back;
    DesktopServiceDecorator.DefDesktopListener defDesktopListener = new DesktopServiceDecorator.DefDesktopListener() {
        @Override
        public void onRequestAuth(UserData callerInfo, DesktopService.DesktopRequestMode mode) {
            // Auth and force requests are left to the decorator's default handling, without any UI
            // from this screen.
            super.onRequestAuth(callerInfo, mode);
        }

        @Override
        public void onForceRequest(UserData callerInfo, DesktopService.DesktopRequestMode mode) {
            super.onForceRequest(callerInfo, mode);
        }

        // Timeout, request failure, exit and disconnect each just close the screen; only
        // onRequestSuccess keeps it open.
        @Override
        public void onRespondTimeout() {
            finish();
        }

        @Override
        public void onRequestSuccess(DesktopService.DesktopListener.DesktopEventMode mode) {//接受
            // The order matters: the request view is hidden so the remote display shows, the float
            // menu is added, and then the session start is reported for the controlled account
            // stored in other_account.
            drvDesktopRequestView.setVisibility(View.GONE);
            showFloatView(mode);
            startService(other_account);
        }

        @Override
        public void onRequestFailed(DesktopService.DesktopListener.DesktopRequestFailed failed) {//失败
            finish();
        }

        @Override
        public void onExit() {//退出
            finish();
        }

        @Override
        public void onDisconnected() {//结束
            finish();
        }
    };


    //Menu
    private DesktopMenu.OnDesktopMenuListener menuListener = new DesktopMenu.OnDesktopMenuListener() {
        // Maps menu codes to remote actions: 0 back, 1 home, 2 menu, 3 power, 6 volume up, 7
        // volume down, and 8 ends the session; any other code, such as 4 or 5, is ignored.
        @Override
        public void onItemClick(View v, int menu) {
            switch (menu) {
                case 0:
                    Log.e("tag", "onItemClick: 2");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_BACK);
                    break;
                case 1:
                    Log.e("tag", "onItemClick: 3");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_HOME);
                    break;
                case 8:
                    Log.e("tag", "onItemClick: 7");
                    // Both the desktop request and the voice call are stopped before finishing,
                    // because they were started together in startRequest.
                    A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
                    A2ASDKDecorator.getInstance().getVoipService().stopVoip();
                    finish();
                    break;
                case 2:
                    Log.e("tag", "onItemClick: 4");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_MENU);
                    break;
                case 3:
                    Log.e("tag", "onItemClick: 1");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_POWER);
                    break;
                case 6:
                    Log.e("tag", "onItemClick: 6");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_VOLUME_UP);
                    break;
                case 7:
                    Log.e("tag", "onItemClick: 5");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_VOLUME_DOWN);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onGraffiti(boolean toggle) {
            // Turns drawing on the remote screen on or off; the completion result is not acted on.
            A2ASDKDecorator.getInstance().getDesktopService().toggleGraffiti(toggle, new DesktopService.GraffitiOperationCallback() {
                @Override
                public void onCompleted(boolean isCancel, boolean success) {
                }
            });
        }

        @Override
        public void onVoiceMute(boolean mute) {
            // The mute state applies only to the voice call, not to the desktop stream.
            A2ASDKDecorator.getInstance().getVoipService().setMute(mute);
        }

        @Override
        public void onGraphicPaused(boolean pause) {
        }

    };
    /**
     * Handles the buttons of the request view that is shown before the session connects.
     */
    private DesktopRequestView.OnBtnClickListener requestViewListener = new DesktopRequestView.OnBtnClickListener() {
        @Override
        public void onCancel() {
            // Cancel stops both services, tells the server through callCancelInterface, and then
            // closes the screen.
            A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
            A2ASDKDecorator.getInstance().getVoipService().stopVoip();
            Logger.e("PassivityActivity-------onCancel", "399--------->onCancel");
            callCancelInterface();
            finish();
        }

        @Override
        public void onAccept() {//接受
            // Accept is passed to both the desktop and the voice service, so both sides of the
            // session start together.
            A2ASDKDecorator.getInstance().getDesktopService().acceptRequest();
            A2ASDKDecorator.getInstance().getVoipService().acceptRequest();
        }

        @Override
        public void onReject() {//拒绝
            // Reject mirrors onCancel: it rejects in both services, sends the same cancel notice
            // and finishes.
            A2ASDKDecorator.getInstance().getDesktopService().rejectRequest();
            A2ASDKDecorator.getInstance().getVoipService().rejectRequest();
            Log.e("tag", "onReject: ");
            callCancelInterface();
            finish();
        }

        @Override
        public void onHandUp() {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        // Can be null if the intent lacks the extra; callCancelInterface would then send the text
        // "null".
        to_user_id = getIntent().getStringExtra("to_user_id");
        drvDesktopRequestView = (DesktopRequestView) findViewById(R.id.drv_desktop_request);
        // A fresh RequestInfo is passed in; the view setup reads its data from preferences and
        // layout ids.
        initView(new RequestInfo());

        // Registered here so callbacks reach this screen even before a request is started; it is
        // removed in onDestroy.
        A2ASDKDecorator.getInstance().getDesktopService().registerDesktopListener(defDesktopListener);

        myRemoteBR = new MyRemoteBR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACCEPT_CONTROL");
        // Must stay paired with unregisterReceiver in onDestroy, or Android reports a leaked
        // receiver when the activity is destroyed.
        registerReceiver(myRemoteBR, intentFilter);


    }

    /**
     * Entry point from the broadcast: it saves the peer account and then starts the SDK.
     */
    private void startRemote(Intent intent) {
        other_account = intent.getStringExtra("OTHER_ACCOUNT");

        // A zero delay still queues the work on the view's main-thread handler, so it runs after
        // the current receiver call returns.
        drvDesktopRequestView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored account id is passed as both start arguments. Success and
                // already-started both lead to startRequest, while failure and disconnect are only
                // logged, which leaves the request view showing.
                A2ASDKDecorator.getInstance().start(SharedPreferencesUtils.getAccountId(), SharedPreferencesUtils.getAccountId(), new StartCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("onSuccess", "onSuccess");
                        startRequest();
                    }

                    @Override
                    public void onFailed() {
                        Log.e("onFailed", "onFailed");
                    }

                    @Override
                    public void onDisconnected() {
                        Log.e("onDisconnected", "onDisconnected");
                    }

                    @Override
                    public void onAlreadyStart() {
                        Log.e("onAlreadyStart", "onAlreadyStart");
                        startRequest();
                    }
                });
            }
        }, 0);

    }

    private void startRequest() {
        // Checks the add-on service with a null argument; every result callback is empty, so the
        // request below goes ahead whatever the check finds.
        A2ASDKDecorator.getInstance().getAddOnService().startCheckAddOnService(null, new AddOnService.CheckDownloadCallback() {
            @Override
            public void onUpdate() {
            }

            @Override
            public void onNotUpdate() {

            }

            @Override
            public void onNotDetected() {
            }

            @Override
            public void onInstall() {

            }
        });

        // Sends the desktop request in offer-help mode and starts the voice call to the same
        // account, so both use other_account.
        A2ASDKDecorator.getInstance().getDesktopService().startRequest(other_account, DesktopService.DesktopRequestMode.OFFER_HELP, true);
        A2ASDKDecorator.getInstance().getVoipService().startVoip(other_account, true);
        // Registers the same listener again after the request is sent; onDestroy removes it once.
        A2ASDKDecorator.getInstance().getDesktopService().registerDesktopListener(defDesktopListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both the listener and the receiver, so callbacks and broadcasts stop
        // reaching a destroyed activity.
        A2ASDKDecorator.getInstance().getDesktopService().unRegisterDesktopListener(defDesktopListener);
        unregisterReceiver(myRemoteBR);
    }

    private void initView(RequestInfo desktopRequest) {
        initDisplayView(desktopRequest);
        initRequestView(desktopRequest);
    }

    /**
     * Reports the start of a session with the token, own account id and controlled id from
     * preferences; every listener callback is empty, so the outcome does not change the UI.
     */
    private void startService(String controlled_id) {
        ServiceStartParams params = new ServiceStartParams();
        params.setUrl("http://203.0.113.10/c2c/service/start");
        params.setToken(SharedPreferencesUtils.getToken());
        params.setAccount_id(SharedPreferencesUtils.getAccountId());
        params.setControlled_id(controlled_id);
        ServiceStartRequest request = new ServiceStartRequest(params);
        request.setRequestListener(new Request.RequestListener<ServiceStartRequestResult, ServiceStartInfo>() {
            @Override
            public void onSuccess(ServiceStartInfo data) {
            }

            @Override
            public void onFailed(ServiceStartRequestResult result) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
        request.request();
    }

    private void initDisplayView(RequestInfo desktopRequest) {
        // Binds the layout's display view to the desktop service so that remote frames have a
        // surface to draw on.
        DesktopView dvDisplay = (DesktopView) findViewById(R.id.dv_display);
        A2ASDKDecorator.getInstance().getDesktopService().setDesktopView(dvDisplay);
    }

    private void initRequestView(RequestInfo desktopRequest) {
        // The name shown is looked up from the stored parent id, not from the account that will be
        // called.
        drvDesktopRequestView.setRemoteUsername(RemoteUtils.getBinderName(PreferenceUtil.getParentID(this)));
        drvDesktopRequestView.setType(DesktopRequestView.Type.REQUESTING, true);
        drvDesktopRequestView.setOnBtnClickListener(requestViewListener);
    }

    private void showFloatView(DesktopService.DesktopListener.DesktopEventMode mode) {
        // add floatView
        if (floatView == null) {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            floatView = new DesktopFloatMenuView(this);
            floatView.setOnDesktopFloatBtnClickListener(menuListener);
            floatView.setIdentity(DesktopMenu.Identity.offer);
            floatView.setMenuViewEventType(mode);
            decorView.addView(floatView);
        }
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }

        // Asks for high quality on every call, including when the menu already existed.
        A2ASDKDecorator.getInstance().getDesktopService().setRemoteDesktopQuality(DesktopService.DesktopQualityLevel.HD_LEVEL);
    }

    class MyRemoteBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onCreate is handled; any other action is ignored.
            if (intent.getAction().equals("ACCEPT_CONTROL")) {
                startRemote(intent);
            }
        }
    }

    private void startRemoteId(UserInfo userInfo, boolean isOffer, boolean isStranger) {
        // Does nothing while the desktop service reports it is already in service, so a second
        // session screen is not opened.
        if (!A2ASDKDecorator.getInstance().getDesktopService().isInService()
                ) {
            Log.d("remote", "isOffer " + isOffer);
            RequestInfo desktopRequest = new RequestInfo();

            desktopRequest.userInfo = userInfo;
            desktopRequest.isForce = false;
            // Builds a non-forced request with quality and identity both set to 1, and passes it
            // on to the next screen under "REQUEST_INFO".
            desktopRequest.quality = 1;
            desktopRequest.requestIdentity = 1;

            Intent intent = new Intent();
            // isOffer picks between the offer screen and the asker screen; both receive the same
            // extras.
            if (isOffer)
                intent.setClass(this, DesktopOfferActivity.class);
            else
                intent.setClass(this, DesktopAskerActivity.class);
            intent.putExtra("REQUEST_INFO", desktopRequest);
            intent.putExtra("IS_STRANGER", isStranger);
            // Request code 15 identifies the result this screen gets back when the launched screen
            // returns.
            startActivityForResult(intent, 15);
        }
    }

    /**
     * Builds the form fields for the cancel call: site code, own user id and peer id, each made
     * into a string by concatenation.
     */
    private void callCancelInterface() {
        HashMap<String, String> map = new HashMap<>();
        map.put("site_code", "child");
        map.put("user_id", "" + PreferenceUtil.getId(getApplicationContext()));
        map.put("to_user_id", "" + to_user_id);
        JsonUtils.toJson(map);
        // The common parameters are added to the same map before it is posted, so the request
        // carries them too.
        HttpClientUtil.addVolComm(getApplication(), map);
        // The response and any error are only logged under the tag "cancel_remote", so a failed
        // cancel does not stop finish from running.
        HttpClientUtil.httpPostForNormal("http://desktop.service.example:8074/yunTP/api/remote/cancel.do", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("cancel_remote", "-------->" + response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("cancel_remote  error", "-------->" + error.getMessage());
                    }
                }, "cancel_remote");
    }

    /**
     * Shows a download prompt for the add-on; isUpdate picks between the update text and the
     * first-download text.
     */
    private void showCheckServiceDialog(boolean isUpdate) {
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        View view = View.inflate(this, R.layout.dialog_common_view, null);
        Button yesBtn = (Button) view.findViewById(R.id.btn_yes);
        Button noBtn = (Button) view.findViewById(R.id.btn_no);
        yesBtn.setText(R.string.dialog_download_addon_yes);
        noBtn.setText(R.string.dialog_download_addon_no);
        TextView titleTxt = (TextView) view.findViewById(R.id.tv_title);
        TextView contentTxt = (TextView) view.findViewById(R.id.tv_content);
        titleTxt.setText(R.string.dialog_check_addon_title);
        if (isUpdate) {
            contentTxt.setText(R.string.dialog_update_addon_content);
        } else {
            contentTxt.setText(R.string.dialog_download_addon_content);
        }
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes starts the download and install and then dismisses; No only dismisses.
                A2ASDKDecorator.getInstance().getAddOnService().downloadAndInstall();
                dialog.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Because the dialog cannot be cancelled, back or an outside tap cannot close it; only one
        // of its two buttons can.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

}

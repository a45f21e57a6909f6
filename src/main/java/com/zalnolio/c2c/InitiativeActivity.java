/*
 * Runs an outgoing remote-desktop session in which this device offers help to another account.
 * onCreate reads the peer's account, display name and id from the launching intent, binds the
 * SDK's desktop view, and shows the request view in its requesting state. It then starts the SDK;
 * once the SDK reports started or already started, startRequest sends the desktop request and a
 * voice call and registers defDesktopListener. Listener events drive the rest: success hides the
 * request view, shows the floating menu and reports the service start to the server, while
 * timeout, failure, exit or disconnect close the activity. The menu and request-view listeners
 * turn button taps into SDK key events, stop, reject or accept calls, and an "ACCEPT_CONTROL"
 * broadcast reruns the start sequence while the activity lives.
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
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.framework.graphic.constants.KeyEventCode;

import java.util.HashMap;

/**
 * Holds the peer identity read once in onCreate and the two views that swap places when the
 * request succeeds: the request view is hidden and the floating menu appears.
 */
public class InitiativeActivity extends AppCompatActivity {

    /**
     * Peer account used as the target of the desktop request, the voice call and the service-start
     * report.
     */
    private String other_account;
    /**
     * Display name shown on the request view.
     */
    private String binder_name;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private MyRemoteBR myRemoteBR;

    /**
     * Peer id sent as to_user_id by callCancelInterface; it is not used for the SDK calls.
     */
    private String other_id;

    private DesktopRequestView drvDesktopRequestView;
    /**
     * Created lazily by showFloatView on the first successful request and reused afterwards.
     */
    private DesktopFloatMenuView floatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        // getStringExtra returns null for any extra the caller did not supply, and these fields
        // keep that null.
        other_account = getIntent().getStringExtra("OTHER_ACCOUNT");
        binder_name = getIntent().getStringExtra("BINDER_NAME");
        other_id = getIntent().getStringExtra("OTHER_ID");
        drvDesktopRequestView = (DesktopRequestView) findViewById(R.id.drv_desktop_request);
        RequestInfo requestInfo = new RequestInfo();
        // The display view is bound to the desktop service before startRemote runs, so it is in
        // place before any request is sent.
        initView(requestInfo);
        startRemote(getIntent());
        myRemoteBR = new MyRemoteBR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACCEPT_CONTROL");
        // Registered after startRemote is queued; the start itself runs later on the main thread,
        // so ordering between the two is not a concern here.
        registerReceiver(myRemoteBR, intentFilter);
    }

    private void startRemote(Intent intent) {
        // A zero delay still defers the SDK start to a later pass of the main thread's message
        // queue, after onCreate has returned.
        drvDesktopRequestView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored account id is passed for both arguments.
                A2ASDKDecorator.getInstance().start(SharedPreferencesUtils.getAccountId(), SharedPreferencesUtils.getAccountId(), new StartCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("onSuccess","onSuccess");
                        startRequest();

                    }

                    @Override
                    public void onFailed() {
                        Log.e("onFailed","onFailed");

                    }

                    @Override
                    public void onDisconnected() {
                        Log.e("onDisconnected","onDisconnected");
                    }

                    @Override
                    public void onAlreadyStart() {
                        Log.e("onAlreadyStart","onAlreadyStart");

                        startRequest();
                    }
                });
            }
        }, 0);
    }

    /**
     * The add-on check runs with empty callbacks, so its outcome does not affect the request; the
     * desktop request, voice call and listener registration follow in that order.
     */
    private void startRequest() {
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
        // OFFER_HELP marks this side as the helper that will control the peer's screen.
        A2ASDKDecorator.getInstance().getDesktopService()
                .startRequest(
                        other_account,
                        DesktopService.DesktopRequestMode.OFFER_HELP
                        , true);
        A2ASDKDecorator.getInstance().getVoipService().startVoip(other_account, true);
        // Events for the request just sent reach defDesktopListener only after this registration.
        A2ASDKDecorator.getInstance().getDesktopService().registerDesktopListener(defDesktopListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so SDK callbacks cannot call finish or touch views of a destroyed
        // activity.
        A2ASDKDecorator.getInstance().getDesktopService().unRegisterDesktopListener(defDesktopListener);
        unregisterReceiver(myRemoteBR);
    }

    /**
     * 初始化画面
     */
    private void initView(RequestInfo desktopRequest) {
        initDisplayView(desktopRequest);
        initRequestView(desktopRequest);
    }

    /**
     * Reports to the server that this account has started controlling other_account, using the
     * saved token and account id; every listener callback is empty, so the result is not acted on.
     */
    private void startService(String other_account) {
        ServiceStartParams serviceStartParams = new ServiceStartParams();
        serviceStartParams.setUrl("http://203.0.113.10/c2c/service/start");
        serviceStartParams.setToken(SharedPreferencesUtils.getToken());
        serviceStartParams.setAccount_id(SharedPreferencesUtils.getAccountId());
        serviceStartParams.setControlled_id(other_account);
        ServiceStartRequest serviceStartRequest = new ServiceStartRequest(serviceStartParams);
        serviceStartRequest.setRequestListener(new Request.RequestListener<ServiceStartRequestResult, ServiceStartInfo>() {
            @Override
            public void onSuccess(ServiceStartInfo serviceLogin) {
            }

            @Override
            public void onFailed(ServiceStartRequestResult serviceLoginRequestResult) {

            }

            @Override
            public void onError(String error) {

            }
        });
        serviceStartRequest.request();
    }

    /**
     * 初始化画面信息
     */
    private void initDisplayView(RequestInfo desktopRequest) {
        // The SDK renders the remote screen into this view.
        DesktopView dvDisplay = (DesktopView) findViewById(R.id.dv_display);
        A2ASDKDecorator.getInstance().getDesktopService().setDesktopView(dvDisplay);
    }

    /**
     * 初始化请求视图
     */
    private void initRequestView(RequestInfo desktopRequest) {
        drvDesktopRequestView.setRemoteUsername(binder_name);
        // REQUESTING puts the view in its waiting-for-answer state, whose buttons call
        // requestViewListener.
        drvDesktopRequestView.setType(DesktopRequestView.Type.REQUESTING, true);
        drvDesktopRequestView.setOnBtnClickListener(requestViewListener);
    }

    /**
     * 显示悬浮菜单
     */
    private void showFloatView(DesktopService.DesktopListener.DesktopEventMode mode) {
        // The first call builds the menu, applies the event mode and adds it to the window's decor
        // view so it floats over the layout; later calls only make it visible again, keeping the
        // first mode.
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
        // The remote quality is set to HD every time the menu is shown.
        A2ASDKDecorator.getInstance().getDesktopService().setRemoteDesktopQuality(DesktopService.DesktopQualityLevel.HD_LEVEL);
    }

    /**
     * Reacts to desktop-session events from the SDK; every terminal event ends the activity, which
     * in turn unregisters this listener in onDestroy.
     */
    DesktopServiceDecorator.DefDesktopListener defDesktopListener = new DesktopServiceDecorator.DefDesktopListener() {
        @Override
        public void onRequestAuth(UserData caller, DesktopService.DesktopRequestMode requestMode) {
            // Incoming auth and force requests are left to the base listener's handling.
            super.onRequestAuth(caller, requestMode);
        }

        @Override
        public void onForceRequest(UserData caller, DesktopService.DesktopRequestMode requestMode) {
            super.onForceRequest(caller, requestMode);

        }

        @Override
        public void onRespondTimeout() {
            finish();
        }

        @Override
        public void onRequestSuccess(DesktopService.DesktopListener.DesktopEventMode desktopEventMode) {
            //接受请求
            drvDesktopRequestView.setVisibility(View.GONE);
            // Success swaps the request view for the floating control menu before the server
            // report.
            showFloatView(desktopEventMode);
            // Reported only after the peer has accepted, so the server sees started sessions only.
            startService(other_account);
        }

        @Override
        public void onRequestFailed(DesktopService.DesktopListener.DesktopRequestFailed desktopRequestFailed) {
            finish();
        }

        @Override
        public void onExit() {
            finish();
        }

        @Override
        public void onDisconnected() {
            finish();

        }
    };


    /**
     * Maps menu codes to actions: 0 back, 1 home, 2 menu, 3 power, 6 volume up, 7 volume down, 8
     * exit; any other code, such as 4 or 5, does nothing. The numbers in the log text follow a
     * different order from these codes.
     */
    private DesktopMenu.OnDesktopMenuListener menuListener = new DesktopMenu.OnDesktopMenuListener() {
        @Override
        public void onItemClick(View v, int menu) {
            switch (menu) {
                case 3: {
//电源
                    Log.e("tag", "onItemClick: 1");
                    // Key events are sent to the remote device, not handled locally.
                    A2ASDKDecorator.getInstance().getDesktopService()
                            .keyEvent(KeyEventCode.KEY_POWER);
                    break;
                }
                case 0: {
//返回
                    Log.e("tag", "onItemClick: 2");
                    A2ASDKDecorator.getInstance().getDesktopService()
                            .keyEvent(KeyEventCode.KEY_BACK);
                    break;
                }
                case 1: {
//主页
                    Log.e("tag", "onItemClick: 3");
                    A2ASDKDecorator.getInstance().getDesktopService()
                            .keyEvent(KeyEventCode.KEY_HOME);
                    break;
                }
                case 2: {
//menu按键
                    Log.e("tag", "onItemClick: 4");
                    A2ASDKDecorator.getInstance().getDesktopService()
                            .keyEvent(KeyEventCode.KEY_MENU);
                    break;
                }
                case 7: {
//音量减
                    Log.e("tag", "onItemClick: 5");
                    A2ASDKDecorator.getInstance().getDesktopService()
                            .keyEvent(KeyEventCode.KEY_VOLUME_DOWN);
                    break;
                }
                case 6: {
//音量加
                    Log.e("tag", "onItemClick: 6");
                    A2ASDKDecorator.getInstance().getDesktopService()
                            .keyEvent(KeyEventCode.KEY_VOLUME_UP);
                    break;
                }
                case 8: {
//退出
                    Log.e("tag", "onItemClick: 7");
                    // Exit tears down both the desktop session and the voice call before closing,
                    // but unlike onCancel it does not call callCancelInterface.
                    A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
                    A2ASDKDecorator.getInstance().getVoipService().stopVoip();
                    finish();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onGraffiti(boolean isOn) {
            // The completion callback is empty, so the menu's on/off state is not corrected if the
            // toggle fails.
            A2ASDKDecorator.getInstance().getDesktopService()
                    .toggleGraffiti(isOn, new DesktopService.GraffitiOperationCallback() {
                        @Override
                        public void onCompleted(boolean on, boolean success) {
                        }
                    });
        }

        @Override
        public void onGraphicPaused(boolean isPaused) {
        }

        @Override
        public void onVoiceMute(boolean isMute) {
            // Mute applies to this side's voice call only.
            A2ASDKDecorator.getInstance().getVoipService().setMute(isMute);
        }
    };

    /**
     * Handles the request view's buttons while the request is pending.
     */
    private DesktopRequestView.OnBtnClickListener requestViewListener = new DesktopRequestView.OnBtnClickListener() {
        @Override
        public void onReject() {
            // Rejecting covers both the desktop and the voice requests, then tells the server and
            // closes.
            A2ASDKDecorator.getInstance().getDesktopService().rejectRequest();
            A2ASDKDecorator.getInstance().getVoipService().rejectRequest();

            callCancelInterface();
            Log.e("tag", "onReject: ");
            finish();
        }

        @Override
        public void onHandUp() {
        }

        @Override
        public void onCancel() {
//  关闭连接
            A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
            A2ASDKDecorator.getInstance().getVoipService().stopVoip();
            callCancelInterface();
//取消
            finish();
            Logger.e("InitiativeActivity-------onCancel","399--------->");
        }

        @Override
        public void onAccept() {
            // Accepts both the desktop and the voice requests but leaves the activity open; the
            // screen changes only when onRequestSuccess arrives.
            A2ASDKDecorator.getInstance().getDesktopService().acceptRequest();
            A2ASDKDecorator.getInstance().getVoipService().acceptRequest();
//接收
        }
    };


    /**
     * Only "ACCEPT_CONTROL" is registered, so the check matches every delivered intent.
     */
    class MyRemoteBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACCEPT_CONTROL")) {
                // startRemote does not read the intent; it reruns the SDK start and request with
                // the peer stored in onCreate.
                startRemote(intent);
            }
        }
    }

    /**
     * Starts a separate request screen only when no desktop service is already running, otherwise
     * does nothing.
     */
    private void startRemoteId(UserInfo userInfo, boolean isOffer, boolean isStranger) {
        if (!A2ASDKDecorator.getInstance().getDesktopService().isInService()) {
            Log.d("remote", "isOffer " + isOffer);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.userInfo = userInfo;
            requestInfo.isForce = false;
            // Fixed values: not forced, quality 1, request identity 1.
            requestInfo.quality = 1;
            requestInfo.requestIdentity = 1;
            Intent intent = new Intent();
            // isOffer picks the helper screen; false picks the asker screen.
            if (isOffer) {
                intent.setClass(this, DesktopOfferActivity.class);
            } else {
                intent.setClass(this, DesktopAskerActivity.class);
            }
            intent.putExtra("REQUEST_INFO", requestInfo);
            intent.putExtra("IS_STRANGER", isStranger);
            // Request code 15 identifies this launch in onActivityResult.
            startActivityForResult(intent, 15);
        }
    }


    /**
     * Posts a cancel notice to the server naming this user and the peer; both the response and any
     * error are only logged.
     */
    private void callCancelInterface(){



        HashMap<String, String> idcardMap = new HashMap<>();
        idcardMap.put("site_code", "child");
        // Concatenating with an empty string turns a missing value into text, so a null other_id
        // is sent as "null".
        idcardMap.put("user_id", "" + PreferenceUtil.getId(getApplicationContext()));
        idcardMap.put("to_user_id", "" + other_id);
        Logger.e("RemoteDialogActivity-------onClick", "123--------->" + PreferenceUtil.getMemberNum(getApplicationContext()));
        Logger.e("RemoteDialogActivity-------onClick", "123--------->" + PreferenceUtil.getId(getApplicationContext()));
        JsonUtils.toJson(idcardMap);
        // Common request fields are added by HttpClientUtil before the post is queued.
        HttpClientUtil.addVolComm(getApplication(), idcardMap);
        // The final argument tags the request as "cancel_remote".
        HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/remote/cancel.do", idcardMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.e("cancel_remote", "-------->" + s);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.e("cancel_remote  error", "-------->" + volleyError.getMessage());

            }
        }, "cancel_remote");

    }

    /**
     * 显示是否下载AddOn对话框
     */
    private void showCheckServiceDialog(boolean update) {


        // Asks whether to download the add-on; update only switches the body text between update
        // and first-download wording.
        final Dialog dialog = new Dialog(this, R.style.common_dialog);
        View view = View.inflate(this, R.layout.dialog_common_view, null);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_yes);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_no);
        confirmBtn.setText(R.string.dialog_download_addon_yes);
        cancelBtn.setText(R.string.dialog_download_addon_no);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        title.setText(R.string.dialog_check_addon_title);
        if (update) {
            content.setText(R.string.dialog_update_addon_content);
        } else {
            content.setText(R.string.dialog_download_addon_content);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming starts the add-on download and install, then closes the dialog.
                A2ASDKDecorator.getInstance().getAddOnService().downloadAndInstall();
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With cancelable off, back presses and outside touches leave it open, so one of the two
        // buttons must be used.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        dialog.show();
    }
}

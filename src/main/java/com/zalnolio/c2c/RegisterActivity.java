/*
 * Runs one outgoing remote-desktop session from a screen that first shows a "requesting" panel.
 * onCreate attaches the SDK's desktop view, sets up the panel and registers a receiver for the
 * "ACCEPT_CONTROL" broadcast. Only that broadcast starts the chain startRemote → SDK start →
 * startRequest, which asks the other account for desktop control and voice and then registers the
 * desktop listener. On request success the panel is hidden, a floating key menu appears and a
 * service-start call goes to the backend. Timeout, failure, exit or disconnect all close the
 * activity, and onDestroy releases the listener and the receiver.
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

public class RegisterActivity extends AppCompatActivity {

    /**
     * Panel shown while the request is pending; it is hidden once onRequestSuccess fires.
     */
    private DesktopRequestView drvDesktopRequestView;
    private DesktopFloatMenuView floatView;
    /**
     * Filled only in startRemote from the "OTHER_ACCOUNT" extra, so startRequest and
     * onRequestSuccess depend on startRemote having run first.
     */
    private String other_account;
    private String binder_name;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyRemoteBR myRemoteBR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);

        drvDesktopRequestView = (DesktopRequestView) findViewById(R.id.drv_desktop_request);

        RequestInfo desktopRequest = new RequestInfo();

        // Must be read before initView, because initRequestView hands this name to the request
        // panel.
        binder_name = getIntent().getStringExtra("BINDER_NAME");
        initView(desktopRequest);
        myRemoteBR = new MyRemoteBR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACCEPT_CONTROL");
        // Nothing starts the session until this broadcast arrives; the receiver stays registered
        // until onDestroy.
        registerReceiver(myRemoteBR, intentFilter);

    }

    /**
     * Re-reads both extras, then waits 500 ms on the request view's handler, so the SDK start runs
     * on the UI thread after that delay.
     */
    private void startRemote() {
        other_account = getIntent().getStringExtra("OTHER_ACCOUNT");
        binder_name = getIntent().getStringExtra("BINDER_NAME");
        drvDesktopRequestView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both account arguments come from the same stored account id.
                A2ASDKDecorator.getInstance().start(
                        SharedPreferencesUtils.getAccountId(),
                        SharedPreferencesUtils.getAccountId(),
                        new StartCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e("onSuccess", "onSuccess");
                                // A fresh start and an already-running SDK both continue to
                                // startRequest, so a prior start does not block the request.
                                startRequest();
                            }

                            @Override
                            public void onFailed() {
                                // Failure and disconnect here only log, leaving the panel in its
                                // requesting state.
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
                        }
                );
            }
        }, 500);
    }

    /**
     * Order matters: the add-on check is started, the OFFER_HELP desktop request and the voice
     * call go to other_account, and only then is the listener registered to receive the outcome.
     */
    private void startRequest() {

        // Every check callback is empty, and the desktop request below is sent without waiting for
        // this check.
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
        A2ASDKDecorator.getInstance().getDesktopService().startRequest(
                other_account,
                DesktopService.DesktopRequestMode.OFFER_HELP,
                true);

        A2ASDKDecorator.getInstance().getVoipService().startVoip(
                other_account,
                true);


        A2ASDKDecorator.getInstance().getDesktopService().registerDesktopListener(defDesktopListener);
    }

    /**
     * default desktop event listener
     */
    DesktopServiceDecorator.DefDesktopListener defDesktopListener = new DesktopServiceDecorator.DefDesktopListener() {
        @Override
        public void onRequestAuth(UserData from, DesktopService.DesktopRequestMode requestMode) {
            super.onRequestAuth(from, requestMode);


        }

        @Override
        public void onForceRequest(UserData from, DesktopService.DesktopRequestMode requestMode) {
            super.onForceRequest(from, requestMode);

        }

        @Override
        public void onRespondTimeout() {
            finish();
        }

        @Override
        public void onRequestSuccess(DesktopService.DesktopListener.DesktopEventMode mode) {
            // On success the panel gives way to the floating menu, and the backend is told which
            // account is now controlled.
            drvDesktopRequestView.setVisibility(View.GONE);
            showFloatView(mode);
            startService(other_account);
        }

        @Override
        public void onRequestFailed(DesktopService.DesktopListener.DesktopRequestFailed failedTag) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener and receiver are released here, matching the registrations in startRequest and
        // onCreate.
        A2ASDKDecorator.getInstance().getDesktopService().unRegisterDesktopListener(defDesktopListener);

        unregisterReceiver(myRemoteBR);
    }

    /**
     * init view
     *
     * @param desktopRequest desktop request info
     */
    private void initView(RequestInfo desktopRequest) {
        // Binds the SDK's display view first, so remote frames have a target before any request is
        // made.
        initDisplayView(desktopRequest);
        initRequestView(desktopRequest);
    }

    /**
     * Builds the service-start call from the stored token and account id plus the controlled
     * account; all three listener callbacks are empty, so the call's outcome changes nothing on
     * screen.
     */
    private void startService(String controlledId) {
        ServiceStartParams params = new ServiceStartParams();
        params.setUrl("http://203.0.113.10/c2c/service/start");
        params.setToken(SharedPreferencesUtils.getToken());
        params.setAccount_id(SharedPreferencesUtils.getAccountId());
        params.setControlled_id(controlledId);

        ServiceStartRequest request = new ServiceStartRequest(params);
        request.setRequestListener(new Request.RequestListener<ServiceStartRequestResult, ServiceStartInfo>() {
            @Override
            public void onSuccess(ServiceStartInfo data) {

            }

            @Override
            public void onFailed(ServiceStartRequestResult errResult) {

            }

            @Override
            public void onError(String err) {

            }

        });
        request.request();
    }

    /**
     * init desktop display view
     *
     * @param desktopRequest desktop request info
     */
    private void initDisplayView(RequestInfo desktopRequest) {
        DesktopView dvDisplay = (DesktopView) findViewById(R.id.dv_display);
        A2ASDKDecorator.getInstance().getDesktopService().setDesktopView(dvDisplay);
    }

    /**
     * init request view
     *
     * @param desktopRequest desktop request info
     */
    private void initRequestView(RequestInfo desktopRequest) {
        drvDesktopRequestView.setRemoteUsername(binder_name);
        // Puts the panel in REQUESTING mode, which is what the user sees until the broadcast and
        // SDK start complete.
        drvDesktopRequestView.setType(DesktopRequestView.Type.REQUESTING, true);
        drvDesktopRequestView.setOnBtnClickListener(requestViewListener);
    }

    /**
     * show float menu view
     */
    private void showFloatView(DesktopService.DesktopListener.DesktopEventMode mode) {
        // The menu is created and added to the decor view only once; its event mode is set only at
        // creation, so a later call with another mode just shows the existing view.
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
        // HD quality is reapplied on every call, not just the first.
        A2ASDKDecorator.getInstance().getDesktopService().setRemoteDesktopQuality(DesktopService.DesktopQualityLevel.HD_LEVEL);
    }


    /**
     * Maps menu positions to remote key events: 0 back, 1 home, 2 menu, 3 power, 6 volume up, 7
     * volume down, 8 ends the session; any other position does nothing.
     */
    private DesktopMenu.OnDesktopMenuListener menuListener = new DesktopMenu.OnDesktopMenuListener() {
        @Override
        public void onItemClick(View v, int position) {
            switch (position) {
                case 3:
                    Log.e("tag", "onItemClick: 1");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_POWER);
                    break;
                case 7:
                    Log.e("tag", "onItemClick: 5");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_VOLUME_DOWN);
                    break;
                case 0:
                    Log.e("tag", "onItemClick: 2");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_BACK);
                    break;
                case 1:
                    Log.e("tag", "onItemClick: 3");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_HOME);
                    break;
                case 2:
                    Log.e("tag", "onItemClick: 4");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_MENU);
                    break;
                case 6:
                    Log.e("tag", "onItemClick: 6");
                    A2ASDKDecorator.getInstance().getDesktopService().keyEvent(KeyEventCode.KEY_VOLUME_UP);
                    break;
                case 8:
                    Log.e("tag", "onItemClick: 7");
                    // Desktop and voice are both stopped before finishing, so leaving the screen
                    // does not leave either running.
                    A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
                    A2ASDKDecorator.getInstance().getVoipService().stopVoip();
                    finish();
                    break;
            }
        }

        @Override
        public void onGraffiti(boolean isGraffiti) {
            // Turns drawing over the remote screen on or off; the completion result is not used.
            A2ASDKDecorator.getInstance().getDesktopService().toggleGraffiti(isGraffiti, new DesktopService.GraffitiOperationCallback() {
                @Override
                public void onCompleted(boolean start, boolean succeed) {

                }
            });

        }

        @Override
        public void onGraphicPaused(boolean isPaused) {
        }

        @Override
        public void onVoiceMute(boolean isMute) {
            // Mute applies to the voice call only, not to the desktop stream.
            A2ASDKDecorator.getInstance().getVoipService().setMute(isMute);
        }
    };

    /**
     * Handles the request panel's buttons; accept, reject and cancel each act on the desktop and
     * voice services together.
     */
    private DesktopRequestView.OnBtnClickListener requestViewListener = new DesktopRequestView.OnBtnClickListener() {
        @Override
        public void onAccept() {
            // Accepting keeps the activity open; the session continues through the desktop
            // listener.
            A2ASDKDecorator.getInstance().getDesktopService().acceptRequest();
            A2ASDKDecorator.getInstance().getVoipService().acceptRequest();


        }

        @Override
        public void onReject() {
            // Rejects both the desktop and the voice request, then closes the screen.
            A2ASDKDecorator.getInstance().getDesktopService().rejectRequest();
            A2ASDKDecorator.getInstance().getVoipService().rejectRequest();
            Log.e("tag", "onReject: ");
            finish();
        }

        @Override
        public void onHandUp() {
        }

        @Override
        public void onCancel() {
            // Cancel stops an outgoing request the same way as the menu's end-session item.
            A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
            A2ASDKDecorator.getInstance().getVoipService().stopVoip();
            finish();
        }
    };


    /**
     * Returns early while a desktop session is active, so a second request screen is never opened
     * on top of it.
     */
    private void startRemoteId(UserInfo userInfo, boolean isOffer, boolean isStranger) {
        if (A2ASDKDecorator.getInstance().getDesktopService().isInService()) {
            return;
        }
        Log.d("song", "isOffer " + isOffer);
        RequestInfo desktopRequest = new RequestInfo();
        desktopRequest.userInfo = userInfo;
        desktopRequest.isForce = false;
        // Builds a non-forced request with quality 1 and identity 1 for the chosen user.
        desktopRequest.quality = 1;
        desktopRequest.requestIdentity = 1;

        Intent intent = new Intent();
        // isOffer selects the offer-side screen, otherwise the asker-side screen; both receive the
        // same request info and stranger flag under request code 15.
        if (isOffer) {
            intent.setClass(this, DesktopOfferActivity.class);
        } else {
            intent.setClass(this, DesktopAskerActivity.class);
        }
        intent.putExtra("REQUEST_INFO", desktopRequest);
        intent.putExtra("IS_STRANGER", isStranger);
        startActivityForResult(intent, 15);
    }


    /**
     * Asks whether to fetch the add-on; needUpdate only switches the body text between the update
     * and the download wording.
     */
    private void showCheckServiceDialog(boolean needUpdate) {
        final Dialog dialog = new Dialog(this, R.style.common_dialog);

        View view = View.inflate(this, R.layout.dialog_common_view, null);
        Button btnYes = (Button) view.findViewById(R.id.btn_yes);
        Button btnNo = (Button) view.findViewById(R.id.btn_no);

        btnYes.setText(R.string.dialog_download_addon_yes);
        btnNo.setText(R.string.dialog_download_addon_no);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        title.setText(R.string.dialog_check_addon_title);
        if (needUpdate) {
            content.setText(R.string.dialog_update_addon_content);
        } else {
            content.setText(R.string.dialog_download_addon_content);
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the SDK's download-and-install, then closes the dialog.
                A2ASDKDecorator.getInstance().getAddOnService().downloadAndInstall();
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Non-static inner class, so it can call startRemote on this activity; only the
     * "ACCEPT_CONTROL" action triggers it.
     */
    class MyRemoteBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACCEPT_CONTROL")) {
                startRemote();
            }
        }
    }
}

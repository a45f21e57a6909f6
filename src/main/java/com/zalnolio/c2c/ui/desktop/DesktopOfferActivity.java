package com.zalnolio.c2c.ui.desktop;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.lib.sdk.DesktopServiceDecorator;
import com.zalnolio.a2a.lib.sdk.RelayServiceDecorator;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.a2a.sdk.base.DesktopView;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.relay.RelayInfo;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

/**
 * The helper's side of a desktop session: it offers help, so it shows the other user's desktop
 * and controls it. Identity 1 sends the request (after the other side agrees through the relay),
 * identity 0 answers a request.
 */
public class DesktopOfferActivity extends BaseActivity {

	private RequestInfo desktopRequest;
	private DesktopRequestView drvDesktopRequestView;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_desktop_offer;
	}

	@Override
	public void init(Intent intent) {
		desktopRequest = intent.getParcelableExtra(DesktopAskerActivity.REQUEST_INFO);
		drvDesktopRequestView = (DesktopRequestView) find(R.id.drv_desktop_request);
		UserInfo remote = desktopRequest.userInfo;
		if (remote != null) {
			drvDesktopRequestView.setRemoteUsername(remote.getOtherNickName());
		}
		drvDesktopRequestView.setType(desktopRequest.requestIdentity == 1
				? DesktopRequestView.Type.REQUESTING : DesktopRequestView.Type.REQUEST_NOTIFY,
				desktopRequest.isForce);
		drvDesktopRequestView.setOnBtnClickListener(requestViewListener);
		A2ASDKDecorator.getInstance().getDesktopService().registerDesktopListener(desktopListener);
		A2ASDKDecorator.getInstance().getRelayService().registerRelayListener(relayListener);
		if (desktopRequest.requestIdentity == 1 && remote != null) {
			UserInfo sender = new UserInfo();
			sender.setId(SharedPreferencesUtils.getAccountId());
			sender.setNickName(SharedPreferencesUtils.getNickname());
			sender.setAvatar(SharedPreferencesUtils.getImageUrl());
			A2ASDKDecorator.getInstance().getRelayService().sendRelayCustomData(remote.getId(),
					RelayInfo.getRequestRelayStr(remote.getId(), 0, sender));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		A2ASDKDecorator.getInstance().getDesktopService().unRegisterDesktopListener(desktopListener);
		A2ASDKDecorator.getInstance().getRelayService().unRegisterRelayListener(relayListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the session only through the request view's buttons or a service callback.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final DesktopRequestView.OnBtnClickListener requestViewListener = new DesktopRequestView.OnBtnClickListener() {
		@Override
		public void onAccept() {
			A2ASDKDecorator.getInstance().getDesktopService().acceptRequest();
		}

		@Override
		public void onReject() {
			A2ASDKDecorator.getInstance().getDesktopService().rejectRequest();
			finish();
		}

		@Override
		public void onCancel() {
			A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
			finish();
		}

		@Override
		public void onHandUp() {
			A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
			A2ASDKDecorator.getInstance().getVoipService().stopVoip();
			finish();
		}
	};

	private final DesktopServiceDecorator.DefDesktopListener desktopListener = new DesktopServiceDecorator.DefDesktopListener() {
		@Override
		public void onRequestSuccess(DesktopService.DesktopListener.DesktopEventMode mode) {
			drvDesktopRequestView.setVisibility(View.GONE);
			A2ASDKDecorator.getInstance().getDesktopService()
					.setDesktopView((DesktopView) find(R.id.dv_display));
		}

		@Override
		public void onRespondTimeout() {
			showToast(R.string.toast_desktop_respond_timeout);
			finish();
		}

		@Override
		public void onRequestFailed(DesktopService.DesktopListener.DesktopRequestFailed failed) {
			showToast(R.string.toast_desktop_failed);
			finish();
		}

		@Override
		public void onExit() {
			showToast(R.string.toast_desktop_remote_exit);
			finish();
		}

		@Override
		public void onDisconnected() {
			showToast(R.string.toast_desktop_disconnect);
			finish();
		}
	};

	/** The other side's answer to the relayed request: 0 agrees, and the desktop request starts. */
	private final RelayServiceDecorator.DefRelayListener relayListener = new RelayServiceDecorator.DefRelayListener() {
		@Override
		public void onReceiveCustomData(String data) {
			RelayInfo relayInfo = new RelayInfo(data);
			if ("c2c_remote_response".equals(relayInfo.getRequestDiscription())) {
				if (relayInfo.getResult() == 0) {
					A2ASDKDecorator.getInstance().getDesktopService().startRequest(
							desktopRequest.userInfo.getId(), DesktopService.DesktopRequestMode.OFFER_HELP,
							desktopRequest.isForce);
				} else {
					finish();
				}
			}
		}

		@Override
		public void onUserOffline() {
			showToast(R.string.request_remote_offline);
			finish();
		}
	};
}

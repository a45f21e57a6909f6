/*
 * Drives one side of a remote-desktop session request, chosen by the RequestInfo extra's
 * requestIdentity: 1 is the requesting side and 0 the notified side. initDatas reads the extra,
 * sets up the request view, registers the desktop and relay listeners, and on the requesting side
 * sends a relay message with the local account's id, nickname and avatar. A relay response with
 * result 0 then starts the actual desktop request. Desktop callbacks either close the screen on
 * timeout, failure, exit or disconnect, or on success hand control to the shared floating menu
 * window and close it. Both listeners are unregistered in onDestroy.
 */
package com.zalnolio.c2c.ui.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cymevex.app.utils.PreferenceUtil;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.lib.sdk.DesktopServiceDecorator;
import com.zalnolio.a2a.lib.sdk.RelayServiceDecorator;
import com.zalnolio.a2a.sdk.base.DesktopService;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.relay.RelayInfo;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

public class DesktopAskerActivity extends BaseActivity {
	public static final String REQUEST_INFO = "REQUEST_INFO";

	private static final long TIMEOUT_20 = 20000;
	private static final int MSG_REFRESH_TIMEOUT = 1;

	private DesktopRequestView drvDesktopRequestView;
	private String url = "http://www.baidu.com";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private boolean isAccept = false;

	/**
	 * Drops any pending message with the same code before queueing it again, so repeated calls
	 * keep only the latest delay.
	 */
	private void sendMsg(int task, long delay) {
		removeMsg(task);
		mHandler.sendEmptyMessageDelayed(task, delay);
	}

	private void removeMsg(int task) {
		if (mHandler.hasMessages(task)) {
			mHandler.removeMessages(task);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the activity; the refresh-timeout code only
	 * turns off the swipe-refresh spinner, and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_TIMEOUT:
				mSwipeRefreshLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getLayoutResId() {
		return R.layout.activity_desktop_asker;
	}

	@Override
	public void init(Intent saveIntent) {
		initDatas(saveIntent);
	}

	private RequestInfo desktopRequest;

	/**
	 * Order matters: the view is bound and both listeners are registered before the relay request
	 * is sent, so a quick response or desktop callback is not missed. MyDesktopAskerRB also reruns
	 * this with a broadcast intent, which registers the listeners again.
	 */
	private void initDatas(Intent intent) {
		desktopRequest = intent.getParcelableExtra(REQUEST_INFO);

		initView(desktopRequest);

		registerDesktopListener();

		registerRelay();

		startRequestOpertion(desktopRequest);
	}

	private DesktopFloatMenuView floatView;

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("asker_log", "onResume =");
		// Re-syncs the request view with the SDK state, since the session may have changed while
		// the activity was in the background.
		checkUIStatus(desktopRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterDesktopListener();
		unRegisterRelay();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press is consumed and not passed to the default handling; key events with
		// a repeat count still reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startRequestOpertion(RequestInfo desktopRequest) {
		// Only the requesting side (identity 1) sends the relay request; sender info comes from
		// locally stored account data, the target id from the request's userInfo, and the type 1
		// is passed through to RelayInfo.
		if (desktopRequest.requestIdentity == 1) {
			UserInfo senderInfo = new UserInfo();
			senderInfo.setId(SharedPreferencesUtils.getAccountId());
			senderInfo.setNickName(SharedPreferencesUtils.getNickname());
			senderInfo.setAvatar(SharedPreferencesUtils.getImageUrl());

			sendRelayRequest(desktopRequest.userInfo.getId(), 1, senderInfo);

		}
	}

	private DesktopMenu.OnDesktopMenuListener menuListener = new DesktopMenu.OnDesktopMenuListener() {
		@Override
		public void onItemClick(View view, int menu) {
			switch (menu) {
			// Menu code 8 ends the session: voice and the desktop request are stopped, the shared
			// float window is released, and the screen closes.
			case 8:
				stopVoipRequest();
				stopRequest();
				DesktopAskerMenuFloatWindow.getInstance()
						.forceReleaseFloatView();
				finish();
				break;
			}
			stopVoipRequest();
		}

		@Override
		public void onGraphicPaused(boolean isPaused) {
			if (isPaused) {
				pauseLocalDesktop();
			} else {
				resumeLocalDesktop();
			}
		}

		@Override
		public void onVoiceMute(boolean isMute) {
			mute(isMute);
		}

		@Override
		public void onGraffiti(boolean isGraffiti) {

		}

	};

	/**
	 * Runs on the desktop success callback. Quality 0 maps to LT, 1 to SD and 2 to HD, so quality
	 * 1 sets SD_LEVEL; -1 or any other value leaves the SDK quality unchanged. The activity then
	 * finishes, while the float window stays up because the singleton holds it with the
	 * application context.
	 */
	private void requestSuccOperation(DesktopService.DesktopListener.DesktopEventMode eventMode) {
		if (drvDesktopRequestView != null) {
			drvDesktopRequestView.setVisibility(View.GONE);
		}
		showFloatView();
		if (desktopRequest != null
				&& desktopRequest.quality != -1) {
			int quality = desktopRequest.quality;
			if (quality == 0) {
				setLocalDesktopQuality(DesktopService.DesktopQualityLevel.LT_LEVEL);
			} else if (quality == 1) {
				setLocalDesktopQuality(DesktopService.DesktopQualityLevel.SD_LEVEL);
			} else if (quality == 2) {
				setLocalDesktopQuality(DesktopService.DesktopQualityLevel.HD_LEVEL);
			}
		}
		finish();
	}

	private void initView(RequestInfo desktopRequest) {
		initRequestView(desktopRequest);
	}

	private void initRequestView(RequestInfo desktopRequest) {
		drvDesktopRequestView = (DesktopRequestView) find(R.id.drv_desktop_request);
		// The shown name comes from PreferenceUtil using the stored parent id, not from
		// desktopRequest.userInfo.
		drvDesktopRequestView.setRemoteUsername(PreferenceUtil.getNickName(
				this, PreferenceUtil.getParentID(this)));
		// Identity 1 shows the requesting state and 0 the incoming-notify state; any other value
		// leaves the view type untouched. isForce is passed in both cases.
		if (desktopRequest.requestIdentity == 1) {
			drvDesktopRequestView.setType(DesktopRequestView.Type.REQUESTING,
					desktopRequest.isForce);
		} else if (desktopRequest.requestIdentity == 0) {
			drvDesktopRequestView.setType(DesktopRequestView.Type.REQUEST_NOTIFY,
					desktopRequest.isForce);
		}
		drvDesktopRequestView.setOnBtnClickListener(requestViewListener);
	}

	private void checkUIStatus(RequestInfo requestInfo) {
		// Only the notified side reacts. An idle service means the remote side closed the request;
		// connecting restores the notify view unless the user already accepted; in service hides
		// the request view.
		if (requestInfo.requestIdentity == 0) {
			if (isIdle()) {
				Logd("remote close request");
				finish();
			} else if (isConnecting()) {
				if (drvDesktopRequestView != null && !isAccept) {
					drvDesktopRequestView.setType(DesktopRequestView.Type.REQUEST_NOTIFY,
							desktopRequest.isForce);
				}
			} else if (isInService()) {
				if (drvDesktopRequestView != null) {
					drvDesktopRequestView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * onReject and onCancel each tell the SDK and close the screen. onAccept records the
	 * acceptance and leaves the screen open until the success callback closes it. isAccept stops
	 * checkUIStatus from restoring the notify buttons after an accept.
	 */
	private DesktopRequestView.OnBtnClickListener requestViewListener = new DesktopRequestView.OnBtnClickListener() {
		@Override
		public void onReject() {
			rejectRequest();
			finish();

		}

		@Override
		public void onHandUp() {

		}

		@Override
		public void onCancel() {
			stopRequest();
			finish();
		}

		@Override
		public void onAccept() {
			isAccept = true;
			acceptRequest();

		}
	};

	private void showFloatView() {
		DesktopAskerMenuFloatWindow.getInstance().showRemoteFloatView(this);
	}

	/**
	 * Hides the local float view if one is set, then releases the shared float window, which
	 * returns early if that window is not shown.
	 */
	public void hintFloatView() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
		DesktopAskerMenuFloatWindow.getInstance().forceReleaseFloatView();
	}

	/**
	 * Each terminal event except success shows a toast and finishes; success goes through
	 * requestSuccOperation, which also finishes.
	 */
	DesktopServiceDecorator.DefDesktopListener desktopListener = new DesktopServiceDecorator.DefDesktopListener() {

		@Override
		public void onRespondTimeout() {
			showToast("Desktop respond timeout");
			finish();
		}

		@Override
		public void onRequestSuccess(DesktopService.DesktopListener.DesktopEventMode eventMode) {
			requestSuccOperation(eventMode);
		}

		@Override
		public void onRequestFailed(DesktopService.DesktopListener.DesktopRequestFailed failed) {
			showToast("Desktop request failed :" + failed.toString());
			finish();
		}

		@Override
		public void onExit() {
			showToast("Desktop remote exit");
			finish();
		}

		@Override
		public void onDisconnected() {
			showToast("Desktop disconnected");
			finish();
		}

	};

	private void registerDesktopListener() {
		A2ASDKDecorator.getInstance().getDesktopService()
				.registerDesktopListener(desktopListener);
	}

	private void unRegisterDesktopListener() {
		A2ASDKDecorator.getInstance().getDesktopService()
				.unRegisterDesktopListener(desktopListener);
	}

	/**
	 * isRequireAck goes straight to the SDK; the relay handler fills it from RequestInfo.isForce.
	 */
	public void startRequest(String remoteId, DesktopService.DesktopRequestMode mode,
			boolean isRequireAck) {
		A2ASDKDecorator.getInstance().getDesktopService()
				.startRequest(remoteId, mode, isRequireAck);
	}

	public void stopRequest() {
		A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
	}

	private void acceptRequest() {
		A2ASDKDecorator.getInstance().getDesktopService().acceptRequest();
	}

	protected void rejectRequest() {
		A2ASDKDecorator.getInstance().getDesktopService().rejectRequest();
	}

	protected void pauseLocalDesktop() {
		A2ASDKDecorator.getInstance().getDesktopService().pauseLocalDesktop();
	}

	protected void resumeLocalDesktop() {
		A2ASDKDecorator.getInstance().getDesktopService().resumeLocalDesktop();
	}

	private void setLocalDesktopQuality(DesktopService.DesktopQualityLevel quality) {
		A2ASDKDecorator.getInstance().getDesktopService()
				.setLocalDesktopQuality(quality);
	}

	/**
	 * These three state checks drive checkUIStatus; if none of them holds, the view is left as it
	 * is.
	 */
	private boolean isIdle() {
		return A2ASDKDecorator.getInstance().getDesktopService().isIdle();
	}

	private boolean isConnecting() {
		return A2ASDKDecorator.getInstance().getDesktopService().isConnecting();
	}

	private boolean isInService() {
		return A2ASDKDecorator.getInstance().getDesktopService().isInService();
	}

	private void stopVoipRequest() {
		A2ASDKDecorator.getInstance().getVoipService().stopVoip();
	}

	private void mute(boolean isMute) {
		A2ASDKDecorator.getInstance().getVoipService().setMute(isMute);
	}

	/**
	 * Relay messages are told apart by the description that RelayInfo parses out of the data
	 * string.
	 */
	RelayServiceDecorator.DefRelayListener relayListener = new RelayServiceDecorator.DefRelayListener() {
		@Override
		public void onUserOffline() {
			Log.d("relay_log", "onUserOffline");
			showToast(R.string.request_remote_offline);
			finish();
		}

		@Override
		public void onReceiveCustomData(String datas) {
			Log.e(TAG, "onReceiveCustomData:");
			RelayInfo relayInfo = new RelayInfo(datas);
			String discription = relayInfo.getRequestDiscription();
			// Incoming relay requests are ignored on this screen.
			if ("c2c_remote_request".equals(discription)) {

			} else if ("c2c_remote_response".equals(discription)) {
				// A result of 0 from the remote side is the go-ahead: the desktop request starts
				// in ASK_HELP mode toward desktopRequest.userInfo's id. Any other result closes
				// the screen.
				int result = relayInfo.getResult();
				if (result == 0) {
					// 开始远程请求

					startRequest(desktopRequest.userInfo.getId(),
							DesktopService.DesktopRequestMode.ASK_HELP, desktopRequest.isForce);
				} else {
					finish();

				}
			}
		}

		@Override
		public void onSendCustomDataTimeout(String datas) {
			Log.e(TAG, "onSendCustomDataTimeout:");
			RelayInfo relayInfo = new RelayInfo(datas);
			String discription = relayInfo.getRequestDiscription();
			// Only a timed-out request message is reported; timeouts for any other description
			// pass without a toast.
			if ("c2c_remote_request".equals(discription)) {
				showToast(R.string.request_send_timout);
			}
		}
	};

	/** 注册透传监听 */
	public void registerRelay() {
		A2ASDKDecorator.getInstance().getRelayService()
				.registerRelayListener(relayListener);
	}

	/** 解注册透传监听 */
	public void unRegisterRelay() {
		A2ASDKDecorator.getInstance().getRelayService()
				.unRegisterRelayListener(relayListener);
	}

	/**
	 * 发送点播请求透传用户信息
	 */
	private void sendRelayRequest(String toId, int type, UserInfo senderInfo) {
		// RelayInfo builds the payload, and it is sent to the same toId that it embeds.
		String DataStr = RelayInfo.getRequestRelayStr(toId, type, senderInfo);
		A2ASDKDecorator.getInstance().getRelayService()
				.sendRelayCustomData(toId, DataStr);
	}

	/**
	 * 发送请求响应
	 */
	private void sendRelayRequestRespond(String toId, int result,
			UserInfo senderInfo) {
		// Builds a response payload carrying the given result; the relay handler above treats 0 as
		// the go-ahead.
		String DataStr = RelayInfo.getRequestRespondRelayStr(toId, result,
				senderInfo);
		A2ASDKDecorator.getInstance().getRelayService()
				.sendRelayCustomData(toId, DataStr);
	}

	/**
	 * On the start_remote action, reruns the whole setup with the broadcast's intent, which then
	 * has to carry the REQUEST_INFO extra.
	 */
	class MyDesktopAskerRB extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("start_remote")) {
				initDatas(intent);
			}

		}
	}
}

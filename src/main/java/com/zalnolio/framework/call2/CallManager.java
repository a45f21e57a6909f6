/*
 * Runs one audio call over a peer connection and turns every client callback and signaling input
 * into a message for a main-looper handler, so the call logic runs there in order. connect checks
 * permissions, builds parameters and posts peer-connection creation. When the client reports it is
 * created, the initiator side makes an offer and the other side applies the access token as the
 * remote offer; local descriptions and candidates go out through CallListener. Errors, ICE loss,
 * remote hangup and audio faults all end in disconnect. The flags hasError, isReleased and
 * iceConnected decide which later messages still take effect.
 */
package com.zalnolio.framework.call2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.framework.call2.log.AppLog;
import com.zalnolio.framework.call2.worker.WorkerThread;
import com.zalnolio.webrtc.IceCandidate;
import com.zalnolio.webrtc.SessionDescription;
import com.zalnolio.webrtc.StatsReport;
import com.zalnolio.webrtc.voiceengine.WebRtcAudioErrorCallBack;

import java.util.HashMap;
import java.util.Map;

public class CallManager implements
		PeerConnectionClient.PeerConnectionEvents {
	/**
	 * Checked in this order by setupConnectionParams; the first one not granted stops the connect
	 * attempt.
	 */
	private static final String[] REQUIRED_PERMISSIONS = {
			"android.permission.MODIFY_AUDIO_SETTINGS",
			"android.permission.RECORD_AUDIO", "android.permission.INTERNET" };
	private final Context context;
	private final WorkerThread workerThread;
	private final CpuMonitor cpuMonitor = new CpuMonitor();
	private IceConfig.IceServerSettings signalingParams;
	private PeerConnectionClient peerConnectionClient = null;
	private CallListener eventListener;
	private boolean initiator;
	private boolean hasError;
	private boolean iceConnected;
	private boolean isReleased = false;
	private PeerConnectionClient.PeerConnectionParameters connectionParams;
	private SessionDescription pendingRemoteSdp;
	/**
	 * Guards isReleased and peerConnectionClient, which disconnect and createPeerConnection can
	 * touch from different threads.
	 */
	private Object lock = new Object();
	private AudioManager audioManager = null;
	private long callStartTimeMs = 0;

	/**
	 * Bound to the main looper, so every posted message is handled one at a time on the UI thread,
	 * in the order it was sent.
	 */
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The audio manager is started only after the client has been asked to build the
			// connection, on the same handler turn.
			case HandlerMessage.CREATE_PEER_CONNECTION:
				createPeerConnection((IceConfig.IceServerSettings) msg.obj);
				initAudioManager();
				break;
			// Any local description, offer or answer, arrives under this code; sendDescription
			// decides which listener method to call.
			case HandlerMessage.CREATE_OFFER:
				sendDescription((SessionDescription) msg.obj);
				break;
			case HandlerMessage.SEND_ICE_CANDIDATE:
				sendIceCandidate((IceCandidate) msg.obj);
				break;
			case HandlerMessage.REPORT_ERROR:
				handleError((String) msg.obj);
				break;
			case HandlerMessage.ICE_CONNECTED:
				handleIceConnected();
				break;
			case HandlerMessage.ICE_DISCONNECTED:
				handleIceDisconnected();
				break;
			case HandlerMessage.STATS_REPORT:
				handleStats((StatsReport[]) msg.obj);
				break;
			case HandlerMessage.SET_REMOTE_DESCRIPTION:
				handleRemoteDescription((SessionDescription) msg.obj);
				break;
			case HandlerMessage.ADD_REMOTE_ICE_CANDIDATE:
				handleRemoteIceCandidate((IceCandidate) msg.obj);
				break;
			case HandlerMessage.REMOTE_HANGUP:
				handleRemoteHangup();
				break;
			case HandlerMessage.PEER_CONNECTION_CLOSED:
				if (eventListener != null) {
					eventListener.onClosed();
				}
				break;
			case HandlerMessage.PEER_CONNECTION_AUDIOERROR:
				onAudioError(msg.arg1, (String) msg.obj);
				break;
			case HandlerMessage.PEER_CONNECTION_AUDIOTRACKERROR:
				onAudioTrackError2(msg.arg1);
				break;

			case HandlerMessage.PEER_CONNECTION_CREATED:
				IceConfig.IceServerSettings obj = (IceConfig.IceServerSettings) msg.obj;
				handlePeerConnectionCreated(obj);
				break;
			// The boxed Boolean is the initiator flag captured in onInitiatorRequested, unboxed
			// here.
			case HandlerMessage.PEER_CONNECTION_FAILED:
				boolean bb = (Boolean) msg.obj;
				handlePeerConnectionFailed(bb);
			}

		}

	};

	/**
	 * Tears the call down before telling the listener, so the listener sees a stopped manager.
	 */
	protected void handlePeerConnectionFailed(boolean bb) {
		AppLog.i("createPeerconnectionFailed");
		disconnect();
		eventListener.onCallFailed(bb);
	}

	/**
	 * The signaling parameters' hasCredentials decides the role: with credentials this side
	 * offers, otherwise the access token is treated as the remote offer SDP.
	 */
	protected void handlePeerConnectionCreated(
			IceConfig.IceServerSettings obj) {
		AppLog.i("peerconnectionCreated "+initiator);
		eventListener.onInitiatorDetermined(obj.hasCredentials);
		if (initiator) {
			createOffer();
		} else {
			handleRemoteOffer(obj.accessToken);
		}
    }

	
	/**
	 * The worker thread starts at construction, and audio errors are routed to this instance from
	 * then on.
	 */
	public CallManager(Context context, CallListener eventListener) {
		this.context = context;
		this.eventListener = eventListener;
		this.isReleased = false;
		workerThread = new WorkerThread();
		workerThread.start();

		registerAudioErrorListener();
	}

	public void connect(boolean loopback, int videoResolution, String codec,
			boolean tracing, boolean dynamicResponse,
			IceConfig.IceServerSettings iceServerSettings) {
		// Resets the released and error flags from any earlier call so the new call's messages are
		// not dropped.
		isReleased = false;
		hasError = false;
		callStartTimeMs = System.currentTimeMillis();

		if (!setupConnectionParams(loopback, videoResolution, codec, tracing,
				dynamicResponse)) {
			AppLog.w("connect failed");
			return;
		}
		// Having credentials makes this side the caller; the same flag later chooses offer or
		// answer.
		initiator = iceServerSettings.hasCredentials;

		postCreatePeerConnection(iceServerSettings);

	}

	/**
	 * Follows the same steps as the other overload, but a permission failure returns without
	 * logging.
	 */
	public void connect(String id1, String id2, boolean loopback,
			int videoResolution, String codec, boolean tracing,
			boolean dynamicResponse, IceConfig.IceServerSettings iceServerSettings) {
		isReleased = false;
		hasError = false;
		callStartTimeMs = System.currentTimeMillis();

		if (!setupConnectionParams(loopback, videoResolution, codec, tracing,
				dynamicResponse)) {
			return;
		}
		initiator = iceServerSettings.hasCredentials;

		postCreatePeerConnection(iceServerSettings);
	}


	/**
	 * Removing queued messages first keeps pending handler work from running against a connection
	 * that is being closed.
	 */
	public void disconnect() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (workerThread != null) {
			workerThread.requestStop();
		}

		// When there is no client, the closed event is posted directly, after the queue was
		// cleared, so onClosed still reaches the listener.
		synchronized (lock) {
			isReleased = true;
			if (peerConnectionClient != null) {
				peerConnectionClient.close();
				peerConnectionClient = null;
			}
            else{
				//直接释放
				onPeerConnectionClosed();
			}
		}

		if (audioManager != null) {
			audioManager.close();
			audioManager = null;
		}
		iceConnected = false;
	}

	public void setMuted(boolean muted) {
		if (peerConnectionClient != null) {
			peerConnectionClient.setMuted(muted);
		}
	}

	/**
	 * Reports false when no client exists, including after disconnect.
	 */
	public boolean isMuted() {
		if (peerConnectionClient != null) {
			return peerConnectionClient.isMuted();
		}
		return false;
	}



	/**
	 * An empty offer is treated as the far end hanging up. Only the non-initiator accepts an
	 * offer; an initiator receiving one raises an error.
	 */
	public void handleRemoteOffer(String offer) {
		if (hasError) {
			AppLog.w("Ice was disconnected or occur error.");
			return;
		}

		if (TextUtils.isEmpty(offer)){
			postRemoteHangup();
			return;
		}

		if (!initiator) {
			SessionDescription remoteSdp = new SessionDescription(
					SessionDescription.Type.fromCanonicalForm("offer"), offer);
			postRemoteDescription(remoteSdp);
		} else {
			reportError("Received offer for call receiver: " + offer);
		}
	}

	/**
	 * Mirrors handleRemoteOffer: only the initiator accepts an answer, and an empty one means
	 * hangup.
	 */
	public void handleRemoteAnswer(String answer) {
		if (hasError) {
			AppLog.w("Ice was disconnected or occur error.");
			return;
		}

		if (TextUtils.isEmpty(answer)){
			postRemoteHangup();
			return;
		}

		if (initiator) {
			SessionDescription remoteSdp = new SessionDescription(
					SessionDescription.Type.fromCanonicalForm("answer"),
					answer);
			postRemoteDescription(remoteSdp);
		} else {
			reportError("Received answer for call initiator: " + answer);
		}
	}


	/**
	 * An empty candidate string is also read as a hangup signal rather than being ignored.
	 */
	public void onRemoteIceCandidate(int sdpMLineIndex, String sdpMid, String candidate) {
		if (hasError) {
			AppLog.w("Ice was disconnected or occur error.");
			return;
		}

		if (TextUtils.isEmpty(candidate)){
			postRemoteHangup();
			return;
		}

		IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex,
				candidate);
		postRemoteIceCandidate(iceCandidate);
	}

	/**
	 * Call connected
	 *
	 */
	private void onCallConnected() {
		AppLog.i("Call connected: delay="
				+ (System.currentTimeMillis() - callStartTimeMs) + "ms");
		// Stats polling begins only once ICE has connected; handleStats also discards reports
		// before that point.
		if (peerConnectionClient != null) {
			peerConnectionClient.setStatsInterval(
					connectionParams.statsInterval, 1000);
		}
	}
	/**
	 * Audio device changed
	 *
	 */
	private void onAudioDeviceChanged() {
	}

	
	/**
	 * Skips creation if a disconnect has already marked the manager released, and clears the flag
	 * so a later connect is not blocked.
	 */
	private void createPeerConnection(IceConfig.IceServerSettings signalingParameters) {
		long peerConnStartMs = System.currentTimeMillis() - callStartTimeMs;
		PeerConnectionClient client;

		synchronized (lock) {
			if (isReleased) {
				AppLog.w("Creating peer connection release");
				isReleased = false;
				return;
			}
			this.signalingParams = signalingParameters;
			if (peerConnectionClient == null) {
				AppLog.i("Creating peer connection factory, delay="
						+ peerConnStartMs + "ms");
				// The client is built once and reused if this path runs again.
				peerConnectionClient = new PeerConnectionClient();
				peerConnectionClient.initialize(context, connectionParams,
						this);
			}
			client = peerConnectionClient;
		}
		// Called outside the lock on a local copy, so a concurrent disconnect that nulls the field
		// cannot make this call hit null.
		client.createPeerConnection(signalingParams.iceServers);
	}

	private void createOffer() {
		if (peerConnectionClient != null) {
			peerConnectionClient.createOffer();
		}
	}

	/**
	 * Returns false and leaves connectionParams untouched when a permission is missing; the
	 * listener hears only about the first missing one.
	 */
	private boolean setupConnectionParams(boolean loopback,
			int videoResolution, String codec, boolean tracing,
			boolean dynamicResponse) {

		for (String permission : REQUIRED_PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				eventListener.onAudioPermissionMissing(permission);
				return false;
			}
		}

		connectionParams = new PeerConnectionClient.PeerConnectionParameters(
				loopback, videoResolution, codec, tracing, dynamicResponse);

		return true;
	}

	private void initAudioManager() {
		audioManager = AudioManager.create(context, new Runnable() {
			@Override
			public void run() {
				onAudioDeviceChanged();
			}
		});
		AppLog.i("Initializing the audio manager...");
		audioManager.start();
	}

	// 报错
	private void reportError(String message) {
		AppLog.w(message);
		if (!hasError) {
			hasError = true;

			Message msg = Message.obtain(mHandler);
			msg.what = HandlerMessage.REPORT_ERROR;
			msg.obj = message;
			msg.sendToTarget();
		}
	}

	private void postCreatePeerConnection(IceConfig.IceServerSettings iceServerSettings) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.CREATE_PEER_CONNECTION;
		msg.obj = iceServerSettings;
		msg.sendToTarget();
	}

	/**
	 * The error message reaches the listener after teardown.
	 */
	private void handleError(String error) {
		disconnect();
		eventListener.onError2(error);
	}

	/**
	 * Example: with hasCredentials true the SDP goes to onSendOffer; with false, onSendAnswer.
	 */
	private void sendDescription(SessionDescription sdp) {
		long delta = System.currentTimeMillis() - callStartTimeMs;
		AppLog.i("Sending " + sdp.type + ", delay=" + delta + "ms");
		if (signalingParams.hasCredentials) {
			eventListener.onSendOffer(sdp.description);
		} else {
			eventListener.onSendAnswer(sdp.description);
		}
	}

	private void sendIceCandidate(IceCandidate candidate) {
		eventListener.onIceCandidate2(candidate.sdpMLineIndex,candidate.sdpMid,candidate.sdp);
	}

	private void handleIceConnected() {
		AppLog.i("ICE connected, delay="
				+ (System.currentTimeMillis() - callStartTimeMs) + "ms");
		iceConnected = true;
		onCallConnected();
		eventListener.onIceConnected();

	}

	private void handleIceDisconnected() {
		AppLog.i("ICE disconnected");
		disconnect();
		eventListener.onIceDisconnected();
	}

	private void handleStats(StatsReport[] reports) {
		if (hasError || !iceConnected) {
			return;
		}

		reportStats(reports);
	}

	/**
	 * If no client exists yet, the SDP is kept in pendingRemoteSdp instead of being applied.
	 */
	private void handleRemoteDescription(SessionDescription remoteSdp) {
		long delta = System.currentTimeMillis() - callStartTimeMs;
		if (peerConnectionClient == null) {
			AppLog.w("Received remote SDP for non-initilized peer connection.");
			pendingRemoteSdp = remoteSdp;
		} else {
			AppLog.i("Received remote " + remoteSdp.type + ", delay=" + delta
					+ "ms");
			peerConnectionClient.setRemoteDescription(remoteSdp);
			AppLog.i("signalingParameters.initiator..."+signalingParams.hasCredentials);
			// The receiving side answers right after it applies the remote offer; the caller side
			// only applies the answer.
			if (!signalingParams.hasCredentials) {
				AppLog.i("Creating ANSWER...");
				peerConnectionClient.createAnswer();
			}
		}
	}

	/**
	 * Candidates that arrive before the client exists are logged and dropped, not queued.
	 */
	private void handleRemoteIceCandidate(IceCandidate candidate) {
		if (peerConnectionClient == null) {
			AppLog.w("Received ICE candidate for non-initilized peer connection.");
		} else {
			peerConnectionClient.addRemoteIceCandidate(candidate);
		}
	}

	private void handleRemoteHangup() {
		AppLog.i("Remote end hung up; dropping PeerConnection");
		disconnect();
		eventListener.onRemoteHangup();
	}


	/**
	 * Any audio error from the engine ends the call before it is reported.
	 */
	private void onAudioError(int errorCode, String errorMsg) {
        AppLog.i("audioError");
        disconnect();
        eventListener.onAudioErrorReport(errorCode,errorMsg);
    }

    private void onAudioTrackError2(int errorCode) {
		AppLog.i("audiotrackError");
        disconnect();
        eventListener.onAudioTrackFailure(errorCode);
    }

	/**
	 * Message codes handled by mHandler
	 *
	 */
	private static class HandlerMessage {
		public static final int REPORT_ERROR = 0;
		public static final int CREATE_PEER_CONNECTION = 1;
		public static final int CREATE_OFFER = 2;
		public static final int SEND_ICE_CANDIDATE = 3;
		public static final int ICE_CONNECTED = 4;
		public static final int ICE_DISCONNECTED = 5;
		public static final int STATS_REPORT = 6;
		public static final int SET_REMOTE_DESCRIPTION = 7;
		public static final int ADD_REMOTE_ICE_CANDIDATE = 8;
		public static final int REMOTE_HANGUP = 9;
		public static final int PEER_CONNECTION_CLOSED = 10;
		public static final int PEER_CONNECTION_AUDIOERROR = 11;
		public static final int PEER_CONNECTION_AUDIOTRACKERROR = 12;

		public static final int PEER_CONNECTION_CREATED = 13;
		public static final int PEER_CONNECTION_FAILED = 14;

	}

	// Peer connection event messages
	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.CREATE_OFFER;
		msg.obj = sdp;
		msg.sendToTarget();
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.SEND_ICE_CANDIDATE;
		msg.obj = candidate;
		msg.sendToTarget();
	}

	@Override
	public void onIceConnected() {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.ICE_CONNECTED;
		msg.sendToTarget();
	}

	@Override
	public void onIceDisconnected() {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.ICE_DISCONNECTED;
		msg.sendToTarget();
	}

	@Override
	public void onPeerConnectionClosed() {
		AppLog.i("onPeerConnectionClosed ");
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.PEER_CONNECTION_CLOSED;
		msg.sendToTarget();
	}

	@Override
	public void onStatsReady(final StatsReport[] reports) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.STATS_REPORT;
		msg.obj = reports;
		msg.sendToTarget();
	}

	@Override
	public void onPeerConnectionError(String description) {
		reportError(description);
	}

	/**
	 * Duplicate value names keep the last value read.
	 */
	private Map<String, String> statsToMap(StatsReport report) {
		Map<String, String> map = new HashMap<String, String>();

		StatsReport.Value[] values = report.values;
		for (StatsReport.Value value : values) {
			map.put(value.name, value.value);
		}
		return map;
	}

	/**
	 * From each googCandidatePair report whose googActiveConnection is "true", writes the id and
	 * then one name=value line per value with "goog" removed. Example: values
	 * googActiveConnection=true and googRtt=20 give "ActiveConnection=true" and "Rtt=20". The CPU
	 * line has the form "CPU%: system/user/frequency" and is empty when the monitor is
	 * unsupported.
	 */
	public void reportStats(StatsReport[] reports) {
		StringBuilder statsString = new StringBuilder(128);
		StringBuilder connectionString = new StringBuilder();

		for (StatsReport report : reports) {
			if (report.type.equals("googCandidatePair")) {
				Map<String, String> reportMap = statsToMap(report);
				String activeConnection = reportMap.get("googActiveConnection");
				if (activeConnection != null && activeConnection.equals("true")) {
					connectionString.append(report.id).append("\n");
					StatsReport.Value[] values = report.values;
					for (StatsReport.Value value : values) {
						connectionString.append(value.name.replace("goog", ""))
								.append("=").append(value.value).append("\n");
					}
				}
			}
		}

		if (cpuMonitor.isSupported()) {
			statsString.append("CPU%: ").append(cpuMonitor.getSystemUsage())
					.append("/").append(cpuMonitor.getUserUsage()).append("/")
					.append(cpuMonitor.getFrequency());
		}
		eventListener.onStatsReport(statsString.toString(),connectionString.toString());
	}

	private void postRemoteDescription(SessionDescription sessionDescription) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.SET_REMOTE_DESCRIPTION;
		msg.obj = sessionDescription;
		msg.sendToTarget();
	}

	private void postRemoteIceCandidate(IceCandidate iceCandidate) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.ADD_REMOTE_ICE_CANDIDATE;
		msg.obj = iceCandidate;
		msg.sendToTarget();
	}

	private void postRemoteHangup() {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.REMOTE_HANGUP;
		msg.sendToTarget();
	}

	private void postAudioError(int media, String errorMsg) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.PEER_CONNECTION_AUDIOERROR;
		msg.arg1 = media;
		msg.obj = errorMsg;
		msg.sendToTarget();
	}

	private void postAudioTrackError(int errorCode) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.PEER_CONNECTION_AUDIOTRACKERROR;
		msg.arg1 = errorCode;
		msg.sendToTarget();
	}

	/**
	 * Builds a text of the form "[RTC]" + error name + ":" + code + ",ErrorMsg:" + message and
	 * posts it, so the teardown runs through the main-looper handler.
	 */
	private void registerAudioErrorListener() {
		WebRtcAudioErrorCallBack.getInstance().setAudioErrorListener(
				new WebRtcAudioErrorCallBack.OnAudioErrorListener() {
					@Override
					public void onError(int errorCode, String errorMsg) {
						final StringBuffer result = new StringBuffer();
						result.append("[RTC]");
						result.append(WebRtcAudioErrorCallBack
								.getErrorName(errorCode));
						result.append(":");
						result.append(errorCode);
						result.append(",ErrorMsg:");
						result.append(errorMsg);

						AppLog.w("WebRtcAudioErrorCallBack->"
								+ result.toString());
						postAudioError(errorCode, result.toString());
					}

					@Override
					public void onAudioTrackError(int errorCode) {
						AppLog.w("  onAudioTrackError->" + errorCode);
						postAudioTrackError(errorCode);
					}
				});
	}

	/**
	 * Receives call events and outbound signaling; its methods are called from the main-looper
	 * handler, except onAudioPermissionMissing, which is called on connect's thread.
	 */
	public interface CallListener {

		void onError2(String error);

		void onSendAnswer(String answerSdp);

		void onSendOffer(String offerSdp);

		void onInitiatorDetermined(boolean initiator);

		void onCallFailed(boolean b);

		void onStatsReport(String statsString, String connectionString);

		void onIceConnected();

		void onIceDisconnected();

		void onClosed();

		@Deprecated
		void onRemoteHangup();

		void onIceCandidate2(int sdpMLineIndex, String sdpMid, String sdp);

		void onAudioErrorReport(int errorCode, String errorMsg);

		void onAudioTrackFailure(int errorCode);

		void onAudioPermissionMissing(String permission);
	}

	/**
	 * The access token is not read; the request is handled as a creation failure, carrying the
	 * current initiator flag.
	 */
	@Override
	public void onInitiatorRequested(String accessToken) {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.PEER_CONNECTION_FAILED;
		msg.obj = initiator;
		msg.sendToTarget();
	}

	/**
	 * Passes the signaling parameters stored by createPeerConnection, which decide the offer or
	 * answer path.
	 */
	@Override
	public void onPeerConnectionCreated() {
		Message msg = Message.obtain(mHandler);
		msg.what = HandlerMessage.PEER_CONNECTION_CREATED;
		msg.obj = signalingParams;
		msg.sendToTarget();
	}

}

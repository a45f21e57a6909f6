package com.zalnolio.webrtc.voiceengine;

/**
 * Stand-in for the maker's WebRTC port (not served): where its audio layer reports record and
 * playout errors. No audio engine runs here, so no error is ever reported.
 */
public class WebRtcAudioErrorCallBack {

	public interface OnAudioErrorListener {
		void onError(int errorCode, String errorMsg);

		void onAudioTrackError(int errorCode);
	}

	private static final WebRtcAudioErrorCallBack INSTANCE = new WebRtcAudioErrorCallBack();
	private OnAudioErrorListener listener;

	public static WebRtcAudioErrorCallBack getInstance() {
		return INSTANCE;
	}

	public void setAudioErrorListener(OnAudioErrorListener listener) {
		this.listener = listener;
	}

	public static String getErrorName(int errorCode) {
		return "AUDIO_ERROR_" + errorCode;
	}
}

package com.zalnolio.framework.call2;

import android.content.Context;

/**
 * Audio of a voice call: communication mode while the call runs, with the proximity sensor on;
 * onStateChange runs when the sensor reports a change.
 */
class AudioManager {

	private final android.media.AudioManager audioManager;
	private final ProximitySensor proximitySensor;
	private int savedMode = android.media.AudioManager.MODE_INVALID;

	private AudioManager(Context context, Runnable onStateChange) {
		audioManager = (android.media.AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		proximitySensor = ProximitySensor.create(context, onStateChange);
	}

	static AudioManager create(Context context, Runnable onStateChange) {
		return new AudioManager(context, onStateChange);
	}

	void start() {
		savedMode = audioManager.getMode();
		audioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
		proximitySensor.start();
	}

	void close() {
		proximitySensor.stop();
		if (savedMode != android.media.AudioManager.MODE_INVALID) {
			audioManager.setMode(savedMode);
		}
	}
}

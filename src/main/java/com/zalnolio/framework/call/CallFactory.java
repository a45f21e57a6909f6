/*
 * Every call session is built as a CameraManager from the given session id, settings provider and
 * listener.
 */
package com.zalnolio.framework.call;

import com.zalnolio.framework.settings.SettingsProvider;

/**
 * 工厂类，创建业务会话
 */
public class CallFactory {
	public static CallSession create(short sessionId,
			SettingsProvider provider, CallSession.CallListener callback) {
		CallSession mgr = new CameraManager(sessionId, provider, callback);
		return mgr;
	}
}

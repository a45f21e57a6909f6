package com.zalnolio.framework.cache;

/**
 * Tracks the local session and the signal ids issued and expected for each message type.
 */
public interface SignalIdStore {

	/**
	 * 设置当前本地session
	 * @param sessionId
	 */
	void setSessionId(String sessionId);

	/**
	 * 获取新的signalId
	 * @param type
	 */
	String getSignalId(int type);

	/**
	 * 验证远端返回的signalId
	 * @param signalId
	 * @param type
	 */
	boolean checkSignalId(String signalId, int type);

	/**
	 * 清楚所有缓存
	 */
	void clearAll();

	/**
	 * 获取当前本地session
	 */
	String getSessionId();
}

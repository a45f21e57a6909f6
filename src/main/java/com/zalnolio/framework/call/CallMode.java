/*
 * Enumerates the three call modes, each carrying a fixed integer code from 0 to 2 returned by
 * value().
 */
package com.zalnolio.framework.call;

/**
 * 业务类型选项 
 */
public enum CallMode {
	/**
	 * 单工模式-音视频
	 */
	UNIDIRECTION(0),
	/**
	 * 双工模式-音视频
	 */
	BIDIRECTION(1),
	/**
	 * 纯视频模式
	 */
	VIDEO_CALL(2);

	private int value = 0;

	CallMode(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}
}

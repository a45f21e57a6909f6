/*
 * Three video quality levels whose values 0 to 2 equal their ordinals, which getLocalQuality
 * relies on when indexing values().
 */
package com.zalnolio.framework.call;

/**
 * 清晰度选项
 */
public enum VideoQuality {
	/**
	 * 低清晰度
	 */
	LT(0),
	/**
	 * 标清
	 */
	SD(1),
	/**
	 * 高清
	 */
	HD(2);

	private int value = 0;

	private VideoQuality(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

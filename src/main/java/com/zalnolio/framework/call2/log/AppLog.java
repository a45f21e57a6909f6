package com.zalnolio.framework.call2.log;

import com.zalnolio.framework.utils.LogUtil;

/**
 * Log of the voice call, through the engine's LogUtil.
 */
public final class AppLog {

	public static void d(String msg) {
		LogUtil.D("[call]" + msg);
	}

	public static void i(String msg) {
		LogUtil.D("[call]" + msg);
	}

	public static void w(String msg) {
		LogUtil.E("[call]" + msg);
	}
}

package com.landenia.side.jump.util;

import android.content.Context;

/**
 * Guards against a second tap opening a screen twice: true while a tap was taken less than half a
 * second ago.
 */
public class WhetherJumpUtil {

	private static final long INTERVAL = 500;
	private static long lastJump;

	public static synchronized boolean isCanJump(Context context) {
		long now = System.currentTimeMillis();
		if (now - lastJump < INTERVAL) {
			return true;
		}
		lastJump = now;
		return false;
	}
}

package com.zalnolio.framework.call2.util;

/**
 * Small checks for the call code.
 */
public final class ThreadChecks {

	public static void check(boolean condition) {
		if (!condition) {
			throw new AssertionError("Expected condition to be true");
		}
	}

	public static String getThreadInfo() {
		return "@[name=" + Thread.currentThread().getName() + ", id="
				+ Thread.currentThread().getId() + "]";
	}
}

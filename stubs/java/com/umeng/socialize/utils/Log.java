package com.umeng.socialize.utils;

/**
 * Stand-in for the umeng share SDK's log (not served): Android's log under "umeng".
 */
public class Log {

	public static void i(String msg) {
		android.util.Log.i("umeng", msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}

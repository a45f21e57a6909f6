package com.cymevex.app.utils;

import android.util.Log;

/** The app's debug log. */
public class LogUtils {

	private static final String TAG = "child";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}

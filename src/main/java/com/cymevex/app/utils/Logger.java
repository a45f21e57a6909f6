package com.cymevex.app.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

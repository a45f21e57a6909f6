/*
 * Reads and writes simple values in one private SharedPreferences file named "zalnolio_sdk_sp".
 * putValue chooses the typed setter from the runtime class of the value and commits synchronously.
 * The readers return an empty string or false when the context is null or the key is absent.
 */
package com.zalnolio.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	public static <T>void putValue(Context context, String key, T value) {
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences("zalnolio_sdk_sp", Context.MODE_PRIVATE);
			if (settings == null) {
				return;
			}
			// Only String, Integer, Boolean, Float and Long values are stored. A null value or any
			// other type, such as Double, falls through every branch and nothing is written.
			if (value instanceof String) {
				settings.edit().putString(key, (String) value).commit();
			} else if (value instanceof Integer) {
				settings.edit().putInt(key, (Integer) value).commit();
			} else if (value instanceof Boolean) {
				settings.edit().putBoolean(key, (Boolean) value).commit();
			} else if (value instanceof Float) {
				settings.edit().putFloat(key, (Float) value).commit();
			} else if (value instanceof Long) {
				settings.edit().putLong(key, (Long) value).commit();
			}
		}
	}

	public static String getString2(Context context, String key) {
		String ret = "";
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences("zalnolio_sdk_sp", Context.MODE_PRIVATE);

			// SharedPreferences throws ClassCastException if the key holds a value that is not a
			// string, for example one that putValue wrote as an Integer.
			ret = settings.getString(key, "");

		}

		return ret;
	}

	public static boolean getBoolean2(Context context, String key) {
		boolean ret = false;
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences("zalnolio_sdk_sp", Context.MODE_PRIVATE);

			ret = settings.getBoolean(key, false);

		}

		return ret;
	}

}

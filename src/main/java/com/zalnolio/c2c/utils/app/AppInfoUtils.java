/*
 * Reads package information from PackageManager, either for the running app or for another package
 * named by the caller. Each getter swallows lookup failures and returns a fallback instead: the
 * string "null" for the app's own package, name and version, an empty string or 0 for another
 * package's version name or code, and null for a missing meta-data key.
 */
package com.zalnolio.c2c.utils.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInfoUtils {

	public static String getAppPackageName(Context context) {
		return context != null ? context.getPackageName() : "null";
	}

	public static String getAppName(Context context) {
		String pckName = "null";
		if (context != null) {
			PackageManager packageManager = null;
			ApplicationInfo applicationInfo = null;
			try {
				packageManager = context.getApplicationContext()
						.getPackageManager();
				applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			pckName = (String) packageManager
					.getApplicationLabel(applicationInfo);

			// A null label becomes the string "null", so callers get text rather than null.
			if (pckName == null) {
				pckName = "null";
			}
		}
		return pckName;
	}

	public static String getAppVersion(Context context) {
		String result = "null";
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(
							context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return result;
				}
				if (packInfo != null) {
					// versionName is copied as is, so a package without one yields null rather
					// than "null".
					result = packInfo.versionName;
				}
			}
		}

		return result;
	}

	/**
	 * Returns 0 when the named package is not installed.
	 */
	public static int getServiceVersionCode(Context context,
			String servicePackageName) {
		PackageManager pm = context.getPackageManager();
		int ser_versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(servicePackageName,
					PackageManager.GET_ACTIVITIES);
			ser_versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ser_versionCode;
	}

	public static String getServiceAppVersion(Context context,
			String servicePackageName) {
		String result = "";
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(servicePackageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return result;
				}
				if (packInfo != null) {
					result = packInfo.versionName;
				}
			}
		}

		return result;
	}

	/**
	 * Looks up the named meta-data string in this app's manifest; an empty value, a missing key or
	 * any exception, such as when no meta-data exists, gives null.
	 */
	public static String getAppKey(Context context, String AppKeyValue) {
		String key = null;
		if (context != null) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo != null) {
					key = appInfo.metaData.getString(AppKeyValue);

					if (!TextUtils.isEmpty(key)) {
						return key;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}

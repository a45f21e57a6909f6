/*
 * Gathers screen and build facts about the device. getDisplaySize and getScreenSize each choose
 * where the full screen height comes from by API level, and the latter turns pixels into a
 * diagonal in inches. getDeviceInfo joins these with manufacturer, model, Android version and raw
 * Build fields into newline-separated text. Several string getters substitute the string "null"
 * for an empty value.
 */
package com.zalnolio.c2c.utils.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DeviceInfo {

	/**
	 * Returns 0x0 for a null context. Below API 13 the height comes from getMetrics, on API 13
	 * from a reflective getRealHeight call, and on API 14 to 16 from getRawHeight. From API 17
	 * getRealMetrics supplies both sides. A failed reflective call leaves the height at 0 while
	 * the width keeps the getMetrics value.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getDisplaySize(Context context) {
		Point point = new Point(0, 0);
		if (context == null) {
			return point;
		}

		int realWidth = 0, realHeight = 0;

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			DisplayMetrics dm = new DisplayMetrics();
			int sdk = Build.VERSION.SDK_INT;
			display.getMetrics(dm);
			realWidth = dm.widthPixels;
			if (sdk < Build.VERSION_CODES.HONEYCOMB_MR2) {
				realHeight = dm.heightPixels;
			} else if (sdk == Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					Method mt = display.getClass().getMethod("getRealHeight");
					realHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (sdk > Build.VERSION_CODES.HONEYCOMB_MR2
					&& sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					Method mt = display.getClass().getMethod("getRawHeight");
					realHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Overwrites the earlier metrics, so width and height both cover the full display
				// rather than the app area.
				display.getRealMetrics(dm);
				realWidth = dm.widthPixels;
				realHeight = dm.heightPixels;
			}
			point.x = realWidth;
			point.y = realHeight;
		}

		return point;
	}

	/**
	 * Diagonal in inches rounded to two decimals, or 0.0 for a null context or missing display;
	 * the height is chosen by the same API branches as in getDisplaySize.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static double getScreenSize(Context context) {
		double screenS = 0.0;

		if (context == null) {
			return screenS;
		}

		int realWidth = 0, realHeight = 0;

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			realWidth = dm.widthPixels;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				realHeight = dm.heightPixels;
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					Method mt = display.getClass().getMethod("getRealHeight");
					realHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					Method mt = display.getClass().getMethod("getRawHeight");
					realHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				display.getRealMetrics(dm);
				realWidth = dm.widthPixels;
				realHeight = dm.heightPixels;
			}

			// Dividing the pixel count by the float dpi gives inches without integer truncation;
			// for example, 1080x1920 at 440 dpi on both axes gives 2.4545 and 4.3636 inches, a
			// diagonal of about 5.0066, stored as 5.01.
			double x = Math.pow(realWidth / dm.xdpi, 2);
			double y = Math.pow(realHeight / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			screenS = Math.round(screenInches * 100) / 100.0;
		}

		return screenS;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public static String getManufacturer() {
		String result = Build.MANUFACTURER;
		if (TextUtils.isEmpty(result)) {
			result = "null";
		}

		return result;
	}

	public static String getModel() {
		String result = Build.MODEL;
		if (TextUtils.isEmpty(result)) {
			result = "null";
		}
		return result;
	}

	public static String getDeviceId(Context context) {
		String deviceId = "null";
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// An empty id from TelephonyManager is reported as "null", as are a null context
				// and a missing service.
				if (TextUtils.isEmpty(tm.getDeviceId())) {
					deviceId = "null";
				} else {
					deviceId = tm.getDeviceId();
				}
			}
		}

		return deviceId;
	}

	public static String getDeviceVersion() {
		// Same value as getSystemVersion.
		return Build.DISPLAY;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getDeviceInfo(Context context) {

		StringBuilder sb = new StringBuilder();
		Point p = getDisplaySize(context);
		if (p != null) {
			sb.append("Resolution:").append(p.x).append('*').append(p.y)
					.append('\n');
		}

		double size = getScreenSize(context);
		// Produces lines such as "ScreenSize:5.01Inch".
		sb.append("ScreenSize:" + size + "Inch").append('\n');
		sb.append("Manufacturer:" + getManufacturer()).append('\n');
		sb.append("Model:" + getModel()).append('\n');
		sb.append("Android Version:" + DeviceInfo.getAndroidVersion()).append(
				'\n');

		// Raw Build fields follow without labels, one per line in this fixed order; TIME is
		// printed as its long value.
		sb.append(Build.BOARD).append('\n');
		sb.append(Build.BOOTLOADER).append('\n');
		sb.append(Build.BRAND).append('\n');
		sb.append(Build.CPU_ABI).append('\n');
		sb.append(Build.DEVICE).append('\n');
		sb.append(Build.DISPLAY).append('\n');
		sb.append(Build.FINGERPRINT).append('\n');
		sb.append(Build.HARDWARE).append('\n');
		sb.append(Build.HOST).append('\n');
		sb.append(Build.ID).append('\n');
		sb.append(Build.PRODUCT).append('\n');
		sb.append(Build.RADIO).append('\n');
		sb.append(Build.SERIAL).append('\n');
		sb.append(Build.TAGS).append('\n');
		sb.append(Build.TIME).append('\n');
		sb.append(Build.TYPE).append('\n');
		sb.append(Build.USER).append('\n');
		sb.append(Build.VERSION.INCREMENTAL).append('\n');

		return sb.toString();
	}

	public static String getAndroidVersion() {
		String System_Ver = Build.VERSION.RELEASE;
		String result = "null";

		if (!TextUtils.isEmpty(System_Ver)) {
			// Prefixed with "Android:", so the line in getDeviceInfo reads "Android
			// Version:Android:<release>".
			result = "Android:" + System_Ver;
		}
		return result;
	}

	public static String getSystemVersion() {
		return Build.DISPLAY;
	}

}

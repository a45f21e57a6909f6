package com.cymevex.app.framework;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

/**
 * Screen sizes and units, and waking the screen for an incoming request.
 */
public class ScreenMgr {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Width and height in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Turns the screen on for a moment. */
	@SuppressWarnings("deprecation")
	public static void wakeUpAndUnlock() {
		PowerManager power = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = power.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "child:wake");
		lock.acquire(3000);
	}
}

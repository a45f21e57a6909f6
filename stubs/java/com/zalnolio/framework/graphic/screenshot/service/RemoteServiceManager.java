package com.zalnolio.framework.graphic.screenshot.service;

import android.graphics.Bitmap;

/**
 * Stand-in for the device-side screen service app (a separate system app that captures the whole
 * screen). It is not installed here, so ScreenshotProvider never chooses it
 * (PackageUtil.isCloudCcInstalled is false); these calls do nothing and a screenshot is null.
 */
public class RemoteServiceManager {

	private static final RemoteServiceManager INSTANCE = new RemoteServiceManager();

	public static RemoteServiceManager getInstance() {
		return INSTANCE;
	}

	public void startDesktopShare() {
	}

	public Bitmap screenshot(int width, int height) {
		return null;
	}

	public void setLockedApps(int companyId, boolean locked) {
	}
}

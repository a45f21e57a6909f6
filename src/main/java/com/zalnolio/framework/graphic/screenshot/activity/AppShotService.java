package com.zalnolio.framework.graphic.screenshot.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the app's own activities for the in-app screenshot: hands each one to
 * ScreenshotManager and tells the listener when the app goes to the background or comes back.
 */
public class AppShotService {

	public interface AppShotListener {
		void onScreenChanged(boolean fromkeyboard);

		void onAppBackground();

		void onAppForeground();

		void onShotTaken();
	}

	private static AppShotService instance;

	private Application application;
	private AppShotListener listener;
	private int startedCount;

	public static synchronized AppShotService getInstance() {
		if (instance == null) {
			instance = new AppShotService();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		Application app = (Application) context.getApplicationContext();
		if (application != app) {
			if (application != null) {
				application.unregisterActivityLifecycleCallbacks(callbacks);
			}
			application = app;
			application.registerActivityLifecycleCallbacks(callbacks);
		}
	}

	public void setListener(AppShotListener listener) {
		this.listener = listener;
	}

	/** Drops the listener; the activities stay followed, since the next capture needs the screen on top. */
	public synchronized void release() {
		listener = null;
	}

	private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			ScreenshotManager.getInstance().onStart(activity);
			if (startedCount++ == 0 && listener != null) {
				listener.onAppForeground();
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			ScreenshotManager.getInstance().onResume(activity);
			if (listener != null) {
				listener.onScreenChanged(false);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			ScreenshotManager.getInstance().onPause(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			ScreenshotManager.getInstance().onStop(activity);
			if (--startedCount == 0 && listener != null) {
				listener.onAppBackground();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			ScreenshotManager.getInstance().removeActivityProvider(activity);
		}
	};
}

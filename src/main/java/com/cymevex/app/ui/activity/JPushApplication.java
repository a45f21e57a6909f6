package com.cymevex.app.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application as the push receiver sees it: it knows which screen is on top, to decide
 * whether a push is shown in place or as a dialog.
 */
public class JPushApplication extends Application {

	private static Activity topActivity;

	public static Activity getTopActivity() {
		return topActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				topActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (topActivity == activity) {
					topActivity = null;
				}
			}
		});
	}
}

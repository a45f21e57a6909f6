/*
 * Looks up resource ids by name in the application package through one instance for the whole
 * process, created on first use. getInstance keeps the Resources and package name of the first
 * context it receives. getStyleId passes the name with type "style" to getResourceId, which logs
 * an error and returns 0 when nothing matches.
 */
package com.zalnolio.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class ResourceFinder {
	private static final String TAG = ResourceFinder.class.getName();

	/** Resources的context */
	private Resources resources;

	private final String packageName;

	private static ResourceFinder instance;

	/**
	 * 初始化ResourceFinder类
	 */
	private ResourceFinder(Context context) {
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}

	public static synchronized ResourceFinder getInstance(Context context) {
		if (instance == null) {
			// Later calls ignore their context argument and reuse this instance.
			instance = new ResourceFinder(context);
		}
		return instance;
	}

	public int getStyleId(String name) {
		return getResourceId(name, "style");
	}

	private int getResourceId(String name, String type) {
		int p_id = resources.getIdentifier(name, type, packageName);
		// Resources.getIdentifier returns 0 when nothing matches, so callers must treat 0 as not
		// found.
		if (p_id == 0) {
			Log.e(TAG, "getRes(" + name + "/ " + type + ")");
			Log.e(TAG,
					"Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
		}
		return p_id;
	}

}

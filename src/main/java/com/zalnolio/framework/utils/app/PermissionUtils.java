package com.zalnolio.framework.utils.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the remote-assistance services need.
 */
public final class PermissionUtils {

	private static final String[] DEFAULT_PERMISSIONS = {
			Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };

	/**
	 * Requests those of the permissions (the default set when null) not yet granted; with none
	 * left to ask, finishes the activity when finish is true.
	 */
	public static void requestMultiPermissions(Activity activity, String[] permissions,
			boolean finish) {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission : permissions == null ? DEFAULT_PERMISSIONS : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[missing.size()]), 1);
		} else if (finish) {
			activity.finish();
		}
	}
}

package com.cymevex.app.framework;

import android.content.Context;

import java.io.File;

/**
 * What the app sets up once: the folder for temporary files (photos taken, images to upload).
 */
public class GlobalInit {

	private static GlobalInit instance;
	private final String tempPath;

	private GlobalInit(Context context) {
		File dir = new File(context.getApplicationContext().getCacheDir(), "temp");
		dir.mkdirs();
		tempPath = dir.getAbsolutePath() + File.separator;
	}

	public static synchronized GlobalInit getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalInit(context);
		}
		return instance;
	}

	/** The instance set up by getInstance(Context). */
	public static synchronized GlobalInit getInstance() {
		return instance;
	}

	/** The temporary folder, ending with a separator. */
	public String getTempPath() {
		return tempPath;
	}
}

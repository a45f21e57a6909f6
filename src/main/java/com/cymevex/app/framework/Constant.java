package com.cymevex.app.framework;

import android.os.Build;

/**
 * Fixed values the requests send.
 */
public class Constant {

	/** The phone's maker, sent with the log-in. */
	public static final String[] phoneBrand = { Build.MANUFACTURER };
}

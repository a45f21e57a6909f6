package com.cymevex.app.db;

import android.net.Uri;

/**
 * The bound members (T_BINDER), served by BindProvider.
 */
public class BindColumns {
	public static final String AUTHORITY = "com.cymevex.app.db.BindProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bind");
}

package com.cymevex.app.db;

import android.net.Uri;

/**
 * The logged-in member's row (T_USER), served by UserProvider.
 */
public class UserColumns {
	public static final String AUTHORITY = "com.cymevex.app.db.UserProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
}

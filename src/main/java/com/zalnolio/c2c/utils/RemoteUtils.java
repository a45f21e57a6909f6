/*
 * Looks up BINDER_NAME in the T_BINDER row whose BINDER_ID equals the given id, reading only the
 * first match and returning "" when there is no cursor or no row.
 */
package com.zalnolio.c2c.utils;

import android.database.Cursor;

import com.cymevex.app.db.Access;

public class RemoteUtils {
	
	public static String getBinderName(String otherid) {
		Cursor cursor =  Access.query("T_BINDER", null,
				"BINDER_ID = ?", new String[]{otherid} , null, null, null);
		String binder_name = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				binder_name = cursor.getString(cursor
						.getColumnIndex("BINDER_NAME"));
			}
			cursor.close();
		}
		return binder_name;
	}
}

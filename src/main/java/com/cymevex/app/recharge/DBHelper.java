package com.cymevex.app.recharge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the phone-number segment database: mob_location maps a number's first seven digits to its place. */
public class DBHelper {

	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("mob_location.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists mob_location (_id text primary key, location text)");
		return db;
	}
}

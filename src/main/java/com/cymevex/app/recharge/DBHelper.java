package com.cymevex.app.recharge;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jimi.child.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the phone-number segment database: mob_location maps a number's first seven digits to
 * its place and carrier, filled on first use from the segments shipped in res/raw/mob_location.txt.
 */
public class DBHelper {

	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("mob_location.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists mob_location (_id text primary key, location text)");
		if (DatabaseUtils.queryNumEntries(db, "mob_location") == 0) {
			try {
				BufferedReader segments = new BufferedReader(new InputStreamReader(
						context.getResources().openRawResource(R.raw.mob_location), "UTF-8"));
				for (String line = segments.readLine(); line != null; line = segments.readLine()) {
					String[] segment = line.split(",", 2);
					db.execSQL("insert into mob_location (_id, location) values (?, ?)", segment);
				}
				segments.close();
			} catch (IOException e) {
				// the numbers then show no place
			}
		}
		return db;
	}
}

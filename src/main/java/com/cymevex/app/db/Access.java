package com.cymevex.app.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Direct access to the app's database (DBOpenHelper): statements, rows as maps, queries.
 */
public class Access {

	private static SQLiteDatabase db() {
		return DBOpenHelper.getInstance(null).getWritableDatabase();
	}

	/** Runs one create, update or delete statement; false when it fails. */
	public static boolean cudDB(String sql) {
		return cudDB(new String[] { sql });
	}

	/** Runs the statements in one transaction; false, and nothing changed, when one fails. */
	public static boolean cudDB(String[] sqls) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				if (sql != null) {
					db.execSQL(sql);
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/** Every row of the query, each as column name to text. */
	public static List<Map<String, String>> getListMap(String sql) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cursor = db().rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** The first row of the query, or an empty map. */
	public static Map<String, String> getSingleMap(String sql) {
		List<Map<String, String>> rows = getListMap(sql);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** Whether the member with this phone number is bound (BIND_STATUS 1). */
	public static boolean isBindForPhone(String phone) {
		Cursor cursor = query("T_BINDER", null, "BINDER_PHONE = ? and BIND_STATUS = '1'", new String[] { phone }, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** A new row id. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

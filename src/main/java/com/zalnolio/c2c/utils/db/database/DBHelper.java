/*
 * Opens the SQLite file under a fixed name and version and builds its schema from the create
 * statements that DBInfoProvider supplies. A fresh database runs every create statement. An
 * upgrade, which SQLiteOpenHelper triggers when the stored version is below DATABASE_VERSION,
 * rebuilds each known table and copies its old rows across.
 */
package com.zalnolio.c2c.utils.db.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zalnolio.c2c.utils.db.exception.NotFindTableInfoException;
import com.zalnolio.c2c.utils.db.modle.TableInfo;
import com.zalnolio.c2c.utils.db.provider.DBInfoProvider;

import java.util.List;

/**
 * 
 * @描述 : DBHelper
 */
abstract class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "ccimsdk.db";

	public static final int DATABASE_VERSION = 10;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 数据库的创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		List<String> bases = getCreateTableSql();
		for (String str : bases) {
			db.execSQL(str);
		}
	}

	/**
	 * 删除数据库
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * For each table: rename it to name_temp, run onCreate, copy the rows by the old table's
	 * column names, then drop the temp table. For example, old columns id,name give "INSERT INTO t
	 * (id,name) SELECT id,name FROM t_temp". Every old column must still exist in the new table or
	 * the copy throws. All tables share one transaction, so on any failure endTransaction rolls
	 * back every rename and copy and the exception is rethrown.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		List<TableInfo> aTableList = DBInfoProvider.getInstance().getTablesInfo();

		Log.i(DBHelper.class.getSimpleName(), "chatmessage.db Upgrade..." + aTableList);

		try {
			db.beginTransaction();
			// 开始迁移数据
			for (TableInfo aTable : aTableList) {
				String tableName = aTable.tableName;
				String tempTableName = tableName + "_temp";
				// step1：将原表重命名
				String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
				db.execSQL(sql);
				// step2：创建新表
				onCreate(db);
				// step3：将旧表的数据按字段添加到新表中
				String[] columnNames = getColumnNames(db, tempTableName);
				String columns = "";
				for (String column : columnNames) {
					columns += column + ",";
				}
				if (!TextUtils.isEmpty(columns)) {
					columns = columns.substring(0, columns.length() - 1);
				}
				sql = "INSERT INTO " + tableName + " (" + columns + ") " + " SELECT " + columns + " FROM "
						+ tempTableName;
				db.execSQL(sql);
				// step4 删除表
				sql = "DROP TABLE IF EXISTS " + tempTableName;
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Throws NotFindTableInfoException when the provider yields null or no statements, so onCreate
	 * never runs with an empty schema.
	 */
	protected List<String> getCreateTableSql() {
		List<String> bases = DBInfoProvider.getInstance().getTablesSql();

		if (bases == null || bases.size() <= 0) {
			throw new NotFindTableInfoException("not find tables info,you must add a table bean in DBConfig.xml ");
		}
		return bases;
	}

	protected String[] getColumnNames(SQLiteDatabase db, String tableName) {
		String[] columnNames = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if (null != cursor) {
				int columnIndex = cursor.getColumnIndex("name");
				if (-1 == columnIndex) {
					return columnNames;
				}
				int index = 0;
				columnNames = new String[cursor.getCount()];
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String name = cursor.getString(columnIndex);
					columnNames[index] = name;
					index++;
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return columnNames;
	}

}

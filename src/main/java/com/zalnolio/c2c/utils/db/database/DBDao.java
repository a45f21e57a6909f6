/*
 * Performs the actual SQLite reads and writes for annotated model objects through one DBDao
 * instance, built on the application context from DBManager. Each write asks DBInfoProvider for
 * the object's TableInfo, takes its table name, primary-key column and ContentValues, and hands
 * them to SQLiteDatabase. Reads map cursor rows back into objects through DBUtils.getFillObjects,
 * using the class's column map. Every public method is synchronized on the singleton and opens the
 * database, then closes it before returning, so calls run one at a time and no connection is kept
 * between them.
 */
package com.zalnolio.c2c.utils.db.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.CancellationSignal;

import com.zalnolio.c2c.utils.db.DBManager;
import com.zalnolio.c2c.utils.db.contants.Config;
import com.zalnolio.c2c.utils.db.modle.ColumnInfo;
import com.zalnolio.c2c.utils.db.modle.OrderBy;
import com.zalnolio.c2c.utils.db.modle.TableInfo;
import com.zalnolio.c2c.utils.db.provider.DBInfoProvider;
import com.zalnolio.c2c.utils.db.provider.SQLProvider;
import com.zalnolio.c2c.utils.db.utils.DBUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @描述 : 数据库操作实现
 */
@SuppressLint("NewApi") 
class DBDao extends DBHelper implements IDBDao {
	/**
	 * Set once by getInstence under double-checked locking; it is volatile so other threads see a
	 * fully built instance.
	 */
	private static volatile DBDao dao;

	private DBDao(Context context) {
		super(context);
	}

	public static DBDao getInstence() {
		if (dao == null) {
			synchronized (DBDao.class) {
				if (dao == null) {
					dao = new DBDao(DBManager.getInstance().getAppContext());
				}
			}
		}
		return dao;
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	@Override
	public synchronized long insert(Object aModle) {
		SQLiteDatabase db = getWritableDatabase();
		TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(aModle);
		long rowId = db.insert(tableInfo.tableName, null, tableInfo.getSingleContentValues());
		db.close();
		return rowId;

	}

	/**
	 * Splits the list into chunks of Config.MAX_BATCH_INSERT_NUM and runs one SQL statement per
	 * chunk. For 1201 models that is 1201/500 = 2 chunks, plus 1 for the remainder, giving
	 * [0,500), [500,1000) and [1000,1201). An empty list runs nothing and returns 0. Returns the
	 * list size on success or -1 on any exception. Chunks executed before a failure stay written,
	 * because no transaction wraps the loop.
	 */
	@Override
	public synchronized <T> long batchInsert(List<T> aModles) {

		int dataCount = aModles.size();
		int updateCount = dataCount / Config.MAX_BATCH_INSERT_NUM;
		if (dataCount % Config.MAX_BATCH_INSERT_NUM != 0) {
			updateCount += 1; // 不能*时候要补齐（500的倍数不做处理）
		}

		SQLiteDatabase db = getWritableDatabase();
		try {
			for (int index = 0; index < updateCount; index++) {

				List<T> subList;
				// 最后一页不能多取
				if (index == updateCount - 1) {
					subList = aModles.subList(index * Config.MAX_BATCH_INSERT_NUM, aModles.size());
				} else {
					subList = aModles.subList(index * Config.MAX_BATCH_INSERT_NUM,
							(index + 1) * Config.MAX_BATCH_INSERT_NUM);
				}

				String sql = SQLProvider.batchInsertSql(subList);

				db.execSQL(sql);
			}
			long count = aModles.size();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes rows whose primary-key column equals the model's own key value, which is read from
	 * its ContentValues and passed as text through the ? argument. Returns the number of rows
	 * removed.
	 */
	@Override
	public synchronized int delete(Object aModle) {
		SQLiteDatabase db = getWritableDatabase();
		TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(aModle);
		int result = db.delete(tableInfo.tableName, tableInfo.pkName + "=?", new String[] { String.valueOf(tableInfo
				.getSingleContentValues().get(tableInfo.pkName)) });
		db.close();
		return result;
	}

	/**
	 * Looks up TableInfo for each model, so the list may mix classes, and sums the deleted row
	 * counts over all models.
	 */
	@Override
	public synchronized long batchDelete(List<Object> aModles) {
		long result = 0;
		SQLiteDatabase db = getWritableDatabase();
		for (Object modle : aModles) {
			TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(modle);
			result += db.delete(tableInfo.tableName, tableInfo.pkName + "=?", new String[] { String.valueOf(tableInfo
					.getSingleContentValues().get(tableInfo.pkName)) });
		}
		db.close();
		return result;
	}

	/**
	 * Writes every column of the model, the key included, into the rows that match its current key
	 * value, and returns the count of rows changed.
	 */
	@Override
	public synchronized int update(Object aModle) {
		SQLiteDatabase db = getWritableDatabase();
		TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(aModle);
		ContentValues values = tableInfo.getSingleContentValues();
		int result = db.update(tableInfo.tableName, values, tableInfo.pkName + "=?", new String[] { String
				.valueOf(values.get(tableInfo.pkName)) });
		db.close();
		return result;
	}

	/**
	 * Returns null instead of a list if filling objects from the cursor throws; the cursor and the
	 * database are closed either way.
	 */
	@Override
	public synchronized <T> List<T> find(Class<T> cls, String sql, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		HashMap<String, ColumnInfo> colunmMap = DBInfoProvider.getInstance().getTableInfo(cls).colunmMap;
		List<T> modles = null;
		Cursor cursor = db.rawQuery(sql, args);
		try {
			modles = DBUtils.getFillObjects(cls, colunmMap, cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return modles;
	}

	@Override
	public synchronized <T> List<T> find(Class<T> cls, boolean distinct, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
			CancellationSignal cancellationSignal) {
		SQLiteDatabase db = getReadableDatabase();
		TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(cls);
		String tableName = tableInfo.tableName;
		HashMap<String, ColumnInfo> colunmMap = tableInfo.colunmMap;
		List<T> modles = null;
		Cursor cursor = null;
		// The overload that takes distinct and a CancellationSignal exists only from API 16; below
		// that, the signal is dropped.
		if (Build.VERSION.SDK_INT >= 16) {
			cursor = db.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit,
					cancellationSignal);
		} else {
			cursor = db.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
		try {
			modles = DBUtils.getFillObjects(cls, colunmMap, cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return modles;
	}

	/**
	 * Reads the first column of the first row of the count query that SQLProvider builds for the
	 * class.
	 */
	@Override
	public synchronized long queryDataCount(Class<?> clazz) {
		String sql = SQLProvider.queryDataCount(clazz);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		return count;
	}

	@Override
	public synchronized void deleteOrderDatas(Class<?> clazz, long count, OrderBy orderBy) {
		String sql = SQLProvider.deleteOrderDatas(clazz, count, orderBy);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();

	}

}

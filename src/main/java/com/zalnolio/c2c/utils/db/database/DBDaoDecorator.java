/*
 * Wraps an IDBDao and forwards every interface call to it unchanged. It adds convenience finders
 * that turn simple inputs into a raw SQL query or a query-builder call on that same object.
 * checkCache combines queryDataCount and deleteOrderDatas to trim a table once it grows past its
 * configured maxCount. The single instance keeps whichever IDBDao was passed when it was first
 * created.
 */
package com.zalnolio.c2c.utils.db.database;

import android.os.CancellationSignal;

import com.zalnolio.c2c.utils.db.modle.ColumnInfo;
import com.zalnolio.c2c.utils.db.modle.OrderBy;
import com.zalnolio.c2c.utils.db.modle.TableInfo;
import com.zalnolio.c2c.utils.db.provider.DBInfoProvider;
import com.zalnolio.c2c.utils.db.provider.SQLProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class DBDaoDecorator implements IDBDao {

	private static volatile DBDaoDecorator instance;

	private IDBDao dao;

	private DBDaoDecorator(IDBDao dao) {
		this.dao = dao;
	}

	/**
	 * Only the dao given on the first call is kept; later arguments are ignored once the instance
	 * exists.
	 */
	public static DBDaoDecorator getInstence(IDBDao dao) {
		if (instance == null) {
			synchronized (DBDaoDecorator.class) {
				if (instance == null) {
					instance = new DBDaoDecorator(dao);
				}
			}
		}
		return instance;
	}

	@Override
	public long insert(Object aModle) {

		return dao.insert(aModle);
	}

	@Override
	public <T> long batchInsert(List<T> models) {

		return dao.batchInsert(models);
	}

	@Override
	public int delete(Object aModle) {

		return dao.delete(aModle);
	}

	@Override
	public int update(Object aModle) {

		return dao.update(aModle);
	}

	@Override
	public <T> List<T> find(Class<T> cls, boolean distinct, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {

		return dao.find(cls, distinct, columns, selection, selectionArgs, groupBy, having, orderBy, limit,
				cancellationSignal);
	}

	@Override
	public <T> List<T> find(Class<T> cls, String sql, String[] args) {

		return dao.find(cls, sql, args);
	}

	/**
	 * 查询数据数量
	 * 
	 * @param clazz
	 * @return
	 */
	public long queryDataCount(Class<?> clazz) {

		return dao.queryDataCount(clazz);
	}

	public long batchDelete(List<Object> models) {

		return dao.batchDelete(models);
	}

	public void deleteOrderDatas(Class<?> clazz, long nowCount, OrderBy orderBy) {

		dao.deleteOrderDatas(clazz, nowCount, orderBy);
	}

	/**
	 * Runs the SQL that SQLProvider builds from the model and returns the first mapped row, or
	 * null when no row matches or the query result is null.
	 */
	protected synchronized <T> T find(Object aModle) {
		String mFindPKSQL = SQLProvider.getFindObjectById(aModle);
		List<T> modles = find((Class<T>) aModle.getClass(), mFindPKSQL, null);
		return (modles != null && modles.size() > 0) ? modles.get(0) : null;
	}

	protected synchronized <T> List<T> findAll(Class<T> cls) {

		return find(cls, false, null, null, null, null, null, null, null, null);
	}

	protected synchronized <T> List<T> find(Class<T> cls, String selection, String[] selectionArgs, String orderBy,
			String limit) {
		return find(cls, false, null, selection, selectionArgs, null, null, orderBy, limit, null);
	}

	protected synchronized <T> List<T> find(Class<T> cls, OrderBy orderBy, int start, int end) {
		String sql = SQLProvider.getFindOrderAndLimitByPKSQL(cls, orderBy, start, end);
		return find(cls, sql, null);
	}

	/**
	 * Builds an AND-joined selection from only those keys found in the class's column map, using
	 * each entry's column name. Keys and arguments are appended in the same step, so they stay
	 * aligned. For {a="1", x="2"}, where only a maps to column col_a, the selection is "col_a=?"
	 * with args ["1"], and i trims the array to the arguments actually used.
	 */
	protected synchronized <T> List<T> find(Class<T> cls, HashMap<String, String> wheres) {

		HashMap<String, ColumnInfo> colunmMap = DBInfoProvider.getInstance().getTableInfo(cls).colunmMap;

		Set<String> keys = wheres.keySet();
		StringBuilder whereBuilder = new StringBuilder();
		int i = 0;
		String[] whereArgs = new String[keys.size()];
		for (String key : keys) {
			if (colunmMap.containsKey(key)) {
				whereBuilder.append((colunmMap.get(key)).columName).append("=? AND ");
				whereArgs[i++] = wheres.get(key);
			}
		}
		if (i != 0 && whereBuilder.length() > 0) { // 如果参数全部无效，则放回全部数据
			whereBuilder.setLength(whereBuilder.length() - " AND ".length());
		}

		return find(cls, false, null, whereBuilder.toString(), Arrays.copyOf(whereArgs, i), null, null, null, null,
				null);
	}

	/**
	 * Does nothing when the class has no TableInfo or its maxCount is 0 or less. Otherwise, when
	 * the current row count exceeds maxCount, passes that count and OrderBy.ASC to
	 * deleteOrderDatas.
	 */
	protected void checkCache(Class<?> clazz) {
		TableInfo ti = DBInfoProvider.getInstance().getTableInfo(clazz);
		if (ti != null && ti.maxCount > 0) {
			long nowCount = queryDataCount(clazz);
			if (nowCount > ti.maxCount) {
				deleteOrderDatas(clazz, nowCount, OrderBy.ASC);
			}
		}
	}
}

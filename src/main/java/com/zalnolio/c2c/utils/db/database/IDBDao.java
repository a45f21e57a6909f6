package com.zalnolio.c2c.utils.db.database;

import android.os.CancellationSignal;

import com.zalnolio.c2c.utils.db.modle.OrderBy;

import java.util.List;

/**
 * Stores and reads table beans.
 */
interface IDBDao {
	long insert(Object aModle);

	<T> long batchInsert(List<T> aModles);

	int delete(Object aModle);

	long batchDelete(List<Object> aModles);

	int update(Object aModle);

	<T> List<T> find(Class<T> cls, String sql, String[] args);

	<T> List<T> find(Class<T> cls, boolean distinct, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
			CancellationSignal cancellationSignal);

	long queryDataCount(Class<?> clazz);

	void deleteOrderDatas(Class<?> clazz, long count, OrderBy orderBy);
}

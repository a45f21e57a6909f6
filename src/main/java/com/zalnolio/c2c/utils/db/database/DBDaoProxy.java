/*
 * Gives callers one entry point to the database layer, always going through the DBDaoDecorator
 * singleton wrapped around the DBDao singleton. Write methods either run on the caller's thread or
 * are queued on this object's fixed thread pool, and return no result. Reads always run
 * synchronously and return their rows. Queued writes run later and on several pool threads, so a
 * read issued right after an async write may not see it, and two async writes may run in either
 * order, though DBDao still runs them one at a time.
 */
package com.zalnolio.c2c.utils.db.database;

import android.content.Context;

import com.zalnolio.c2c.utils.db.modle.OrderBy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBDaoProxy {

    /**
     * The pool holds three threads per available processor plus two, so 14 threads on a four-core
     * device.
     */
    private final static int count = Runtime.getRuntime().availableProcessors() * 3 + 2;

    /**
     * Created per DBDaoProxy instance, so separate proxies do not share threads.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(count);
    /**
     * Queries with OrderBy.DESC, passing page and pageSize as the start and end arguments, then
     * reverses the returned list in place so rows come back in the opposite order. A null result
     * is returned as is.
     */
    public <T> List<T> find(final Class cls, final int page, final int pageSize) {
        List list = find(cls, OrderBy.DESC, page, pageSize);
        if(list != null){
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * True when find(msg) maps at least one row for the SQL that SQLProvider.getFindObjectById
     * builds from msg.
     */
    public <T> boolean isExist(final T msg) {

        T t = find(msg);
        return t != null;
    }


    public void deleteDatabase(final Context context) {
        DBDao.getInstence().deleteDatabase(context);
    }


    /**
     * With async true the insert runs on the pool and its row id is dropped; with false it runs
     * before this method returns.
     */
    public void insert(final Object obj, boolean async) {
        if (async) {
            fixedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    DBDaoDecorator.getInstence(DBDao.getInstence()).insert(obj);
                }
            });
        } else {
            DBDaoDecorator.getInstence(DBDao.getInstence()).insert(obj);
        }
    }


    public <T> void batchInsert(final List<T> models, boolean async) {
        if (async) {
            fixedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    DBDaoDecorator.getInstence(DBDao.getInstence()).batchInsert(models);
                }
            });
        } else {
            DBDaoDecorator.getInstence(DBDao.getInstence()).batchInsert(models);
        }

    }


    public void delete(final Object obj, boolean async) {
        if (async) {
            fixedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    DBDaoDecorator.getInstence(DBDao.getInstence()).delete(obj);
                }
            });
        } else {
            DBDaoDecorator.getInstence(DBDao.getInstence()).delete(obj);
        }

    }


    public void batchDelete(final List<Object> models, boolean async) {
        if (async) {
            fixedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    DBDaoDecorator.getInstence(DBDao.getInstence()).batchDelete(models);
                }
            });
        } else {
            DBDaoDecorator.getInstence(DBDao.getInstence()).batchDelete(models);
        }
    }


    public void update(final Object obj, boolean async) {
        if (async) {
            fixedThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    DBDaoDecorator.getInstence(DBDao.getInstence()).update(obj);
                }
            });
        } else {
            DBDaoDecorator.getInstence( DBDao.getInstence()).update(obj);
        }
    }


    public <T> T find(final T obj) {

        return DBDaoDecorator.getInstence(DBDao.getInstence()).find(obj);
    }


    public  <T> List<T> findAll(final Class<T> cls) {
        return DBDaoDecorator. getInstence(DBDao.getInstence()).findAll(cls);
    }


    public  <T> List<T> find(final Class<T> cls, final String selection,
            final String[] selectionArgs, final String orderBy, final String limit) {
        return DBDaoDecorator.getInstence(DBDao.getInstence()).find(cls, selection, selectionArgs, orderBy, limit);
    }


    public  <T> List<T> find(final Class<T> cls, final OrderBy orderBy, final int start, final int end) {

        return DBDaoDecorator. getInstence(DBDao.getInstence()).find(cls, orderBy, start, end);
    }


    public   <T> List<T> find(final Class<T> cls , final HashMap<String, String> wheres) {

        return DBDaoDecorator.getInstence(DBDao.getInstence()).find(cls, wheres);
    }


    public long queryDataCount(Class<?> clazz) {
        return DBDaoDecorator.getInstence(DBDao.getInstence()).queryDataCount(clazz);
    }

    public void checkCache(Class<?> clazz) {
        DBDaoDecorator.getInstence( DBDao.getInstence()).checkCache(clazz);
    }
}

/*
 * A SQLiteOpenHelper for MY.db at schema version 2 that creates six tables, including the T_BINDER
 * table served by BindProvider. getInstance returns one shared helper, built under a lock, and
 * uses MyApplication's instance when it is given a null context. The constructor opens a writable
 * database at once, so onCreate or onUpgrade runs during the first getInstance call, and getDb
 * hands back that same handle. onUpgrade walks each version step after the old one; step 2 drops
 * and recreates T_BINDER, discarding its rows.
 */
package com.cymevex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymevex.app.framework.MyApplication;

/**
 * @ClassName: DBOpenHelper
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MY.db";

    /**
     * Raising this number runs onUpgrade for each step above the stored version; a new step needs
     * its own branch there.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Opened in the constructor and returned by getDb.
     */
    private SQLiteDatabase sqliteDb = null;

    /**
     * Read and written only inside the synchronized block in getInstance.
     */
    private static DBOpenHelper instance = null;

    private final String T_USERUNREAD = "create table T_USERUNREAD (ID varchar(32) PRIMARY KEY,"
            + "USER_ID varchar(10),"
            + "UN_READ_COUNT varchar(10),"
            + "FROM_ID varchar(10),"
            + "OTHER_TYPE varchar(10))";

    private final String T_USER = "create table T_USER (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "USER_NAME varchar(100), "
            + "USER_PWD varchar(100), "
            + "USER_PHONE varchar(50), "
            + "HEAD_URL varchar(500),  "
            + "USER_SEX integer,"
            + "USER_ID varchar(50), "
            + "USER_NUMBER varchar(50), "
            + "USER_THIRDPARTY_NUMBER varchar(50), "
            + "USER_SIGNATURE varchar(50))";

    /**
     * Only some of these columns are listed in BindProvider's projection map.
     */
    private final String T_BINDER = "create table T_BINDER (ID varchar(32) PRIMARY KEY,"
            + "BINDER_NAME varchar(100),"
            + "BINDER_PHONE varchar(20),"
            + "BINDER_ACCOUNT varchar(20),"
            + "BINDER_ID varchar(32),"
            + "BIND_STATUS varchar(10),"
            + "HEAD_PHOTO varchar(100),"
            + "CREATE_TIME varchar(30),"
            + "DEFAULT_BIND varchar(10), "
            + "BIND_REQUEST_FLAG varchar(10) , "// 绑定请求
            + "APPLY_ID varchar(10) , "// apply id
            + "CALLREMIND_STATUS varchar(10) , "// callremind or not
            + "LOVE_STAR varchar(10) , "// love star
            + "REMOTE_ITEMS varchar(2000) , "// items
            + "QUICK_CONTACTER_COUNT varchar(10), "// quick contacter count
            + "PUSH_STATUS varchar(10))";

    // product table
    private final String T_PRO = "create table T_PRO (ID varchar(32) PRIMARY KEY,"
            + "PRO_NAME varchar(100),"
            + "PRO_URL varchar(100),"
            + "UER_ID varchar(32),"
            + "PRO_PRICE varchar(100),"
            + "PRO_PROID varchar(100),"// 商品ID
            + "PRO_PROIMAGEURL varchar(100),"
            + "PRO_PROCOUNT varchar(100),"
            + "PRO_FAVORIT varchar(10))";

    private final String T_PHOTO_UPLOADER = "create table T_PHOTO_UPLOADER (ID varchar(32) PRIMARY KEY,"
            + "UER_ID varchar(32),"
            + "PHOTO_ID varchar(100), "
            + "UPLOADER_NAME varchar(100), "
            + "UPLOADER_HEAD varchar(100),"
            + "UPLOAD_TIME varchar(32))";

    private final String T_PHOTO_DETAIL = "create table T_PHOTO_DETAIL (ID varchar(32) PRIMARY KEY,"
            + "UER_ID varchar(32),"
            + "PHOTO_ID varchar(100) , "
            + "PHOTO_DETAIL_ID varchar(100), "
            + "PHOTO_URL varchar(100), "
            + "TIME varchar(32))";

    /**
     * Calling getWritableDatabase here creates or upgrades the file right away. A helper built
     * with this public constructor is separate from the one that getInstance returns.
     */
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // 第一次调用时创建DB
        sqliteDb = getWritableDatabase();

    }

    private static Object obj = new Object();

    /**
     * @Title: getInstance
     * @Description: 单例
     * @param context context为空时使用Application
     * @return DBOpenHelper
     */
    public synchronized static DBOpenHelper getInstance(Context context) {
        // The first call builds the helper; every later call returns it and ignores the context
        // argument.
        synchronized (obj) {
            if (null == instance) {
                instance = new DBOpenHelper(
                        (null == context) ? MyApplication.getInstance() : context);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when MY.db does not yet exist; existing installs get new tables only through
        // onUpgrade steps.
        createTable(db);
    }

    /**
     * 
     * @Description: 创建表
     * @param db
     */
    private void createTable(SQLiteDatabase db) {
        // 创建绑定表
        db.execSQL(T_BINDER);
        // 创建用户表
        db.execSQL(T_USER);
        // 创建未读未回复表
        db.execSQL(T_USERUNREAD);
        // 创建产品表
        db.execSQL(T_PRO);
        // 创建相册表
        db.execSQL(T_PHOTO_UPLOADER);
        db.execSQL(T_PHOTO_DETAIL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion表示数据库当前版本号,
        // newVersion表示数据库更新之后的版本号
        for (int i = (oldVersion + 1); i <= newVersion; i++) {
            // Example: upgrading from 1 to 2 runs the loop once with i equal to 2. A database
            // already at 2 never enters it.
            if (i == 2) {
                // Drops T_BINDER together with all its rows; the table is recreated empty just
                // below.
                String sql = "DROP TABLE T_BINDER";
                db.execSQL(sql);

                // Uses the same definition as the T_BINDER constant, so upgraded and new databases
                // share one schema.
                db.execSQL("create table T_BINDER (ID varchar(32) PRIMARY KEY,"
                        + "BINDER_NAME varchar(100),"
                        + "BINDER_PHONE varchar(20),"
                        + "BINDER_ACCOUNT varchar(20),"
                        + "BINDER_ID varchar(32),"
                        + "BIND_STATUS varchar(10),"
                        + "HEAD_PHOTO varchar(100),"
                        + "CREATE_TIME varchar(30),"
                        + "DEFAULT_BIND varchar(10), "
                        + "BIND_REQUEST_FLAG varchar(10) , "// 绑定请求
                        + "APPLY_ID varchar(10) , "// apply id
                        + "CALLREMIND_STATUS varchar(10) , "// callremind or not
                        + "LOVE_STAR varchar(10) , "// love star
                        + "REMOTE_ITEMS varchar(2000) , "// items
                        + "QUICK_CONTACTER_COUNT varchar(10), "// quick contacter count
                        + "PUSH_STATUS varchar(10))");

            }
        }

    }

    /**
     * Returns the handle opened by the constructor, not a fresh getWritableDatabase call.
     */
    public SQLiteDatabase getDb() {
        return sqliteDb;
    }

}

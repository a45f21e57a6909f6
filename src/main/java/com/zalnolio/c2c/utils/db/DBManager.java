package com.zalnolio.c2c.utils.db;

import android.content.Context;

import com.zalnolio.c2c.utils.db.database.DBDaoProxy;
import com.zalnolio.c2c.utils.db.provider.DBInfoProvider;

/**
 * Process-wide singleton. init must succeed before getDBProxy is called, or that call throws.
 */
public class DBManager {
	private static DBManager instance = null;
	private static boolean initialized = false;

	private Context Instance;
	private DBDaoProxy dbProxy = null;

	private DBManager() {

	}

	/**
	 * singleton.
	 * 
	 * @return the shared instance
	 */
	public static DBManager getInstance() {
		synchronized (DBManager.class) {
			if (instance == null) {
				instance = new DBManager();
			}
			return instance;
		}
	}

	/**
	 * init.
	 */
	public void init(Context context) {
		// The context is replaced on every call, even when the provider is already initialized or
		// its init fails.
		Instance = context;
		initDbInfo(context);
	}
	
	public Context getAppContext(){
		return Instance;
	}

	private static void initDbInfo(Context mContext) {
		// Once init succeeds, the provider is never initialized again. After a failure, a later
		// init call retries.
		if (!initialized && DBInfoProvider.getInstance().init(mContext)) {
			initialized = true;
		}
	}

	/**
	 * If you need to connect to a different database, before calling it, the
	 * settings for the relevant database.
	 * 
	 * @param DBConfig the database config class
	 */
	public void setDBConfig(Class DBConfig) {
		// Ignored before a successful init.
		if (initialized) {
			DBInfoProvider.getInstance().setDBConfig(DBConfig);
		}
	}

	public DBDaoProxy getDBProxy() {
		if (!initialized) {
			throw new RuntimeException("unInitialized!");
		}
		// Created on first use and reused after that.
		if (dbProxy == null) {
			dbProxy = new DBDaoProxy();
		}
		return dbProxy;
	}

}

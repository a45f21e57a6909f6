/*
 * Holds the row limit for each chunk that DBDao.batchInsert sends as one statement.
 */
package com.zalnolio.c2c.utils.db.contants;

public class Config {

	public final static int MAX_BATCH_INSERT_NUM = 500;
}

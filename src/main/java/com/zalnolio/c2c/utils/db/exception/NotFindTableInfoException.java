package com.zalnolio.c2c.utils.db.exception;

/**
 * A class was used as a table bean without being registered (DBManager.setDBConfig).
 */
public class NotFindTableInfoException extends RuntimeException {

    public NotFindTableInfoException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.zalnolio.c2c.utils.db.exception;

public class SqlStringErrorException extends RuntimeException {

    private static final long serialVersionUID = 8499873398759926628L;

    public SqlStringErrorException() {
        super();
    }

    public SqlStringErrorException(String message) {
        super(message);
    }
}

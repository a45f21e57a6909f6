/*
 * Column value kinds; UNKOWN means the kind is inferred from the field's Java type.
 */
package com.zalnolio.c2c.utils.db.modle;

public enum DataType {
    UNKOWN,
    INTEGER,
    LONG,
    STRING,
    BOOLEAN,
    SHORT,
    FLOAT,
    DOUBLE,
    ENUM;
}

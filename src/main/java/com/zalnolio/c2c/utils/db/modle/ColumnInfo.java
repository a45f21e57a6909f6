package com.zalnolio.c2c.utils.db.modle;

/**
 * One annotated field of a table bean and the column it is stored in.
 */
public class ColumnInfo {
    public String fieldName;
    public String columName;
    public DataType dbtype;
}

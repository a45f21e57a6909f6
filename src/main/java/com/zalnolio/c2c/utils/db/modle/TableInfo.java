package com.zalnolio.c2c.utils.db.modle;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A table bean's table: its name, primary key, columns (by field name) and the values of the
 * bean(s) last handed to DBInfoProvider.getTableInfo.
 */
public class TableInfo {
    public String clazzName;
    public String tableName;
    public String pkName;
    /** Rows kept at most (0: no limit); DBDaoDecorator.checkCache trims the oldest. */
    public long maxCount;
    /** Field name to column. */
    public HashMap<String, ColumnInfo> colunmMap = new HashMap<String, ColumnInfo>();
    /** Field name to column name, in declaration order. */
    public LinkedHashMap<String, String> fieldMap = new LinkedHashMap<String, String>();
    public List<ContentValues> contentValues = new ArrayList<ContentValues>();

    public ContentValues getSingleContentValues() {
        return contentValues.isEmpty() ? null : contentValues.get(0);
    }

    public ColumnInfo getColumnByColunmName(String columnName) {
        for (ColumnInfo column : colunmMap.values()) {
            if (column.columName.equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "TableInfo [" + clazzName + " -> " + tableName + ", pk=" + pkName + ", columns="
                + fieldMap + "]";
    }
}

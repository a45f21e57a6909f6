package com.zalnolio.c2c.utils.db.utils;

import com.zalnolio.c2c.utils.db.annotation.Column;
import com.zalnolio.c2c.utils.db.annotation.PrimaryKey;
import com.zalnolio.c2c.utils.db.annotation.Table;
import com.zalnolio.c2c.utils.db.modle.ColumnInfo;
import com.zalnolio.c2c.utils.db.modle.DataType;
import com.zalnolio.c2c.utils.db.modle.TableInfo;

import java.lang.reflect.Field;

/**
 * Reads a table bean's annotations: @Table names the table (else the class's simple name),
 * each @Column field is a column (named by the annotation, else the field), @PrimaryKey marks the
 * key.
 */
public class AnnoParseUtils {

    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    public static String getPrimaryKeyName(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getAnnotation(PrimaryKey.class) != null) {
                return getColumnName(field);
            }
        }
        return null;
    }

    public static void initColunmMap(TableInfo info, Class<?> clazz) {
        info.colunmMap.clear();
        info.fieldMap.clear();
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.fieldName = field.getName();
            columnInfo.columName = getColumnName(field);
            columnInfo.dbtype = column.type() == DataType.UNKOWN
                    ? DBUtils.getType(field.getType().getName()) : column.type();
            info.colunmMap.put(columnInfo.fieldName, columnInfo);
            info.fieldMap.put(columnInfo.fieldName, columnInfo.columName);
        }
    }

    private static String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.name().length() > 0) {
            return column.name();
        }
        PrimaryKey key = field.getAnnotation(PrimaryKey.class);
        if (key != null && key.name().length() > 0) {
            return key.name();
        }
        return field.getName();
    }
}

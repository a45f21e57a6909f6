package com.zalnolio.c2c.utils.db.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalnolio.c2c.utils.db.contants.ContantValue;
import com.zalnolio.c2c.utils.db.modle.ColumnInfo;
import com.zalnolio.c2c.utils.db.modle.DataType;
import com.zalnolio.c2c.utils.db.modle.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Converts between table beans and rows: field values to ContentValues, cursor rows to beans,
 * Java types to the ORM's DataType and its SQL column types. Booleans are stored as "true" or
 * "false", enums by name.
 */
public class DBUtils {

    public static void getContentValues(TableInfo tableInfo, Object obj) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        values.add(toContentValues(tableInfo, obj));
        tableInfo.contentValues = values;
    }

    public static <T> void getBatchContentValues(TableInfo tableInfo, List<T> objs) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (T obj : objs) {
            values.add(toContentValues(tableInfo, obj));
        }
        tableInfo.contentValues = values;
    }

    public static DataType getType(String typeName) {
        if ("int".equals(typeName) || Integer.class.getName().equals(typeName)) {
            return DataType.INTEGER;
        } else if ("long".equals(typeName) || Long.class.getName().equals(typeName)) {
            return DataType.LONG;
        } else if (String.class.getName().equals(typeName)) {
            return DataType.STRING;
        } else if ("boolean".equals(typeName) || Boolean.class.getName().equals(typeName)) {
            return DataType.BOOLEAN;
        } else if ("short".equals(typeName) || Short.class.getName().equals(typeName)) {
            return DataType.SHORT;
        } else if ("float".equals(typeName) || Float.class.getName().equals(typeName)) {
            return DataType.FLOAT;
        } else if ("double".equals(typeName) || Double.class.getName().equals(typeName)) {
            return DataType.DOUBLE;
        }
        try {
            if (Class.forName(typeName).isEnum()) {
                return DataType.ENUM;
            }
        } catch (ClassNotFoundException ignored) {
        }
        return DataType.UNKOWN;
    }

    public static String getSqlFeildType(DataType type) {
        switch (type) {
            case INTEGER:
            case LONG:
            case SHORT:
                return ContantValue.DBTYPE_FEILD_STR.INT;
            case FLOAT:
            case DOUBLE:
                return ContantValue.DBTYPE_FEILD_STR.FLOAT;
            case STRING:
            case BOOLEAN:
            case ENUM:
                return ContantValue.DBTYPE_FEILD_STR.VARCHAR;
            default:
                return ContantValue.DBTYPE_FEILD_STR.BLOB;
        }
    }

    public static <T> List<T> getFillObjects(Class<T> cls, HashMap<String, ColumnInfo> colunmMap,
            Cursor cursor) throws Exception {
        List<T> objects = new ArrayList<T>();
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        while (cursor.moveToNext()) {
            T obj = constructor.newInstance();
            for (ColumnInfo column : colunmMap.values()) {
                int index = cursor.getColumnIndex(column.columName);
                if (index >= 0 && !cursor.isNull(index)) {
                    Field field = cls.getDeclaredField(column.fieldName);
                    field.setAccessible(true);
                    field.set(obj, readValue(cursor, index, column.dbtype, field.getType()));
                }
            }
            objects.add(obj);
        }
        return objects;
    }

    private static ContentValues toContentValues(TableInfo tableInfo, Object obj) {
        ContentValues values = new ContentValues();
        try {
            for (ColumnInfo column : tableInfo.colunmMap.values()) {
                Field field = obj.getClass().getDeclaredField(column.fieldName);
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value == null) {
                    values.putNull(column.columName);
                } else if (value instanceof Integer || value instanceof Short) {
                    values.put(column.columName, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(column.columName, (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column.columName, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    values.put(column.columName, ((Boolean) value) ? ContantValue.BOOL.TRUE
                            : ContantValue.BOOL.FALSE);
                } else if (value instanceof Enum) {
                    values.put(column.columName, ((Enum<?>) value).name());
                } else if (value instanceof byte[]) {
                    values.put(column.columName, (byte[]) value);
                } else {
                    values.put(column.columName, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + obj.getClass().getName(), e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, DataType type, Class<?> fieldType) {
        switch (type) {
            case INTEGER:
                return cursor.getInt(index);
            case LONG:
                return cursor.getLong(index);
            case SHORT:
                return cursor.getShort(index);
            case FLOAT:
                return cursor.getFloat(index);
            case DOUBLE:
                return cursor.getDouble(index);
            case BOOLEAN:
                return ContantValue.BOOL.TRUE.equals(cursor.getString(index));
            case ENUM:
                return Enum.valueOf((Class<Enum>) fieldType, cursor.getString(index));
            case STRING:
                return cursor.getString(index);
            default:
                return cursor.getBlob(index);
        }
    }
}

/*
 * Builds SQL strings for the entity classes registered with DBInfoProvider: create table, select
 * all, select by key, count, ordered delete and multi-row insert. Most builders fetch the
 * TableInfo from the singleton, so the class must be registered or NotFindTableInfoException is
 * thrown. The ordered-limit query is the exception and reads the table and key names straight from
 * the annotations. Values are written inline into the text: text values go in single quotes and
 * any quote inside them is doubled.
 */
package com.zalnolio.c2c.utils.db.provider;

import android.content.ContentValues;
import android.util.Log;

import com.zalnolio.c2c.utils.db.annotation.Column;
import com.zalnolio.c2c.utils.db.annotation.PrimaryKey;
import com.zalnolio.c2c.utils.db.modle.ColumnInfo;
import com.zalnolio.c2c.utils.db.modle.DataType;
import com.zalnolio.c2c.utils.db.modle.OrderBy;
import com.zalnolio.c2c.utils.db.modle.TableInfo;
import com.zalnolio.c2c.utils.db.utils.AnnoParseUtils;
import com.zalnolio.c2c.utils.db.utils.DBUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SQLProvider {

    /**
     * 根据表名(类名)获得查询所有sql
     *
     * @param clazz
     * @return sql
     */
    public static String getFindAllSql(Class<?> clazz) {
        // 查找表的信息
        TableInfo table = DBInfoProvider.getInstance().getTableInfo(clazz);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(table.tableName);
        return sql.toString();
    }

    /**
     * 创建表的sql语句
     *
     * @param clazz
     * @return sql
     */
    public static String createTableSQL(Class<?> clazz) {
        // Only the table name comes from the registry; the columns come straight from the class's
        // @Column fields.
        TableInfo table = DBInfoProvider.getInstance().getTableInfo(clazz);
        String tableName = table.tableName;
        System.out.println("table name is:" + tableName);
        StringBuilder sql = new StringBuilder();
        sql.append("create table ");
        sql.append(tableName);
        sql.append(" (");

        // 检查使用注解的域
        Field[] fields = clazz.getDeclaredFields();
        String name;
        int length;
        DataType datatype;
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                name = column.name();
                length = column.length();
                datatype = column.type();
                // An empty annotation name falls back to the Java field name.
                if (name == null || "".equals(name)) {
                    name = field.getName();
                }

                sql.append(" ");
                sql.append(name);
                sql.append(" ");
                // UNKOWN means the annotation left the type open, so the type is derived from the
                // field's Java type name.
                if (datatype == DataType.UNKOWN) {
                    Class<?> type = field.getType();
                    datatype = DBUtils.getType(type.getName());
                }
                String dbType = DBUtils.getSqlFeildType(datatype);
                sql.append(dbType);
                System.out.println("dbType:" + dbType);
                // Any type other than int needs a size. With dbType varchar and length 20, a field
                // named title becomes " title varchar(20)". A zero length makes the whole method
                // return null.
                if (!"int".equals(dbType)) {
                    if (length == 0) return null;
                    System.out.println("length:" + length);
                    sql.append("(");
                    sql.append(length);
                    sql.append(")");
                }

                // 判断是否是主键.是的话添加
                PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                if (primaryKey != null) {
                    System.out.println("primaryKey");
                    sql.append(" primary key");
                }
                // 添加','
                sql.append(",");
            }
        }
        // 删除最后一个','
        sql.deleteCharAt(sql.length() - 1);
        // The trailing comma of the last column has just been removed, so the list closes as "( id
        // int primary key, title varchar(20));".
        sql.append(");");
        Log.d("song", "sql=====>>>" + sql.toString());
        return sql.toString();
    }

    /**
     * 根据主键获得查询排序sql
     */
    public static String getFindOrderAndLimitByPKSQL(Class<?> clazz, OrderBy orderBy, int limitStart, int limitEnd) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        // 获取表名
        String tableName = AnnoParseUtils.getTableName(clazz);
        sql.append(tableName);
        if (orderBy != null) {
            sql.append(" order by ");
            // 获取pk
            String keyName = AnnoParseUtils.getPrimaryKeyName(clazz);
            sql.append(keyName);
            // A null orderBy skips ordering; any value other than ASC sorts descending.
            if (orderBy == OrderBy.ASC) {
                sql.append(" asc");
            } else {
                sql.append(" desc");
            }
        }
        // Both numbers must be non-negative for a limit to be added. The pair is written as "limit
        // offset,count": ASC with 10 and 20 gives "select * from T order by id asc limit 10,20;",
        // and passing -1 drops the clause.
        if (limitStart >= 0 && limitEnd >= 0) {
            sql.append(" limit ");
            sql.append(limitStart);
            sql.append(",");
            sql.append(limitEnd);
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * 查找对象
     *
     * @param obj
     * @return
     */
    public static String getFindObjectById(Object obj) {
        TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(obj);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(tableInfo.tableName);
        sql.append(" where ");
        sql.append(tableInfo.pkName);
        sql.append(" = ");
        // The key value is read, under the primary-key column name, from the values gathered for
        // obj by the getTableInfo call above.
        Object pkValue = tableInfo.getSingleContentValues().get(tableInfo.pkName);
        // Null, numbers and booleans are written bare; anything else is quoted, so O'Neil becomes
        // 'O''Neil'.
        if (pkValue == null || pkValue instanceof Number || pkValue instanceof Boolean) {
            sql.append(pkValue);
        } else {
            sql.append("'");
            // 转义单引号,避免破坏sql语句
            sql.append(String.valueOf(pkValue).replace("'", "''"));
            sql.append("'");
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * 查询数据数量sql
     *
     * @param clazz
     * @return sql
     */
    public static String queryDataCount(Class<?> clazz) {
        TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(clazz);
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from ");
        String tableName = tableInfo.tableName;
        sql.append(tableName);

        return sql.toString();
    }

    /**
     * 通过order指定删除数据sql
     *
     * @param clazz
     * @param count
     * @param order
     * @return
     */
    public static String deleteOrderDatas(Class<?> clazz, long count, OrderBy order) {
        // Deletes through a key subquery: the first count keys in the chosen order are selected,
        // then every row holding one of those keys is removed.
        TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(clazz);
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(tableInfo.tableName);
        sql.append(" where ");
        sql.append(tableInfo.pkName);
        sql.append(" in (");
        sql.append("select ");
        sql.append(tableInfo.pkName);
        sql.append(" from ");
        sql.append(tableInfo.tableName);
        sql.append(" order by ");
        sql.append(tableInfo.pkName);
        // A null order behaves as ascending, so the smallest keys are removed first.
        if (order == null) {
            sql.append(" asc");
        } else {
            if (OrderBy.ASC == order) {
                sql.append(" asc");
            } else {
                sql.append(" desc");
            }
        }
        sql.append(" limit ");
        sql.append("0,");
        // A count of zero or less still deletes one row. Count 5 with DESC removes the five
        // largest keys.
        sql.append(count > 0 ? count : 1);
        sql.append(")");
        sql.append(";");
        return sql.toString();
    }

    public static <T> String batchInsertSql(List<T> objs) {
        // The list must be non-empty, because its first element's class picks the table.
        TableInfo tableInfo = DBInfoProvider.getInstance().getTableInfo(objs);
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ");
        sql.append(tableInfo.tableName);
        // Fixing the column order once keeps every row's values aligned with the header, whatever
        // order each ContentValues iterates in.
        ArrayList<String> columnOrder = new ArrayList<String>();
        sql.append("(");
        // fieldMap values are column names; the header and each row's value lookups both use them.
        for (String key : tableInfo.fieldMap.keySet()) {
            columnOrder.add(tableInfo.fieldMap.get(key));
            sql.append(tableInfo.fieldMap.get(key));
            sql.append(",");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        sql.append(" values ");
        List<ContentValues> contentValues = tableInfo.contentValues;

        for (ContentValues value : contentValues) {
            sql.append("(");
            for (String key : columnOrder) {
                ColumnInfo column = tableInfo.getColumnByColunmName(key);
                DataType dbtype = column.dbtype;
                /** 获取该列的类型 */
                String type = DBUtils.getSqlFeildType(dbtype);
                // Only varchar columns are quoted and escaped; other types are written in their
                // string form. For every type, a null or empty value becomes the word null.
                if ("varchar".equals(type)) {
                    if (value.get(key) == null || "".equals(value.get(key))) {
                        sql.append("null");
                    } else {
                        sql.append("'");
                        // 转义单引号,避免破坏sql语句
                        sql.append(String.valueOf(value.get(key)).replace("'", "''"));
                        sql.append("'");
                    }
                } else {
                    sql.append((value.get(key) == null || "".equals(value.get(key))) ? "null" : value.get(key));
                }
                sql.append(",");
            }
            // Drops the row's last comma. Each row closes with " ),", and the final comma is
            // removed after the loop, so two rows give "(1,'x' ),(2,null );".
            sql.deleteCharAt(sql.length() - 1);
            sql.append(" ),");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(";");
        Log.d("sql", "batchInsertSql==>>" + sql.toString());
        return sql.toString();
    }

}

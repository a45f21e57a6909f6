/*
 * Keeps one process-wide registry of entity classes and their table metadata, and collects a
 * create-table statement for each class. Callers must call init before setDBConfig, because init
 * builds the map that setDBConfig writes into. Each setDBConfig call adds one class and then
 * re-parses every registered class from its annotations. The class-based getTableInfo only looks
 * up the entry, while the object and list forms also pass the objects to DBUtils to gather their
 * values. The two public lists are shared state: init empties them and parsing appends to them
 * without duplicates.
 */
package com.zalnolio.c2c.utils.db.provider;

import android.content.Context;
import android.text.TextUtils;

import com.zalnolio.c2c.utils.db.exception.NotFindTableInfoException;
import com.zalnolio.c2c.utils.db.modle.DBInfo;
import com.zalnolio.c2c.utils.db.modle.TableInfo;
import com.zalnolio.c2c.utils.db.utils.AnnoParseUtils;
import com.zalnolio.c2c.utils.db.utils.DBUtils;
import com.zalnolio.c2c.utils.db.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBInfoProvider {


    /**
     * Created lazily in getInstance and shared by every caller in the process.
     */
    private static DBInfoProvider mInstance = null;

    private DBInfo dbinfo;

    /**
     * Create-table statements gathered while parsing, each distinct string kept once.
     */
    public List<String> tablesSql = new ArrayList<String>();

    public List<TableInfo> tablesInfo = new ArrayList<TableInfo>();

    private DBInfoProvider() {

    }

    /**
     * The class lock stops two threads from both building an instance, and the read after the
     * block returns whichever instance was stored.
     */
    public static DBInfoProvider getInstance() {
        synchronized (DBInfoProvider.class) {
            if (mInstance == null) {
                mInstance = new DBInfoProvider();
            }
        }
        return mInstance;
    }

    /**
     * Resets all state: both lists are emptied and a fresh, empty class map replaces the old one,
     * so earlier registrations are forgotten.
     */
    public boolean init(Context context) {
        tablesInfo.clear();
        tablesSql.clear();
        dbinfo = new DBInfo();
        dbinfo.tableInfos = new HashMap<String, TableInfo>();
        return true;
    }

    /**
     * 添加实体类的表信息
     *
     */
    public boolean setDBConfig(Class clazz) {
        // Entries are keyed by fully qualified class name, so registering the same class again
        // replaces its entry with a bare one that initTableInfo then fills again.
        TableInfo info = new TableInfo();
        info.clazzName = clazz.getName();
        dbinfo.tableInfos.put(info.clazzName, info);
        return initTableInfo();
    }

    public List<String> getTablesSql() {
        return tablesSql;
    }

    public List<TableInfo> getTablesInfo() {
        return tablesInfo;
    }

    public TableInfo getTableInfo(Object obj) {
        // The lookup uses the runtime class, so an instance of a subclass needs its own
        // registration.
        TableInfo tableInfo = dbinfo.tableInfos.get(obj.getClass().getName());
        if (tableInfo == null) {
            throw new NotFindTableInfoException("not find tables info,you must add a table bean in DBConfig.xml ");
        }
        // 查询该对象的表信息,查询出contentValues
        DBUtils.getContentValues(tableInfo, obj);
        return tableInfo;
    }

    public <T> TableInfo getTableInfo(List<T> objs) {
        // The first element picks the table, so the list must be non-empty and every element is
        // treated as that class.
        TableInfo tableInfo = dbinfo.tableInfos.get(objs.get(0).getClass().getName());
        if (tableInfo == null) {
            throw new NotFindTableInfoException("not find tables info,you must add a table bean in DBConfig.xml ");
        }
        DBUtils.getBatchContentValues(tableInfo, objs);
        return tableInfo;
    }

    public TableInfo getTableInfo(Class<?> clazz) {
        TableInfo tableInfo = dbinfo.tableInfos.get(clazz.getName());
        if (tableInfo == null) {
            throw new NotFindTableInfoException("not find tables info,you must add a table bean in DBConfig.xml ");
        }

        return tableInfo;
    }

    /**
     * Returns false only when no class is registered; otherwise it returns true, even if nothing
     * new was parsed.
     */
    private boolean initTableInfo() {
        boolean succ = true;
        if (dbinfo.tableInfos != null && dbinfo.tableInfos.size() > 0) {

            for (Map.Entry<String, TableInfo> entry : dbinfo.tableInfos.entrySet()) {
                TableInfo info = entry.getValue();
                if (!TextUtils.isEmpty(info.clazzName) && !TextUtils.isEmpty(info.clazzName)) {
                    // 通过反射获得class
                    Class<?> clazz = ReflectUtils.getClazzByName(info.clazzName);
                    // 解析注解获得表名字
                    String tableName = AnnoParseUtils.getTableName(clazz);
                    // tableName must be set before getCreateTableSql runs, because
                    // SQLProvider.createTableSQL reads it back from this same map entry.
                    info.tableName = tableName;
                    // 获得主键的名称
                    String keyName = AnnoParseUtils.getPrimaryKeyName(clazz);
                    info.pkName = keyName;
                    // 解析class中的使用注解的域获得column信息
                    AnnoParseUtils.initColunmMap(info, clazz);
                    // 添加创建该表的sql语句
                    getCreateTableSql(clazz);
                    // 生成的表添加到tablesInfo列表
                    if (!tablesInfo.contains(info)) tablesInfo.add(info);
                }

            }

        } else {
            succ = false;
        }

        return succ;
    }

    private void getCreateTableSql(Class<?> clazz) {
        if (clazz == null) {
            throw new NotFindTableInfoException("not find tables info,you must add a table bean in DBConfig.xml ");
        }
        if (tablesSql == null) {
            tablesSql = new ArrayList<String>();
        }
        String sql = SQLProvider.createTableSQL(clazz);
        if (!tablesSql.contains(sql)) tablesSql.add(sql);
    }

    public HashMap<String, TableInfo> getTables() {
        return dbinfo.tableInfos;
    }

    /**
     * Relies on HashMap.toString, which prints each class name next to its TableInfo's string
     * form.
     */
    public String showInfos() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("tables=");
        buffer.append(dbinfo.tableInfos);
        buffer.append("\n");
        return buffer.toString();
    }

}

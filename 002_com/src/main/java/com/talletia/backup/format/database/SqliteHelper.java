/*
 * Wraps one SQLiteDatabase that the constructor opens, or creates if absent, and that getDatabase
 * hands out. createTable builds and runs a CREATE TABLE IF NOT EXISTS statement from a list of
 * ColumnDef entries, on the database passed in, not on the field.
 */
package com.talletia.backup.format.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * 打开或创建数据库
 */

public class SqliteHelper {

    // 数据库引用
    SQLiteDatabase database;

    /***
     * 构造
     * 
     * @param name 数据库名称
     * @param factory
     */
    public SqliteHelper(String name, SQLiteDatabase.CursorFactory factory) {
        // The database opens immediately, so open failures propagate from the constructor, which
        // is where SettingsBackup.startSettingsRestore catches SQLiteCantOpenDatabaseException.
        database = SQLiteDatabase.openOrCreateDatabase(name, factory);
    }

    /***
     * 获得数据库
     * 
     * @return 数据库句柄
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * 建表
     * 
     * @param database
     * @param tableName
     * @param def
     */
    public void createTable(SQLiteDatabase database, String tableName, ArrayList def) {
        StringBuffer sql = new StringBuffer();
        int i;

        // Every table gets an autoincrement _id first; for name and value TEXT columns on "system"
        // the result is "CREATE TABLE IF NOT EXISTS system(_id INTEGER PRIMARY KEY AUTOINCREMENT,
        // name TEXT, value TEXT )".
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        for (i = 0; i < def.size(); i++) {
            ColumnDef col = (ColumnDef)def.get(i);
            sql.append(col.name).append(" ").append(col.type);
            if (i != def.size() - 1)
                sql.append(",");
            sql.append(" ");
        }

        sql.append(")");
        try {
            // Errors are only logged, so callers cannot tell from this method whether the table
            // was made; an existing table is left as it is.
            database.execSQL(sql.toString());
        } catch (Exception e) {
            Log.v("YMDB", e.toString());
        }
    }
}

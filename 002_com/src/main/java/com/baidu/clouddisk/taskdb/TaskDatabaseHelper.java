/*
 * Builds and migrates the SQLite schema behind the task store. The schema has an account table,
 * the taskinfo and subfiletaskinfo task tables, a taskresponse table, and two triggers that
 * cascade deletes from account to taskinfo and from taskinfo to taskresponse. On a fresh file,
 * onCreate writes the whole current schema in one pass. On an older file, onUpgrade walks one step
 * per version from the stored number up to DB_VERSION. Steps 3 and 4 catch their own errors, so a
 * failing statement is logged and the walk goes on to the next step.
 */
package com.baidu.clouddisk.taskdb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.baidu.upload.Logger;

/**
 * Creates the task database and upgrades it between versions.
 */
public class TaskDatabaseHelper extends SQLiteOpenHelper {
    /**
     * These numbers key the upgrade steps in upgradeToVersion, and DB_VERSION is the schema that
     * onCreate builds and that the framework compares with the version stored in the file.
     */
    private static final int VER_2 = 2;
    private static final int VER_3 = 3;
    private static final int VER_4 = 4;
    private static final int DB_VERSION = VER_4;

    /**
     * When the stored version of xclouddisk.db is below DB_VERSION, the framework calls onUpgrade
     * with both numbers. A file with no schema gets onCreate instead.
     */
    public TaskDatabaseHelper(Context context) {
        super(context, "xclouddisk.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("TaskDB", "onCreate " + db.getVersion());
        try {
            // The _id of an account row is the value that taskinfo.account_id refers to, and the
            // trigger below removes an account's tasks when its row is deleted.
            db.execSQL("CREATE TABLE account ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "account" + " TEXT);");

            // Readers that fetch by position choose their own column order:
            // TaskDbManager.fillTaskFromCursor expects one without account_id, so adding or moving
            // columns here does not by itself change what it reads.
            db.execSQL("CREATE TABLE taskinfo ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TaskInfoColumns.ACCOUNT_ID + " INTEGER,"
                    + TaskInfoColumns.TYPE + " INTEGER,"
                    + TaskInfoColumns.STATE + " INTEGER,"
                    + TaskInfoColumns.LOCAL_URL + " TEXT,"
                    + TaskInfoColumns.REMOTE_URL + " TEXT,"
                    + TaskInfoColumns.DATE + " TEXT,"
                    + TaskInfoColumns.SIZE + " INTEGER,"
                    + TaskInfoColumns.OFFSET_SIZE + " INTEGER,"
                    + TaskInfoColumns.EXTRA_INFO_NUM + " INTEGER,"
                    + TaskInfoColumns.DATA1 + " TEXT,"
                    + TaskInfoColumns.DATA2 + " TEXT,"
                    + TaskInfoColumns.DATA3 + " TEXT,"
                    + TaskInfoColumns.DATA4 + " TEXT"
                    + " );");

            // create table for upload response data.
            db.execSQL("CREATE TABLE taskresponse (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "task_id INTEGER,"
                    + "response TEXT );");

            // create trigger for delete taskresponse on cascade by taskinfo
            db.execSQL("CREATE TRIGGER response_clean_on_task_delete AFTER DELETE ON taskinfo BEGIN  "
                    + " DELETE FROM taskresponse  "
                    + " WHERE  "
                    + " task_id = old._id;"
                    + " END;");

            // create trigger for delete taskinfo on cascade by account
            db.execSQL("CREATE TRIGGER task_delete_on_account_delete AFTER DELETE ON account BEGIN  "
                    + " DELETE FROM taskinfo  "
                    + " WHERE  "
                    + " account_id = old._id;"
                    + " END;");

            // Holds one row per file or folder under a task, linked by task_id. Neither trigger
            // covers this table, so TaskDbManager deletes these rows itself.
            db.execSQL("CREATE TABLE subfiletaskinfo ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TaskInfoColumns.ACCOUNT_ID + " INTEGER,"
                    + TaskInfoColumns.TASK_ID + " INTEGER,"
                    + TaskInfoColumns.TYPE + " INTEGER,"
                    + TaskInfoColumns.STATE + " INTEGER,"
                    + TaskInfoColumns.LOCAL_URL + " TEXT,"
                    + TaskInfoColumns.REMOTE_URL + " TEXT,"
                    + TaskInfoColumns.IS_DIR + " INTEGER,"
                    + TaskInfoColumns.DATE + " TEXT,"
                    + TaskInfoColumns.SIZE + " INTEGER,"
                    + TaskInfoColumns.OFFSET_SIZE + " INTEGER,"
                    + TaskInfoColumns.EXTRA_INFO_NUM + " INTEGER,"
                    + TaskInfoColumns.DATA1 + " TEXT,"
                    + TaskInfoColumns.DATA2 + " TEXT,"
                    + TaskInfoColumns.DATA3 + " TEXT,"
                    + TaskInfoColumns.DATA4 + " TEXT"
                    + " );");
        } catch (SQLException ex) {
            // Statements after the failing one are skipped. Rethrowing rolls back the creation
            // transaction, so the database is not stamped with DB_VERSION and is built again on
            // the next open.
            Logger.e("TaskDB", ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * For example, ("taskinfo", "data1", "TEXT") gives "alter table taskinfo add [data1] TEXT";
     * the square brackets quote the column name for SQLite.
     */
    private String buildAlterTableSql(String table, String addedColumn, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("alter table ").append(table);
        sb.append(" add [").append(addedColumn).append("] ").append(type);
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("TaskDB", "upgrading database from version " + oldVersion + " to " + newVersion);
        upgradeVersionRange(db, oldVersion, newVersion);
    }

    // applies every upgrade step after oldVersion up to and including newVersion
    private void upgradeVersionRange(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a file at version 2 opened with DB_VERSION 4 runs step 3 and then step 4. A
        // file already at 3 runs only step 4, and equal versions run nothing.
        for (int version = (oldVersion + 1); version <= newVersion; version++) {
            upgradeToVersion(db, version);
        }
    }

    private void upgradeToVersion(SQLiteDatabase db, int newVersion) {
        // Cases are keyed by the target version. Any other number, such as 1, falls to default and
        // rebuilds the full schema through onCreate, whose SQLException propagates if a table
        // already exists.
        switch (newVersion) {
            case VER_4:
                upgradeToVersionFour(db);
                break;
            case VER_3:
                upgradeToVersionThree(db);
                break;
            case VER_2:
                upgradeToVersionTwo(db);
                break;
            default:
                onCreate(db);
                break;
        }
    }

    /**
     * Version 2 brought no schema change, so this step only logs.
     */
    private void upgradeToVersionTwo(SQLiteDatabase db) {
        Logger.debug("TaskDB", "upgradeToVerTwo");
    }

    private void upgradeToVersionThree(SQLiteDatabase db) {
        Logger.debug("TaskDB", "upgradeToVerThree");
        // Adds extra_info_num and data1 to data4 to taskinfo tables made before version 3. If one
        // ALTER fails, the ones after it are skipped and the error is only logged, so onUpgrade
        // still returns normally and the new version is stamped.
        try {
            db.execSQL(buildAlterTableSql(TaskInfoColumns.TASKINFO_TABLE,
                    TaskInfoColumns.EXTRA_INFO_NUM, "INTEGER"));
            db.execSQL(buildAlterTableSql(TaskInfoColumns.TASKINFO_TABLE,
                    TaskInfoColumns.DATA1, "TEXT"));
            db.execSQL(buildAlterTableSql(TaskInfoColumns.TASKINFO_TABLE,
                    TaskInfoColumns.DATA2, "TEXT"));
            db.execSQL(buildAlterTableSql(TaskInfoColumns.TASKINFO_TABLE,
                    TaskInfoColumns.DATA3, "TEXT"));
            db.execSQL(buildAlterTableSql(TaskInfoColumns.TASKINFO_TABLE,
                    TaskInfoColumns.DATA4, "TEXT"));
        } catch (Exception ex) {
            Logger.debug("TaskDB", "onUpgrade.newVersion.3:" + ex.toString());
        }
    }

    private void upgradeToVersionFour(SQLiteDatabase db) {
        Logger.debug("TaskDB", "upgradeToVerFour");

        try {
            // Gives files made before version 4 the subfiletaskinfo table with the same columns
            // onCreate uses. A schema change to this table has to be made in both places to keep
            // fresh and upgraded files alike.
            db.execSQL("CREATE TABLE subfiletaskinfo ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TaskInfoColumns.ACCOUNT_ID + " INTEGER,"
                    + TaskInfoColumns.TASK_ID + " INTEGER,"
                    + TaskInfoColumns.TYPE + " INTEGER,"
                    + TaskInfoColumns.STATE + " INTEGER,"
                    + TaskInfoColumns.LOCAL_URL + " TEXT,"
                    + TaskInfoColumns.REMOTE_URL + " TEXT,"
                    + TaskInfoColumns.IS_DIR + " INTEGER,"
                    + TaskInfoColumns.DATE + " TEXT,"
                    + TaskInfoColumns.SIZE + " INTEGER,"
                    + TaskInfoColumns.OFFSET_SIZE + " INTEGER,"
                    + TaskInfoColumns.EXTRA_INFO_NUM + " INTEGER,"
                    + TaskInfoColumns.DATA1 + " TEXT,"
                    + TaskInfoColumns.DATA2 + " TEXT,"
                    + TaskInfoColumns.DATA3 + " TEXT,"
                    + TaskInfoColumns.DATA4 + " TEXT"
                    + " );");
        } catch (Exception ex) {
            // A failure here, for instance when the table already exists, is logged and swallowed,
            // so the file is stamped as version 4 either way.
            Logger.debug("TaskDB", "onUpgrade.newVersion.4:" + ex.toString());
        }
    }
}

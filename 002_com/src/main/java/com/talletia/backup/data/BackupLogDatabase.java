/*
 * Stores backup log entries and cloud entries as rows in two tables of one SQLite file, both with
 * the same seven columns. The constructor opens or creates the database and both tables, and every
 * other method works on that one handle. If opening failed or no Context was given, the handle
 * stays null: inserts then return -1, queries return null and counts return 0. Callers call
 * close() when done. Log rows are read back as LogRecord objects, and deleteFirstLog removes the
 * row that the unordered query returns first.
 */
package com.talletia.backup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BackupLogDatabase {
    private final Context context;
    private SQLiteDatabase database;
    /**
     * Directory for the database file; openDatabase appends the file name to it.
     */
    public static final String DIR_PATH = "/data/data/com.talletia.backup.mmi/files/";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PROCESS_TYPE = "process_type";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_USER = "user";
    private static final String LOG_TABLE = "ZTEBackupLogTable";
    
    /**
     * The _id column autoincrements, so each insert gets a new id, and SQLite does not reuse the
     * id of a deleted row.
     */
    private static final String CREATE_LOG_TABLE_SQL = 
            "CREATE TABLE IF NOT EXISTS " + LOG_TABLE + " (" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_PROCESS_TYPE + " integer," + 
            COLUMN_FILE_NAME + " text," +
            COLUMN_USER + " text," +            
            COLUMN_TIME + " text," +
            COLUMN_POSITION + " integer," +
            COLUMN_REMARK + " text" +
            ");";
    public static int openCount = 0;

    private static final String CLOUD_TABLE = "ZTEBackupCloudInfoTable";
    /**
     * Has the same columns as the log table, so insertCloudRecord can fill it from a LogRecord the
     * same way.
     */
    private static final String CREATE_CLOUD_TABLE_SQL = 
            "CREATE TABLE IF NOT EXISTS " + CLOUD_TABLE + " (" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_PROCESS_TYPE + " integer," + 
            COLUMN_FILE_NAME + " text," +
            COLUMN_USER + " text," +            
            COLUMN_TIME + " text," +
            COLUMN_POSITION + " integer," +
            COLUMN_REMARK + " text" +
            ");";

    /**
     * Only a non-null context leads to openDatabase. With null, context and database both stay
     * null, and every other method takes its no-database path.
     */
    public BackupLogDatabase(Context context) {
        if (context != null
                && LOG_TABLE.length() != 0
                && CLOUD_TABLE.length() != 0) {
            this.context = context;
            // Opening is serialized on the class, so instances created on different threads don't
            // run the open and CREATE TABLE statements at the same time.
            synchronized (BackupLogDatabase.class) {
                openDatabase();
            }
        } else {
            this.context = null;
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails or no database
     * is open.
     */
    public long insertLogRecord(LogRecord logrecord) {
        // A null field, such as the user left null by the five-argument LogRecord constructor, is
        // stored as SQL NULL.
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(COLUMN_PROCESS_TYPE, Integer.valueOf(logrecord
                .getProcessType()));
        contentvalues.put(COLUMN_FILE_NAME, logrecord.getFileName());
        contentvalues.put(COLUMN_TIME, logrecord.getTime());
        contentvalues.put(COLUMN_POSITION, Integer.valueOf(logrecord.getPosition()));
        contentvalues.put(COLUMN_REMARK, logrecord.getRemark());
        contentvalues.put(COLUMN_USER, logrecord.getUser());
        if (database == null)
            return -1;
        return database.insert(LOG_TABLE, null, contentvalues);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Any failure, including a failing CREATE TABLE, is only
     * printed. database keeps whatever value it had reached, so a handle can be open even if a
     * table statement failed.
     */
    void openDatabase() {
        try {
            database = context.openOrCreateDatabase(DIR_PATH
                    + "ZTEBackupLog.db", 0, null);
            database.execSQL(CREATE_LOG_TABLE_SQL);
            database.execSQL(CREATE_CLOUD_TABLE_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same column mapping as insertLogRecord but writes to the cloud table. Returns the
     * new row id, or -1 on failure or when no database is open.
     */
    public long insertCloudRecord(LogRecord record) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(COLUMN_PROCESS_TYPE, Integer.valueOf(record.getProcessType()));
        contentvalues.put(COLUMN_FILE_NAME, record.getFileName());
        contentvalues.put(COLUMN_TIME, record.getTime());
        contentvalues.put(COLUMN_POSITION, Integer.valueOf(record.getPosition()));
        contentvalues.put(COLUMN_REMARK, record.getRemark());
        contentvalues.put(COLUMN_USER, record.getUser());
        if (database == null)
            return -1;
        return database.insert(CLOUD_TABLE, null, contentvalues);
    }

    /**
     * Each BackupLogManager operation calls this right after its single insert, query or drop.
     */
    public void close() {
        if (database != null)
            database.close();
    }

    /**
     * Selects every column of every log row with no WHERE or ORDER BY; the caller owns the
     * returned cursor and must close it.
     */
    public Cursor queryLogs() {
        Cursor cursor;
        if (database != null) {
            cursor = database.query(LOG_TABLE, new String[] { COLUMN_ID,
                    COLUMN_PROCESS_TYPE, COLUMN_FILE_NAME, COLUMN_TIME,
                    COLUMN_POSITION, COLUMN_REMARK, COLUMN_USER }, null, null, null, null,
                    null);
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Reads the _id of the first row from queryLogs and deletes that row. For example, with rows
     * 4, 7 and 9 in query order, row 4 is removed and true is returned. An empty table closes the
     * cursor and returns false.
     */
    public boolean deleteFirstLog() {
        boolean flag = false;
        if (database != null) {
            Cursor cursor = queryLogs();
            int id = 0;
            int columnIndex;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    columnIndex = cursor.getColumnIndex(COLUMN_ID);
                    // If the column is missing, id stays 0; autoincrement ids start at 1, so the
                    // delete then matches nothing and false is returned.
                    if (columnIndex >= 0)
                        id = cursor.getInt(columnIndex);
                } else {
                    cursor.close();
                    return flag;
                }
                cursor.close();
            }
            if (database.delete(LOG_TABLE, (new StringBuilder()).append(
                    COLUMN_ID).append("=").append(id).toString(), null) > 0)
                flag = true;
        }
        return flag;
    }

    /**
     * Counts rows by running the full log query; returns 0 when no database is open.
     */
    public int count() {
        int count = 0;
        Cursor cursor = queryLogs();
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the time column of the first row the query yields, with no ordering applied. An
     * empty table or a missing column gives an empty string, and so does any exception, including
     * one raised when no database is open.
     */
    public String getLastCloudTime() {
        Cursor cursor;
        String time;
        cursor = null;
        time = null;
        try {       
            cursor = database.query(CLOUD_TABLE, new String[] {
                COLUMN_TIME }, null, null, null, null, null);
            // Returning from inside try still runs the finally block, which closes nothing here
            // because cursor is null.
            if (cursor == null) {
                return null;
            }
            String cloudTime = "";
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(COLUMN_TIME);
                if (index >= 0) {
                    time = cursor.getString(index);
                    cloudTime = time;
                }
            }
            return cloudTime;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds one LogRecord per row, in query order. Returns null rather than an empty list when no
     * database is open, and an empty list when the table has no rows. A column missing from the
     * cursor leaves that field at 0 or null.
     */
    public List getLogRecords() {
        List list = null;
        List loglist = new ArrayList();
        Cursor cursor = queryLogs();
        if(cursor != null) {
            for(boolean flag = cursor.moveToFirst();flag;flag = cursor.moveToNext()) {
                int type = 0; 
                int position = 0;
                int index = cursor.getColumnIndex(COLUMN_PROCESS_TYPE);
                if(index >= 0) {
                    type = cursor.getInt(index);
                }
                String filename = null;
                index = cursor.getColumnIndex(COLUMN_FILE_NAME);
                if(index >= 0) {
                    filename = cursor.getString(index);
                }
                String time = null;
                index = cursor.getColumnIndex(COLUMN_TIME);
                if(index >= 0) {
                    time = cursor.getString(index);
                }
                index = cursor.getColumnIndex(COLUMN_POSITION);
                if(index >= 0) {
                    position = cursor.getInt(index);
                }
                String remark = null;
                index = cursor.getColumnIndex(COLUMN_REMARK);
                if(index >= 0) {
                    remark = cursor.getString(index);
                }   
                String user = null;
                index = cursor.getColumnIndex(COLUMN_USER);
                if(index >= 0) {
                    user = cursor.getString(index);
                }   

                // Arguments go in the order type, file name, position, time, remark, user,
                // matching the six-argument LogRecord constructor.
                LogRecord record = new LogRecord(type, filename, position, time, remark, user);
                loglist.add(record);
            }
            cursor.close();
            list = loglist;
        }
        return list;
    }

    /**
     * Drops the table itself rather than deleting its rows; it exists again only after a later
     * instance runs openDatabase.
     */
    public void dropLogTable() {
        if (database != null)
            database.execSQL("DROP TABLE " + LOG_TABLE);
    }

    /**
     * Works like dropLogTable but on the cloud table; the next constructor recreates it empty.
     */
    public void dropCloudTable() {
        if (database != null)
            database.execSQL("DROP TABLE " + CLOUD_TABLE);
    }
}

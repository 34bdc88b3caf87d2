/*
 * Keeps backup operation records in a private SQLite file in the app's files directory. The file
 * holds two tables with identical columns, the log table and the cloud info table. The constructor
 * opens the file and creates both tables if absent, and every later method works on the db field
 * until close(). Inserts copy a LogEntry into ContentValues, and reads of the log table go through
 * getAllEntries, which getLogEntry, getLogEntryCount and removeEntryByKey build on. The drop
 * methods remove a whole table, and since only the constructor creates tables, a dropped table
 * stays missing until a new adapter is built.
 */
package com.talletia.backup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BackupLogAdapter {
    private SQLiteDatabase db;
    private final Context context;
    public static final String KEY_ID = "_id";// int
    public static final String PROCESS_TYPE = "process_type";// int
    public static final String FILE_NAME = "file_name";// String
    public static final String TIME = "time";// String
    public static final String PROCESS_POSITION = "position";// int
    public static final String REMARK = "remark";// String
    public static final String USER = "user";// String
    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a column added here only
     * appears in newly created database files.
     */
    private static final String DATABASE_CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS ZTEBackupLogTable"
            + " (" + KEY_ID + " integer primary key autoincrement, " + PROCESS_TYPE + " integer,"
            + FILE_NAME + " text," + USER + " text," + TIME + " text," + PROCESS_POSITION
            + " integer," + REMARK + " text);";

    private static final String DATABASE_CREATE_CLOUDINFO_TABLE = "CREATE TABLE IF NOT EXISTS ZTEBackupCloudInfoTable"
            + " ("
            + KEY_ID
            + " integer primary key autoincrement, "
            + PROCESS_TYPE
            + " integer,"
            + FILE_NAME
            + " text," + USER + " text," + TIME + " text," + PROCESS_POSITION + " integer,"
            + REMARK + " text);";

    private static final String DATABASE_TABLE_LOG = "ZTEBackupLogTable";
    private static final String DATABASE_TABLE_CLOUD_INFO = "ZTEBackupCloudInfoTable";

    public static int index = 0;
    public static final String LOG_PATH = "/data/data/com.talletia.backup.mmi/files/";

    public BackupLogAdapter(Context _context) {
        // Both table names are non-empty constants, so only a null context takes this branch,
        // which leaves db null.
        if (_context == null || DATABASE_TABLE_LOG.length() == 0
                || DATABASE_TABLE_CLOUD_INFO.length() == 0) {
            context = null;
            return;
        }
        context = _context;
        // Locks on the class so that adapters built on different threads do not open and create
        // the tables at the same time.
        synchronized (BackupLogAdapter.class) {
            openOrCreateDatabase();
        }
    }

    void openOrCreateDatabase() {
        try {
            // If opening or either CREATE fails, the exception is printed and db may be null or
            // lack a table.
            db = context.openOrCreateDatabase(context.getFileStreamPath("ZTEBackupLog.db").getPath(), Context.MODE_PRIVATE,
                    null);

            // create table ZTEBackupLogTable if not exists
            db.execSQL(DATABASE_CREATE_LOG_TABLE);

            // create table ZTEBackupCloudInfoTable if not exists
            db.execSQL(DATABASE_CREATE_CLOUDINFO_TABLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After close the field still holds the closed handle, so this adapter should not be used
     * afterwards.
     */
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public long insertEntry(LogEntry in_LogEntry) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PROCESS_TYPE, in_LogEntry.getProcess_type());
        initialValues.put(FILE_NAME, in_LogEntry.getFilename());
        initialValues.put(TIME, in_LogEntry.getTime());
        initialValues.put(PROCESS_POSITION, in_LogEntry.getPosition());
        initialValues.put(REMARK, in_LogEntry.getDetail());
        initialValues.put(USER, in_LogEntry.getUsername());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(DATABASE_TABLE_LOG, null, initialValues);
    }

    public long insertCloudInfoEntry(LogEntry in_LogEntry) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PROCESS_TYPE, in_LogEntry.getProcess_type());
        initialValues.put(FILE_NAME, in_LogEntry.getFilename());
        initialValues.put(TIME, in_LogEntry.getTime());
        initialValues.put(PROCESS_POSITION, in_LogEntry.getPosition());
        initialValues.put(REMARK, in_LogEntry.getDetail());
        initialValues.put(USER, in_LogEntry.getUsername());

        return db.insert(DATABASE_TABLE_CLOUD_INFO, null, initialValues);
    }

    public Cursor getAllEntries() {
        if (db == null) {
            return null;
        }
        // The projection includes USER, so rows read through this cursor carry the user name.
        return db.query(DATABASE_TABLE_LOG, new String[] {
                KEY_ID, PROCESS_TYPE, FILE_NAME, TIME, PROCESS_POSITION, REMARK, USER
        }, null, null, null, null, null);
    }

    /**
     * Deletes the first row the unordered query returns and reports whether a row was removed. An
     * empty table returns false without deleting. If the _id column were not found, the key would
     * stay 0, which no autoincrement row holds, so nothing would be removed and the result would
     * be false.
     */
    public boolean removeEntryByKey() {
        boolean isSuccess = false;

        int wantDeleteKey = 0;

        if (db != null) {

            Cursor mCursor = getAllEntries();
            if (null != mCursor) {
                boolean result = mCursor.moveToFirst();

                if (!result) {
                    if (null != mCursor) {
                        mCursor.close();
                        mCursor = null;
                    }
                    return isSuccess;
                }

                int nIndex = mCursor.getColumnIndex(KEY_ID);
                if (nIndex >= 0) {
                    wantDeleteKey = mCursor.getInt(nIndex);
                }

                if (null != mCursor) {
                    mCursor.close();
                    mCursor = null;
                }
            }

            // The key is an int, so it is concatenated into the where clause instead of being
            // bound as an argument.
            int num = db.delete(DATABASE_TABLE_LOG, KEY_ID + "=" + wantDeleteKey, null);

            if (0 < num) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    public int getLogEntryCount() {


        Cursor mCursor = null;
        int ret = 0;

        mCursor = getAllEntries();
        if (null != mCursor) {
            // getCount gives the number of rows. When db is null, getAllEntries returns null and
            // the result stays 0.
            ret = mCursor.getCount();
            mCursor.close();
            mCursor = null;
        }

        return ret;
    }

    /**
     * Returns the TIME of the first cloud info row only. It returns "" for an empty table or after
     * a caught exception, including when db is null, and null when the query gives no cursor.
     */
    public String getCloudInfoTime() {
        Cursor mCursor = null;
        String time_text = "";
        try {
            mCursor = db.query(DATABASE_TABLE_CLOUD_INFO, new String[] {
                TIME
            }, null, null, null, null, null);

            if (mCursor == null) {
                return null;
            }

            if (mCursor.moveToFirst()) {
                int nIndex = mCursor.getColumnIndex(TIME);
                if (nIndex >= 0) {
                    time_text = mCursor.getString(nIndex);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mCursor) {
                mCursor.close();
                mCursor = null;
            }
        }

        return time_text;
    }

    /**
     * Returns null when db is null and an empty list when the table is empty. user is null only
     * when the stored row has no user name.
     */
    public List<LogEntry> getLogEntry() {
        List<LogEntry> logEntryList = new ArrayList<LogEntry>();
        Cursor mCursor = getAllEntries();
        if (mCursor == null) {
            return null;
        }

        boolean result = mCursor.moveToFirst();

        // A column missing from the cursor leaves its value at 0 or null for that entry.
        while (result) {
            int process_type = 0;
            String name = null;
            String time = null;
            int positon = 0;
            String remark = null;
            String user = null;

            int nIndex = mCursor.getColumnIndex(PROCESS_TYPE);
            if (nIndex >= 0) {
                process_type = mCursor.getInt(nIndex);
            }

            nIndex = mCursor.getColumnIndex(FILE_NAME);
            if (nIndex >= 0) {
                name = mCursor.getString(nIndex);
            }
            nIndex = mCursor.getColumnIndex(TIME);
            if (nIndex >= 0) {
                time = mCursor.getString(nIndex);
            }

            nIndex = mCursor.getColumnIndex(PROCESS_POSITION);
            if (nIndex >= 0) {
                positon = mCursor.getInt(nIndex);
            }

            nIndex = mCursor.getColumnIndex(REMARK);
            if (nIndex >= 0) {
                remark = mCursor.getString(nIndex);
            }

            nIndex = mCursor.getColumnIndex(USER);
            if (nIndex >= 0) {
                user = mCursor.getString(nIndex);
            }

            // The constructor takes position before time, unlike the column order of the table.
            LogEntry logEntry = new LogEntry(process_type, name, positon, time, remark, user);

            logEntryList.add(logEntry);

            result = mCursor.moveToNext();
        }

        if (null != mCursor) {
            mCursor.close();
            mCursor = null;
        }
        return logEntryList;

    }

    public void deleteDBLog() {
        // The statement has no IF EXISTS, so running it again before a new adapter recreates the
        // table throws an SQLException.
        db.execSQL("DROP TABLE ZTEBackupLogTable");
    }

    public void deleteCloudInfo() {
        // Same as deleteDBLog but for the cloud info table, which getCloudInfoTime and
        // insertCloudInfoEntry need to be present.
        db.execSQL("DROP TABLE ZTEBackupCloudInfoTable");
    }

}

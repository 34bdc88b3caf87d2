/*
 * Defines the SQLite schema for a database file holding accounts, transfer tasks and per-task
 * response rows, and keeps one shared handler for it. getInstance(Context) must be called first:
 * it builds the handler with a DatabaseHelper and opens it. Until then the no-argument getInstance
 * throws, and destroy closes the handler and clears it so the next getInstance(Context) opens it
 * again. DatabaseHelper creates the three tables and two delete triggers on a fresh database, and
 * on upgrade steps through each version after the old one up to the new one. The triggers cascade:
 * deleting an account deletes its taskinfo rows, and that in turn deletes their response rows.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.xcloud.cloudstorage.base.PCSLog;

import java.io.IOException;

public class FileTaskDBHandler extends AbstractFileDBHandler {
    private final static String TAG = "FileTaskDBHandler";
    private static final String BAIDU_NETDISK_DATABASE_NAME = "xclouddisk.db";
    private static final String COLUMN_TYPE_INTEGER = "INTEGER";
    private static final String COLUMN_TYPE_TEXT = "TEXT";
    
    /**
     * Runs after every taskinfo delete and removes the taskresponse rows whose task_id equals the
     * deleted _id, so callers that delete tasks never clean up responses themselves.
     */
    protected static final String TRIGGER_TASK_DELETE = "CREATE TRIGGER response_clean_on_task_delete " +
        "AFTER DELETE ON taskinfo " +
        "BEGIN " +
        "  DELETE FROM " + FileTaskResponseInfo.TABLE_NAME + " " +
        "  WHERE " +
        "  " + FileTaskResponseInfo.TASK_ID + " = old._id; " +
        "END;";

    /**
     * Deleting an account removes its tasks by account_id, and each of those deletes fires the
     * taskinfo trigger above, so responses go too.
     */
    protected static final String TRIGGER_ACCOUNT_DELETE = "CREATE TRIGGER task_delete_on_account_delete " +
        "AFTER DELETE ON account " +
        "BEGIN " +
        "  DELETE FROM taskinfo " +
        "  WHERE " +
        "  account_id = old._id; " +
        "END;";

    protected static final String TABLE_ACCOUNT = "CREATE TABLE account (" +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        "account TEXT" +
        ");";

    /**
     * A fresh database gets this full version-3 layout at once, while an upgraded one gets the
     * last five columns appended by upgradeToVerThree. A new column therefore has to be added both
     * here and in a new upgrade step.
     */
    protected static final String TABLE_TASK_INFO = "CREATE TABLE taskinfo (" +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        "account_id INTEGER," +
        "type INTEGER," +
        "state INTEGER," +
        "local_url TEXT," +
        "remote_url TEXT," +
        "date TEXT," +
        "size INTEGER," +// file_size
        "offset_size INTEGER," +

        "extra_info_num INTEGER," +
        "data1 TEXT," +
        "data2 TEXT," +
        "data3 TEXT," +
        "data4 TEXT" +
        " );";

    protected static final String TABLE_TASK_REPONSE = "CREATE TABLE "+ FileTaskResponseInfo.TABLE_NAME + " (" +
        FileTaskResponseInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        FileTaskResponseInfo.TASK_ID + " INTEGER," +
        FileTaskResponseInfo.RESPONSE + " TEXT " +
        ");";

    /**
     * Raising this makes onUpgrade call updateVersion once for each number above the stored
     * version, so each new number needs its own case there.
     */
    protected final static int DATABASE_VERSION = 3;

    /**
     * Set only by getInstance(Context) and cleared only by destroy; the no-argument getInstance
     * depends on it.
     */
    private static FileTaskDBHandler _INSTANCE = null;


    /**
     * Constructor
     *
     * @param context
     *            to use to open or create the database
     */
    FileTaskDBHandler(Context context) {
        super(context);
        mDatabaseHelper = new DatabaseHelper(context);
    }


    /**
     * Get the same object
     *
     * @return the singleton FileTaskDBHandler
     */
    static synchronized FileTaskDBHandler getInstance() {
        // Throws unless getInstance(Context) has built the handler since the last destroy.
        if(_INSTANCE == null) {
            throw new IllegalArgumentException("FileTaskDBHandler not ");
        }

        return _INSTANCE;
    }


    /**
     * Get singleton object
     *
     * @param context
     *            to use to open or create the database
     * @return the singleton FileTaskDBHandler
     */
    public static synchronized FileTaskDBHandler getInstance(Context context)
        throws IOException{
        // The context is used only when the handler is created; once it exists, later calls return
        // it and ignore the context, even a null one.
        if(_INSTANCE == null) {
    		if(context == null){
    			throw new IOException("context is null");
    		}
            _INSTANCE = new FileTaskDBHandler(context);
            _INSTANCE.open();
        }

        return _INSTANCE;
    }


    public void destroy() {
        super.close();
        _INSTANCE = null;
    }


    public static class DatabaseHelper extends SQLiteOpenHelper{

        public DatabaseHelper(Context context) {
            super(context, BAIDU_NETDISK_DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Builds an ALTER statement with the column name in brackets, e.g. ("taskinfo", "data1",
         * "TEXT") gives "alter table taskinfo add [data1] TEXT".
         */
        private String sqlColumnADD(String tablename, String newColumnName, String columnSchame) {
            String alterTableSql = "alter table " +
                                   tablename +
                                   " add [" +
                                   newColumnName +
                                   "] " +
                                   columnSchame;
            return alterTableSql;
        }
        
        private void updateVersion(SQLiteDatabase db, int verId) {
            // A version number with no case falls to onCreate, which tries to create all tables
            // and triggers again.
            switch(verId) {
                case 2:
                    upgradeToVerTwo(db);
                    break;
                case 3:
                    upgradeToVerThree(db);
                    break;
                default:
                    onCreate(db);
                    break;
            }
        }

        private void upgradeToVerThree(SQLiteDatabase db) {
            PCSLog.i(TAG, "upgradeToVerThree");
            // The five ALTERs run in order. The first failure skips the rest, and the exception is
            // only logged, so onUpgrade returns normally and the new version is still recorded.
            try{
                db.execSQL(sqlColumnADD("taskinfo", "extra_info_num",
                                        COLUMN_TYPE_INTEGER));
                db.execSQL(sqlColumnADD("taskinfo", "data1",
                                        COLUMN_TYPE_TEXT));
                db.execSQL(sqlColumnADD("taskinfo", "data2",
                                        COLUMN_TYPE_TEXT));
                db.execSQL(sqlColumnADD("taskinfo", "data3",
                                        COLUMN_TYPE_TEXT));
                db.execSQL(sqlColumnADD("taskinfo", "data4",
                                        COLUMN_TYPE_TEXT));
            } catch(Exception e){
                PCSLog.i(TAG, "abort upgradeToVerThres faild:"+e.toString());
            }
        }
        
        /**
         * Version 2 makes no schema change and only logs.
         */
        private void upgradeToVerTwo(SQLiteDatabase db) {
            PCSLog.i(TAG, "upgradeToVerTwo");
        }
        
        private void upgradeVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Starts one above the stored version, e.g. old 1 and new 3 run step 2 and then step
            // 3.
            int nNewVer = oldVersion + 1;
            for(;nNewVer <= newVersion; nNewVer++) {
                updateVersion(db, nNewVer);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            PCSLog.i(TAG, "onCreate " + db.getVersion());

            // Any SQL error is logged and swallowed, so the statements after a failing one are
            // skipped and no exception reaches the caller.
            try {
                db.execSQL(TABLE_ACCOUNT);
                db.execSQL(TABLE_TASK_INFO);
                db.execSQL(TABLE_TASK_REPONSE);
                db.execSQL(TRIGGER_TASK_DELETE);
                db.execSQL(TRIGGER_ACCOUNT_DELETE);
            } catch (SQLException e) {
                PCSLog.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            PCSLog.i(TAG, "upgrading database from version " + oldVersion + " to "
                    + newVersion);

            upgradeVersion(db, oldVersion, newVersion);
        }
    }
}

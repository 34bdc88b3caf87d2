/*
 * Process-wide handler for the transfer-task database, built on a TaskDatabaseHelper and opened
 * eagerly on the first getInstance call. The SQL constants define the account, taskinfo,
 * taskresponse and subfiletaskinfo tables and two triggers: deleting a taskinfo row deletes its
 * taskresponse rows, and deleting an account row deletes that account's taskinfo rows. release
 * closes the connection and drops the instance, so the next getInstance builds a new one.
 */
package com.baidu.clouddisk.taskdb;

import android.content.Context;

import java.io.IOException;

public class TaskDatabase extends SQLiteDbHandler {
    protected static final int DB_VERSION = 4;
    private static final String DB_NAME = "xclouddisk.db";
    protected static final String SQL_CREATE_ACCOUNT = "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT);";
    protected static final String SQL_CREATE_TASKINFO = "CREATE TABLE taskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,type INTEGER,state INTEGER,local_url TEXT,remote_url TEXT,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT );";
    protected static final String SQL_CREATE_TASKRESPONSE = "CREATE TABLE taskresponse (_id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,response TEXT );";
    protected static final String SQL_CREATE_SUBFILE = "CREATE TABLE subfiletaskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,task_id INTEGER,type INTEGER,state INTEGER,local_url TEXT,remote_url TEXT,is_dir INTEGER,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT );";
    /**
     * old._id is the id of the deleted taskinfo row, compared with taskresponse.task_id, the same
     * link that insertRowWithChildren writes into child rows.
     */
    protected static final String SQL_TRIGGER_RESPONSE = "CREATE TRIGGER response_clean_on_task_delete AFTER DELETE ON taskinfo BEGIN   DELETE FROM taskresponse   WHERE   task_id = old._id; END;";
    protected static final String SQL_TRIGGER_ACCOUNT = "CREATE TRIGGER task_delete_on_account_delete AFTER DELETE ON account BEGIN   DELETE FROM taskinfo   WHERE   account_id = old._id; END;";
    private static final String TAG = "TaskDB";
    private static final String TYPE_INTEGER = "INTEGER";
    private static final String TYPE_TEXT = "TEXT";
    private static TaskDatabase instance = null;

    TaskDatabase(Context context) {
        super(context);
        this.helper = new TaskDatabaseHelper(context);
    }

    /**
     * A TaskDatabase reference kept elsewhere after this has a null database until its own
     * getDatabase runs, while getInstance hands out a new object.
     */
    public void release() {
        super.closeDatabase();
        instance = null;
    }

    /**
     * Creates and opens the instance on the first call. A null context is accepted once the
     * instance exists but throws IOException while it does not. The instance is returned even if
     * opening failed; its database then stays null and the helpers return their sentinels until a
     * later getDatabase succeeds.
     */
    public static synchronized TaskDatabase getInstance(Context context) throws IOException {
        TaskDatabase taskDatabase;
        synchronized (TaskDatabase.class) {
            if (instance == null) {
                if (context != null) {
                    instance = new TaskDatabase(context);
                    instance.getDatabase();
                } else {
                    throw new IOException("context is null");
                }
            }
            taskDatabase = instance;
        }
        return taskDatabase;
    }
}

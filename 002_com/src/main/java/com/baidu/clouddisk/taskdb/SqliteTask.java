/*
 * Base for database work run by the SQLiteDbHandler executors: a subclass overrides
 * doInTransaction and returns true to commit, or overrides doWithoutTransaction for work done
 * outside a transaction. Both defaults return false, so a transactional task that overrides
 * nothing rolls back.
 */
package com.baidu.clouddisk.taskdb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.baidu.upload.Logger;

public abstract class SqliteTask {
    private static final String TAG = "SQLiteTask";

    protected boolean doInTransaction(SQLiteDatabase database, Handler handler) {
        return false;
    }

    protected boolean doWithoutTransaction(SQLiteDatabase database, Handler handler) {
        return false;
    }

    public void executeInTransaction(SQLiteDatabase database, Handler handler) {
        database.beginTransaction();
        try {
            // Only IllegalStateException is caught; any other exception escapes after
            // endTransaction has rolled back.
            if (doInTransaction(database, handler)) {
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            Logger.error(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void execute(SQLiteDatabase database, Handler handler) {
        doWithoutTransaction(database, handler);
    }
}

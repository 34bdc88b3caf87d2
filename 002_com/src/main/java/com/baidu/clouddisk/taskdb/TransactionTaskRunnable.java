/*
 * Runnable queued by execute and executeWithHandler on the single-thread executor: it gets the
 * handler's database, opening it if needed, and runs the task inside a transaction, skipping it
 * when no open database is available.
 */
package com.baidu.clouddisk.taskdb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

class TransactionTaskRunnable implements Runnable {
    final Handler handler;
    final SQLiteDbHandler own;
    final SqliteTask task;

    TransactionTaskRunnable(SQLiteDbHandler dbHandler, SqliteTask sqliteTask, Handler handler) {
        this.own = dbHandler;
        this.task = sqliteTask;
        this.handler = handler;
    }

    @Override
    public void run() {
        SQLiteDatabase database = this.own.getDatabase();
        if (database != null && database.isOpen()) {
            this.task.executeInTransaction(database, this.handler);
        }
    }
}

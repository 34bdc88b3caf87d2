/*
 * Runnable queued by executeAsync: on a pool thread it gets the handler's database, opening it if
 * needed, and runs the task's non-transactional execute, skipping the task when no open database
 * is available.
 */
package com.baidu.clouddisk.taskdb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

class TaskRunnable implements Runnable {
    final Handler handler;
    final SQLiteDbHandler own;
    final SqliteTask task;

    TaskRunnable(SQLiteDbHandler dbHandler, SqliteTask sqliteTask, Handler handler) {
        this.own = dbHandler;
        this.task = sqliteTask;
        this.handler = handler;
    }

    @Override
    public void run() {
        SQLiteDatabase database = this.own.getDatabase();
        if (database != null && database.isOpen()) {
            this.task.execute(database, this.handler);
        }
    }
}

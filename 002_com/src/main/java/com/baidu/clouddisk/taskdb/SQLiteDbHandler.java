/*
 * Wraps one SQLiteDatabase that is opened lazily through a SQLiteOpenHelper a subclass assigns,
 * and offers guarded insert, update, delete, query and transaction helpers plus two executors for
 * running SqliteTask work off the caller's thread. Every direct helper first checks that the
 * database field is non-null and open, logs when it is null, and returns a sentinel (-1, 0, null
 * or an array of -1) instead of touching it. Only getDatabase fills that field, so helpers called
 * before it, or after closeDatabase, do nothing. Tasks sent through execute or executeWithHandler
 * run one at a time in a transaction; executeAsync runs them concurrently without one.
 */
package com.baidu.clouddisk.taskdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.baidu.upload.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class SQLiteDbHandler {
    private static final String TAG = "SQLiteDBHandler";
    /**
     * Null until getDatabase opens it and again after closeDatabase; the public helpers read this
     * field directly rather than calling getDatabase.
     */
    protected SQLiteDatabase database = null;
    /**
     * Assigned by a subclass constructor; while it is null getDatabase cannot open anything.
     */
    protected SQLiteOpenHelper helper = null;
    /**
     * A single worker thread, so transactional tasks queued here never overlap and run in the
     * order they were submitted.
     */
    protected Executor singleExecutor = null;
    /**
     * Creates threads on demand, so tasks queued here may run at the same time as each other and
     * as the single-thread queue.
     */
    protected Executor cachedExecutor = null;

    /**
     * Only builds the two executors; the arguments are not read here, so the subclass must assign
     * helper before getDatabase can open anything.
     */
    SQLiteDbHandler(Context context) {
        ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
        singleExecutor = Executors.newSingleThreadExecutor(defaultThreadFactory);
        cachedExecutor = Executors.newCachedThreadPool(defaultThreadFactory);
    }

    SQLiteDbHandler(Context context, String name, int version) {
        ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
        singleExecutor = Executors.newSingleThreadExecutor(defaultThreadFactory);
        cachedExecutor = Executors.newCachedThreadPool(defaultThreadFactory);
    }

    /**
     * Returns the new row id, or -1 when the database is missing or closed; SQLiteDatabase.insert
     * also returns -1 on a failed insert instead of throwing.
     */
    public long insertRow(String table, String nullColumnHack, ContentValues values) {
        long rowId = -1;
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return -1;
            }
            rowId = this.database.insert(table, nullColumnHack, values);
        } else {
            Logger.error(TAG, "Database is not opened");
        }
        return rowId;
    }

    /**
     * Inserts every row inside one transaction so the batch commits or rolls back as a whole.
     * Returns null for a null or empty list; otherwise an array as long as the list, prefilled
     * with -1 so that rows never attempted, or a closed database, read as failures.
     */
    public long[] insertRows(String table, String nullColumnHack, List<ContentValues> list) {
        long[] rowIds = null;
        if (list == null || list.size() <= 0) {
            Logger.error(TAG, "values is null");
        } else {
            int size = list.size();
            rowIds = new long[size];
            for (int i = 0; i < rowIds.length; i++) {
                rowIds[i] = -1;
            }
            if (this.database != null) {
                if (!this.database.isOpen()) {
                    return rowIds;
                }
                try {
                    this.database.beginTransaction();
                    for (int i = 0; i < size; i++) {
                        // A row whose insert just returns -1 does not throw, so the other rows
                        // still commit and only that slot holds -1.
                        rowIds[i] = this.database.insert(table, nullColumnHack, list.get(i));
                    }
                    this.database.setTransactionSuccessful();
                } catch (Exception e) {
                    // A thrown exception skips setTransactionSuccessful, so endTransaction rolls
                    // everything back and ids already recorded are reset to match; for example, a
                    // list of 3 whose third insert throws returns {-1, -1, -1}.
                    Arrays.fill(rowIds, -1);
                    e.printStackTrace();
                } finally {
                    // Runs on every path: it commits when setTransactionSuccessful was reached and
                    // rolls back otherwise.
                    this.database.endTransaction();
                }
            } else {
                Logger.error(TAG, "Database is not opened");
            }
        }
        return rowIds;
    }

    /**
     * replace removes any row that conflicts on a unique key and inserts the new one, returning
     * the new row id or -1.
     */
    public long replaceRow(String table, String nullColumnHack, ContentValues values) {
        long rowId = -1;
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return -1;
            }
            rowId = this.database.replace(table, nullColumnHack, values);
        } else {
            Logger.error(TAG, "Database is not opened");
        }
        return rowId;
    }

    /**
     * Inserts a parent row and then each child row stamped with the parent's id in task_id, all in
     * one transaction. Returns -1 for null or empty parent values, a missing or closed database,
     * or any exception, which rolls back the whole group. The caller's child ContentValues objects
     * are modified in place, and when the parent insert returns -1 the children are skipped but
     * the transaction still commits.
     */
    public long insertRowWithChildren(String table, String nullColumnHack, ContentValues values, String childTable, List<ContentValues> list) {
        long rowId = -1;
        if (values == null || values.size() <= 0) {
            return -1;
        }
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return -1;
            }
            try {
                this.database.beginTransaction();
                rowId = this.database.insert(table, nullColumnHack, values);
                if (rowId != -1 && list != null && list.size() > 0) {
                    // child rows point at the new parent row through task_id
                    for (ContentValues childValues : list) {
                        childValues.put("task_id", Long.valueOf(rowId));
                        // A child insert that returns -1 does not throw, so the parent and the
                        // remaining children are still committed.
                        this.database.insert(childTable, nullColumnHack, childValues);
                    }
                }
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                rowId = -1;
                e.printStackTrace();
            } finally {
                this.database.endTransaction();
            }
        } else {
            Logger.error(TAG, "Database is not opened");
        }
        return rowId;
    }

    /**
     * Returns the number of rows deleted, or 0 when the database is missing or closed; with
     * SQLiteDatabase.delete a null whereClause removes every row.
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        int count = 0;
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return 0;
            }
            count = this.database.delete(table, whereClause, whereArgs);
        } else {
            Logger.error(TAG, "Database is not opened");
        }
        return count;
    }

    /**
     * Returns the number of rows changed, or -1 when the database is missing or closed or a disk
     * I/O error occurs; other exceptions reach the caller.
     */
    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int count = -1;
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return -1;
            }
            try {
                count = this.database.update(table, values, whereClause, whereArgs);
            } catch (SQLiteDiskIOException e) {
                Logger.warn(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "mDBnull,Database is not opened");
        }
        return count;
    }

    /**
     * Updates two tables in one transaction so both changes commit or neither does. The result is
     * the row count from the first table only, or -1 after any exception, which rolls back both
     * updates.
     */
    public int updateRowsInTransaction(String table, ContentValues values, String whereClause, String[] whereArgs, String otherTable, ContentValues otherValues, String otherWhereClause, String[] otherWhereArgs) {
        int count = -1;
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return -1;
            }
            try {
                this.database.beginTransaction();
                count = this.database.update(table, values, whereClause, whereArgs);
                this.database.update(otherTable, otherValues, otherWhereClause, otherWhereArgs);
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                count = -1;
                e.printStackTrace();
            } finally {
                this.database.endTransaction();
            }
        } else {
            Logger.error(TAG, "mDBnull,Database is not opened");
        }
        return count;
    }

    /**
     * Returns an open Cursor that the caller must close, or null when the database is missing or
     * closed.
     */
    public Cursor queryRows(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return null;
            }
            return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        Logger.error(TAG, "Database is not opened");
        return null;
    }

    /**
     * Same as queryRows with a LIMIT clause string, such as "10", or "20,10" for an offset of 20
     * and at most 10 rows.
     */
    public Cursor queryRowsWithLimit(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return null;
            }
            return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        Logger.error(TAG, "Database is not opened");
        return null;
    }

    /**
     * Runs arbitrary SQL with ? placeholders bound from selectionArgs; the caller owns the
     * returned Cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return null;
            }
            return this.database.rawQuery(sql, selectionArgs);
        }
        Logger.error(TAG, "Database is not opened");
        return null;
    }

    /**
     * Opens the database on first use through the helper and caches it, so later calls return the
     * same instance. Returns null when no helper is set or opening fails, and the next call tries
     * again.
     */
    SQLiteDatabase getDatabase() {
        if (this.database == null && this.helper != null) {
            try {
                this.database = this.helper.getWritableDatabase();
            } catch (SQLiteException e) {
                Logger.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return this.database;
    }

    /**
     * Clears the field after closing so the next getDatabase reopens through the helper; a
     * non-null database that is already closed is left in the field as is.
     */
    void closeDatabase() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * Queues the task on the single-thread executor with no Handler, so it runs in a transaction
     * after any tasks queued before it.
     */
    public void execute(SqliteTask task) {
        executeWithHandler(task, null);
    }

    /**
     * The task runs later on the executor thread, which opens the database if needed; the Handler
     * is only passed through for the task to use.
     */
    public void executeWithHandler(SqliteTask task, Handler handler) {
        this.singleExecutor.execute(new TransactionTaskRunnable(this, task, handler));
    }

    /**
     * Runs the task on a pooled thread without a transaction, possibly at the same time as other
     * tasks.
     */
    public void executeAsync(SqliteTask task, Handler handler) {
        this.cachedExecutor.execute(new TaskRunnable(this, task, handler));
    }

    /**
     * Executes one SQL statement that returns no rows; SQL errors are logged and swallowed.
     */
    public void execSql(String sql) {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return;
            }
            try {
                this.database.execSQL(sql);
            } catch (SQLException e) {
                Logger.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "Database is not opened");
        }
    }

    /**
     * The caller must pair this with endTransaction or commitTransaction on the same thread,
     * because SQLiteDatabase ties a transaction to the thread that began it.
     */
    public void beginTransaction() {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return;
            }
            this.database.beginTransaction();
        } else {
            Logger.error(TAG, "Database is not opened");
        }
    }

    /**
     * With no transaction in progress SQLiteDatabase throws IllegalStateException, which is logged
     * here rather than passed on.
     */
    public void setTransactionSuccessful() {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return;
            }
            try {
                this.database.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                Logger.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "Database is not opened");
        }
    }

    /**
     * Commits only if setTransactionSuccessful was called since beginTransaction; otherwise the
     * transaction is rolled back.
     */
    public void endTransaction() {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return;
            }
            this.database.endTransaction();
        } else {
            Logger.error(TAG, "Database is not opened");
        }
    }

    /**
     * Marks and ends the current transaction in one call; if no transaction is open the exception
     * is logged and nothing is committed.
     */
    public void commitTransaction() {
        if (this.database != null) {
            if (!this.database.isOpen()) {
                return;
            }
            try {
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "Database is not opened");
        }
    }
}

/*
 * Wraps one SQLiteDatabase, held in mDB, behind guarded helpers for transactions, inserts,
 * updates, deletes, replaces and queries. It also holds two executors that run FileSQLiteTask work
 * off the caller's thread. mDB stays null until open() gets a writable database from
 * mDatabaseHelper, which a subclass must assign first; close() releases it and sets it null so the
 * next open() reopens it. Each synchronous helper first checks that mDB is non-null and open,
 * logging when it is null and quietly returning a default when it is closed. Transaction calls go
 * in the order beginTransaction, then setTransactionSuccessful if wanted, then endTransaction;
 * endTransactionSuccessful can stand in for the last two.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.baidu.xcloud.cloudstorage.base.PCSLog;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AbstractFileDBHandler {
    private static final String TAG = "SQLiteDBHandler";

    /**
     * Shared by all the helpers; null until open() succeeds and null again after close().
     */
    protected SQLiteDatabase mDB = null;
    /**
     * Not assigned in this class; open() does nothing until a subclass sets it.
     */
    protected SQLiteOpenHelper mDatabaseHelper = null;
    /**
     * Single-thread executor, so transactions submitted through runTransactionAsync run one at a
     * time in submission order.
     */
    protected Executor mExecutor = null;
    /**
     * Cached pool, so queries from runQueryAsync may run at the same time as each other and as a
     * transaction.
     */
    protected Executor mQueryExecutor = null;

    /**
     * The context, name and version arguments are not used here; only the two executors are built,
     * sharing the default thread factory.
     */
    AbstractFileDBHandler(Context context, String name, int version) {
        ThreadFactory tf = Executors.defaultThreadFactory();
        mExecutor = Executors.newSingleThreadExecutor(tf);
        mQueryExecutor = Executors.newCachedThreadPool(tf);
    }

    AbstractFileDBHandler(Context context) {
        ThreadFactory tf = Executors.defaultThreadFactory();
        mExecutor = Executors.newSingleThreadExecutor(tf);
        mQueryExecutor = Executors.newCachedThreadPool(tf);
    }

    public void beginTransaction() {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                mDB.beginTransaction();
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * Setting mDB to null after closing lets a later open() fetch a fresh database from the
     * helper, because open() returns any non-null mDB as it is.
     */
    void close() {
        if ((null != mDB) && (mDB.isOpen() == true)) {
            mDB.close();
            mDB = null;
        }
    }

    /**
     * Returns the number of rows removed, or 0 when the database is missing or closed, so a result
     * of 0 does not tell a failure from no matching rows.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        int n = 0;

        if (null != mDB) {
            if (mDB.isOpen() == true) {
                n = mDB.delete(table, whereClause, whereArgs);
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }

        return n;
    }

    public void endTransaction() {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                mDB.endTransaction();
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * Marks the current transaction successful and then ends it, which commits it; any exception
     * from either call is logged and swallowed.
     */
    public void endTransactionSuccessful() {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                try {
                    mDB.setTransactionSuccessful();
                    mDB.endTransaction();

                } catch (Exception e) {

                    PCSLog.e(TAG, "abort endTransactionSuccessful faild:" + e.getMessage());
                    e.printStackTrace();
                }

            }

        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
    }

    public void execSQL(String sql) {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                try {
                    mDB.execSQL(sql);
                } catch (SQLException e) {

                    PCSLog.e(TAG, "abort execSQL faild:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * Returns the new row id, or -1 when the database is missing or closed or when
     * SQLiteDatabase.insert reports an error.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        long id = -1;

        if (null != mDB) {
            if (mDB.isOpen() == true) {
            	id = mDB.insert(table, nullColumnHack, values);
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
        return id;
    }
    
    /**
     * Inserts each ContentValues inside one transaction so the batch commits together; returns
     * null for a null or empty list, otherwise an array whose entries line up by index with
     * values.
     */
    public long[] insert(String table, String nullColumnHack, List<ContentValues> values) {
        long[] ids = null;

        PCSLog.i(TAG, "insert()");

        if ((null != values) && (values.size() > 0)) {
            int size = values.size();
            ids = new long[size];

            // Prefilled with -1, so entries never reached, or every entry when the database is
            // unavailable, read as failed.
            for (int i = 0; i < ids.length; i++) {
                ids[i] = -1;
            }

            if (null != mDB) {
                if (mDB.isOpen() == true) {
                    try {
                        mDB.beginTransaction();
                        for (int i = 0; i < size; i++) {
                            long id = mDB.insert(table, nullColumnHack, values.get(i));
                            ids[i] = id;
                        }
                        // Reached only if every insert returned without throwing; otherwise the
                        // finally block ends the transaction without the success mark, which rolls
                        // the batch back, while ids keeps whatever was written before the
                        // exception.
                        mDB.setTransactionSuccessful();

                    } catch (Exception e) {
                        PCSLog.e(TAG, "insert--------abort insert failed : " + e.getMessage());
                        e.printStackTrace();

                    } finally {
                        // Runs on both success and failure, so a transaction begun here is always
                        // ended.
                        mDB.endTransaction();
                    }
                }
            } else {
                PCSLog.e(TAG, "Database is not opened");
            }

        } else {
            PCSLog.e(TAG, "values is null");
        }
        return ids;
    }

    /**
     * Opens the writable database lazily and caches it in mDB; returns null if the helper is unset
     * or if getWritableDatabase throws SQLiteException, which is logged.
     */
    SQLiteDatabase open() {
        if ((null == mDB) && (null != mDatabaseHelper)) {
            try {
                mDB = mDatabaseHelper.getWritableDatabase();
            } catch (SQLiteException e) {

                PCSLog.e(TAG, "abort open faild:" + e.getMessage());
                e.printStackTrace();
            }
        }

        return mDB;
    }

    /**
     * Returns a cursor that the caller must close, or null when the database is missing or closed.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                return mDB.rawQuery(sql, selectionArgs);
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
        return null;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having,
            String orderBy) {
        if (null != mDB) {
            if (mDB.isOpen() == true) {

                return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }

        return null;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having,
            String orderBy, String limit) {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
        return null;
    }

    /**
     * Inserts the row, or replaces a row that conflicts on the table's unique constraints; returns
     * -1 when the database is unavailable or replace reports an error.
     */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        long id = -1;

        if (null != mDB) {
            if (mDB.isOpen() == true) {
                id = mDB.replace(table, nullColumnHack, values);
            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
        return id;
    }

    /**
     * Opens the database on a pool thread, then passes it and the handler to query.runQuery; if
     * the open fails, the task is dropped without being called.
     */
    public void runQueryAsync(final FileSQLiteTask query, final Handler handler) {
        mQueryExecutor.execute(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase db = open();
                if (db != null && db.isOpen()) {

                    query.runQuery(db, handler);
                }
            }
        });
    }

    /**
     * Delegates to the two-argument form, so the task receives null as its handler.
     */
    public void runTransactionAsync(final FileSQLiteTask transaction) {
        runTransactionAsync(transaction, null);
    }

    /**
     * Queued on mExecutor, so transactions submitted here do not overlap; the task is skipped when
     * the database cannot be opened.
     */
    public void runTransactionAsync(final FileSQLiteTask transaction, final Handler handler) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase db = open();
                if (db != null && db.isOpen()) {
                    transaction.runTransaction(db, handler);
                }
            }
        });
    }

    /**
     * Marks the open transaction successful without ending it, so endTransaction must still
     * follow; an IllegalStateException, such as when no transaction is in progress, is logged and
     * swallowed.
     */
    public void setTransactionSuccessful() {
        if (null != mDB) {
            if (mDB.isOpen() == true) {
                try {
                    mDB.setTransactionSuccessful();

                } catch (IllegalStateException e) {
                    PCSLog.e(TAG, "abort setTransactionSeccessful faild:" + e.getMessage());
                    e.printStackTrace();
                }

            }
        } else {
            PCSLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * Returns the number of rows changed, or -1 when the database is missing or closed or a
     * SQLiteDiskIOException is caught; other exceptions reach the caller.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int n = -1;

        if (null != mDB) {
            if (mDB.isOpen() == true) {
                try {
                    n = mDB.update(table, values, whereClause, whereArgs);
                } catch (SQLiteDiskIOException ex) {
                	PCSLog.v(TAG, "abort update faild:" + ex.toString());
                	ex.printStackTrace();
                }
            }
        } else {
            PCSLog.e(TAG, "mDBnull,Database is not opened");
        }

        return n;
    }

}

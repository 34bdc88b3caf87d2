/*
 * Base class for database work: both hooks return false unless a subclass overrides them. runQuery
 * calls performQuery and ignores its result, and runTransaction commits only when
 * performTransaction returns true.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.baidu.xcloud.cloudstorage.base.PCSLog;

public abstract class FileSQLiteTask {

	private static final String TAG = "SQLiteTask";

	protected boolean performQuery(SQLiteDatabase db, Handler callback) {
		return false;
	}

	protected boolean performTransaction(SQLiteDatabase db, Handler callback) {
		return false;
	}

	public void runQuery(SQLiteDatabase db, Handler callback) {
		performQuery(db, callback);
	}

	public void runTransaction(SQLiteDatabase db, Handler callback) {
		db.beginTransaction();
		try {
			boolean success = performTransaction(db, callback);
			if (success) {
				db.setTransactionSuccessful();
			}
		} catch (IllegalStateException e) {
			PCSLog.e(TAG,
					"abort runTransaction faild:" + e.getMessage());
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}

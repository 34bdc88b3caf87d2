/*
 * Copies the rows of one content provider table into a separate SQLite file and later writes them
 * back through the same provider, with subclasses supplying the URI, table, file name, selection
 * and key lists. Backup runs startBackup, which counts rows, opens the file under
 * composer.getPath(), sets its user version and then calls processBackup to create the table and
 * copy every row inside one transaction. Restore runs startRestore, which counts the saved rows,
 * optionally deletes the live rows, and then inserts saved rows one by one through
 * insertOneValuesToDB. Both paths report progress and check for cancellation through the shared
 * Composer.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DBBackup {
	public String LOG_TAG = "DBBackup";
	/**
	 * Set from the source count in startBackup or the saved count in startRestore; assigned here
	 * but not read by the code in this class.
	 */
	int totalItem = 0;
	private Composer composer = null;
	private Context context;

	public static final int ITEM_SIZE = 2048;

	public abstract Uri getURI();

	public abstract String getTableName();

	public abstract String getDBName();

	public abstract String getQueryDBSelwhenBackup();

	public abstract void getConditionkeys(OkbDBInterface inter);

	public abstract String[] getProjection();

	/**
	 * 过滤无效数据
	 */
	public boolean validRowValues(ContentValues values) {
		return true;
	}

	public abstract ContentValues changeContentValues(ContentValues values);

	public abstract List<String> getCheckExistKeys();

	public abstract String[] getDiffDBVersionKeys();

	public abstract int getDBVersionBySDKVersion();
	
	/**
	 * Writes the row count under mapKeyArray[0] and, when there is at least one row, an MD5 hex
	 * digest of the first projected column under mapKeyArray[1]. For rows whose first column is
	 * "3" and "7", the hashed text is "3|7|". Errors are only logged, so the map may hold the
	 * count without the digest.
	 */
	public void getBackupCountAndID(HashMap<String, Object> map, String[] mapKeyArray, String[] project) {
		Cursor cursor = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			// Only column 0 of the projection feeds the digest, so the caller must put the
			// identifying column first.
			cursor = context.getContentResolver().query(getURI(), project, null, null, null);
			if(cursor != null) {	
				map.put(mapKeyArray[0], cursor.getCount());
				
				String strLog = null;
				if (cursor.moveToFirst()) {
					do {
						strBuffer.append(cursor.getString(0));
						strBuffer.append("|");
					} while (cursor.moveToNext());
					byte[] strLogBytes = strBuffer.toString().getBytes(Charset.defaultCharset());
					strLog = Md5Util.md5Hex(strLogBytes);
					map.put(mapKeyArray[1], strLog);
				}	
			}
		} catch (Exception ex) {
			if(ex != null){
				Log.d(LOG_TAG, ex.getMessage()+"--");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public DBBackup(Composer composer) {
		this.composer = composer;
		// The context is taken once here and used for every resolver call and the broadcast below.
		context = composer.getContext();
	}

	/**
	 * 开始备份数据表
	 * 
	 * @return 8193 备份成功
	 *         8194 备份失败或无数据
	 *         8195 取消备份
	 */
	public int startBackup() {
		int iRet = CommDefine.OKB_TASK_FAIL;
		DBProvider dbProviderImpl = new DBProvider(context, this.getURI());
		totalItem = (int) dbProviderImpl.getCount(this.getQueryDBSelwhenBackup());

		// An empty or unreadable source (count 0 or -1) stops here, before composer.onStart, so no
		// backup file is created.
		if (totalItem < 0 || totalItem == 0) {
			return iRet;
		}

		composer.onStart();

		// The directory and file name are joined directly, so any separator must come from
		// getPath.
		String szBackupDB = composer.getPath() + this.getDBName();
		OkbDBInterface sqlDBImpl = null;

		try {
			sqlDBImpl = new OkbDBInterface(szBackupDB, null);
			// 设置备份数据库的版本号
			sqlDBImpl.getDB().setVersion(this.getDBVersionBySDKVersion());
			iRet = processBackup(sqlDBImpl, dbProviderImpl);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "startBackup:" + ex.getMessage());
		} finally {
			// The file is closed even after a failure, so a partly written file may be left on
			// disk.
			if (sqlDBImpl != null
					&& sqlDBImpl.getDB() != null) {
				sqlDBImpl.getDB().close();
			}
		}
		return iRet;
	}

	private boolean hasCancel() {
		return composer.isCancel();
	}

	/**
	 * Copies every row from the provider cursor into the backup table. startBackup only calls this
	 * after a positive count, so the cursor is expected to have a first row. All inserts share one
	 * transaction, and the finally block always ends it.
	 */
	private int processBackup(OkbDBInterface sqlDBImpl, DBProvider dbProviderImpl) {
		Cursor cur = null;

		int mColumnCount = 0;
		int iRet = CommDefine.OKB_TASK_FAIL;
		ArrayList<tb_item> mColumnList = new ArrayList<tb_item>();

		try {
			// 加载数据库中所有的表记录
			cur = dbProviderImpl.query(this.getQueryDBSelwhenBackup(), 
					this.getProjection());

			// 构建表字段
			if (cur != null) {
				cur.moveToFirst();
				mColumnCount = cur.getColumnCount();
			} else {
				return iRet;
			}

			mColumnList = buildTableTitle(cur, mColumnCount);
			// The table's columns follow the cursor's columns, except _id, so the layout depends
			// on getProjection.
			sqlDBImpl.onCreate(sqlDBImpl.getDB(), this.getTableName(), mColumnList);

			sqlDBImpl.getDB().beginTransaction();

			ContentValues values;
			do {

				// 每次每项结束，检查一下是否取消了
				if (hasCancel()) {
					// Returning here skips setTransactionSuccessful, so ending the transaction in
					// finally rolls back every row inserted so far.
					return CommDefine.OKB_TASK_CANCEL;
				}

				values = dbProviderImpl.getOneRowValue(cur);

				// 检查values
				if (this.validRowValues(values) == false) {
					// In a do-while, continue still runs cur.moveToNext(), so the rejected row is
					// skipped rather than retried.
					continue;
				}

				if (sqlDBImpl.getDB().insert(this.getTableName(), null,
						values) == -1) {
					Log.d(LOG_TAG, "insert error");
					// As with cancellation, the early return rolls back the whole transaction.
					return CommDefine.OKB_TASK_FAIL;
				}
				composer.increaseComposed();
			} while (cur.moveToNext());
			
			sqlDBImpl.getDB().setTransactionSuccessful();
			
			iRet = CommDefine.OKB_TASK_SUCCESS;
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage());
			iRet = CommDefine.OKB_TASK_FAIL;
		} finally {
			if (cur != null) {
				cur.close();
			}
			sqlDBImpl.getDB().endTransaction();
		}
		return iRet;
	}

	/**
	 * Column types here must match the blob handling in DBProvider.getOneRowValue: the four image
	 * columns are stored as BLOB and all others as TEXT.
	 */
	private ArrayList<tb_item> buildTableTitle(Cursor cur, int mColumnCount) {
		ArrayList<tb_item> mColumnList = new ArrayList<tb_item>();
		for (int index = 0; index < mColumnCount; index++) {
			String columnName = cur.getColumnName(index);
			// _id is left out so that rows inserted during restore get new ids from the provider.
			if (columnName.equals("_id")) {
				continue;
			}
			if (columnName.equals("icon") || columnName.equals("favicon")
					|| columnName.equals("thumbnail")
					|| columnName.equals("touch_icon"))// image columns use blob
			{
				tb_item item = new tb_item(columnName, "BLOB", 0);
				mColumnList.add(item);
			} else {
				tb_item item = new tb_item(columnName, "TEXT", 0);
				mColumnList.add(item);
			}
		}
		return mColumnList;
	}

	/**
	 * 开始恢复数据表
	 * 
	 * @return 8193 恢复成功
	 *         8194 恢复失败
	 *         8195 取消恢复
	 *         8197 没有可恢复的数据
	 */
	public int startRestore(boolean bCover) {
		int iRet = CommDefine.OKB_TASK_SUCCESS;

		String szDBPath = composer.getPath() + this.getDBName();

		int num = getRestoreItemNum(szDBPath);

		// A missing file gives 0 and an unreadable one gives -1; both are reported as no data.
		if (num < 0 || num == 0) {
			Log.d(LOG_TAG, "get Restore num failed");
			iRet = CommDefine.OKB_TASK_NODATA;
			return iRet;
		}

		// With bCover set, the live rows are deleted before any saved row is read, so a later
		// restore failure can leave the table emptier than before.
		iRet = clearTablesRestore(bCover);
		if (CommDefine.OKB_TASK_SUCCESS != iRet) {
			Log.d(LOG_TAG, "clear tables failed");
			iRet = CommDefine.OKB_TASK_FAIL;
			return iRet;
		}

		totalItem = num;

		composer.onStart();

		iRet = ProcessDBRestore(szDBPath);

		// 恢复完后 发送广播重新注册AlarmManager
		Intent intent = new Intent("talletia.com.cn.alarmclock.BACKUP");
		// Sent after every restore attempt that reaches this point, whatever its result.
		context.sendBroadcast(intent);

		return iRet;
	}

	/**
	 * Returns the failure code when the file is missing; otherwise opens it, hands it to
	 * processRestore and always closes it.
	 */
	private int ProcessDBRestore(String szDBPath) {
		int iRet = CommDefine.OKB_TASK_FAIL;
		File pathFile = new File(szDBPath);

		if (!pathFile.exists()) {
			return iRet;
		}

		OkbDBInterface SQLDBImpl = null;

		try {
			SQLDBImpl = new OkbDBInterface(szDBPath, null);
			iRet = processRestore(SQLDBImpl);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "ProcessDBRestore:" + ex.getMessage());
		} finally {
			// close db
			if (SQLDBImpl != null && SQLDBImpl.getDB() != null) {
				SQLDBImpl.getDB().close();
			}
		}

		return iRet;
	}

	private int clearTablesRestore(boolean bCover) {
		int iRet;

		if (bCover) {
			try {
				// Uses the backup selection as the delete filter, so it removes the same rows a
				// backup would copy. A null selection deletes every row.
				context.getContentResolver().delete(this.getURI(),
						this.getQueryDBSelwhenBackup(), null);
			} catch (Exception ex) {
				Log.d(LOG_TAG, ex.getMessage());
				return CommDefine.OKB_TASK_FAIL;
			}
		}

		iRet = CommDefine.OKB_TASK_SUCCESS;
		return iRet;
	}

	private int processRestore(OkbDBInterface sqlDBImpl) {
		Cursor cur = null;
		String szTableName = this.getTableName();

		try {
			// 判断是否取消
			if (hasCancel()) {
				return CommDefine.OKB_TASK_CANCEL;
			}

			// 加载所有数据记录
			cur = sqlDBImpl.getDB().query(szTableName, null, null, null, null,
					null, null);

			// 判断数据记录是否存在
			if (cur == null || cur.getCount() == 0) {
				return CommDefine.OKB_TASK_FAIL;
			}

			cur.moveToFirst();

			// 是否跨版本恢复
			boolean hasSameUpgradeDB = this.hasSameDBVersion(sqlDBImpl
					.getDB());

			// Lets the subclass read its incremental matching data from the backup file before any
			// row is inserted.
			if (ApplicationConfig.getInstance().isIncremental()) {
				this.getConditionkeys(sqlDBImpl);
			}

			return insertValues(cur, hasSameUpgradeDB);
		} catch (Exception ex) {
			Log.d(LOG_TAG, ex.getMessage());
			return CommDefine.OKB_TASK_FAIL;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Inserts saved rows in cursor order and stops at the first result that is not success, either
	 * cancel or fail, and returns it. Rows already inserted through the provider stay in place.
	 */
	private int insertValues(Cursor cur, boolean isSameVersion)
			throws Exception {
		int iRet = CommDefine.OKB_TASK_SUCCESS;

		ContentValues values = new ContentValues();
		String[] versionIs = null;

		// 判断是否是同一个版本
		if (false == isSameVersion) {
			// A null result from getDiffDBVersionKeys makes DBProvider copy all columns, as for a
			// same-version file.
			versionIs = getDiffDBVersionKeys();
		}

		do {
			values.clear();
			DBProvider dbProviderImpl = new DBProvider(context, this.getURI());
			values = dbProviderImpl.getOneRowValue(cur,
					versionIs);

			// 检查values
			if (this.validRowValues(values) == false) {
				continue;
			}

			/**
			 * 执行插入数据库操作
			 */
			iRet = insertOneValuesToDB(values);

			if (iRet != CommDefine.OKB_TASK_SUCCESS) {
				break;
			}

		} while (cur.moveToNext());

		return iRet;
	}

	/**
	 * Inserts one row through the provider after changeContentValues has adjusted it. In
	 * incremental mode, a row that checkUserDataIsExist reports as present is counted as composed
	 * without being inserted. A null returned URI counts as a failure.
	 */
	public int insertOneValuesToDB(ContentValues values) {
		int iRet = CommDefine.OKB_TASK_SUCCESS;
		if (hasCancel()) {
			iRet = CommDefine.OKB_TASK_CANCEL;
			return iRet;
		}

		if (ApplicationConfig.getInstance().isIncremental()
				&& this.checkUserDataIsExist(this.getURI(), values)) {
			composer.increaseComposed();
			return iRet;
		}

		// 添加用户数据
		Uri t = context.getContentResolver().insert(this.getURI(),
				this.changeContentValues(values));

		if (t == null) {
			Log.d(LOG_TAG, "provider insert error");
			iRet = CommDefine.OKB_TASK_FAIL;
		} else {
			composer.increaseComposed();
		}
		return iRet;
	}

	/**
	 * Returns the number of saved rows, 0 when the file is missing, or -1 when opening or querying
	 * it fails.
	 */
	private int getRestoreItemNum(String szDBPath) {
		OkbDBInterface SQLDBImpl = null;
		Cursor cur = null;
		int iNum = -1;

		try {
			File pathFile = new File(szDBPath);

			if (!pathFile.exists()) {
				iNum = 0;
				return iNum;
			}

			SQLDBImpl = new OkbDBInterface(szDBPath, null);

			// 加载所有数据记录
			cur = SQLDBImpl.getDB().query(this.getTableName(), null, null,
					null, null, null, null);

			if (cur != null) {
				iNum = cur.getCount();

				// close db
				SQLDBImpl.getDB().close();
			}
		} catch (Exception ex) {
			if (SQLDBImpl != null) {
				SQLDBImpl.getDB().close();
			}
			Log.d(LOG_TAG, ex.getMessage());
			iNum = -1;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return iNum;
	}

	/**
	 * 检查要插入的数据在数据库中是否已经存在。
	 * 存在时返回 deleteRowsByID 的结果，否则返回 false。
	 * 
	 * @param uri
	 *            数据表对应的 Uri
	 * @param values
	 *            需要插入的数据
	 */
	private boolean checkUserDataIsExist(Uri uri, ContentValues values) {
		Cursor c = null;
		boolean bResult = false;

		try {
			List<String> listKeys = this.getCheckExistKeys();

			StringBuffer sb = new StringBuffer();
			List<String> selectionArgs = new ArrayList<String>();
			for (int index = 0; index < listKeys.size(); index++) {
				if (index != 0) {
					sb.append(" AND ");
				}

				String ref = (String) values.get(listKeys.get(index));

				if (ref != null && ref.length() > 0) {
					sb.append(listKeys.get(index));
					sb.append("=?");
					selectionArgs.add(ref);
				} else {
					sb.append("(");
					sb.append(listKeys.get(index));
					sb.append(" is null OR ");
					sb.append(listKeys.get(index));
					sb.append("=\"\")");
				}
			}

			String selection = sb.toString();
			c = context.getContentResolver().query(uri, null, selection,
					selectionArgs.toArray(new String[selectionArgs.size()]), null);

			if (c != null) {
				if (c.getCount() > 0) {
					bResult = deleteRowsByID(c);
				}
				c.close();
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			Log.e(LOG_TAG, e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bResult;
	}

	/**
	 * Decides whether matched rows count as already present. The base version returns true without
	 * touching the rows, so a match alone skips the insert.
	 */
	public boolean deleteRowsByID(Cursor c) {
		return true;
	}
	
	/**
	 * Counts provider rows under the backup selection; gives 0 on a null cursor or an error.
	 */
	public int getItemCount() {
		int iCount = 0; // 默认值为0 即 表一条数据都没有
		Cursor cur = null;

		try {
			cur = context.getContentResolver().query(this.getURI(), null,
					this.getQueryDBSelwhenBackup(), null, null);

			if (cur == null) {
				return 0;
			}

			iCount = cur.getCount();
		} catch (Exception ex) {
			if (ex != null) {
				Log.d(LOG_TAG, ex.getMessage() + "--");
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return iCount;
	}

	/**
	 * put DBValues keys from values
	 * 
	 * @param uri
	 *            DB handle url
	 * @param values
	 *            DB row values
	 * @return ContentValues to put in db
	 */
	public ContentValues getContentValuesForDB(String uri, ContentValues values) {
		Uri dbUri = Uri.parse(uri);
		ContentValues mVal = new ContentValues();
		Cursor c = context.getContentResolver().query(dbUri, null,
				null, null, null);
		String[] keys = c.getColumnNames();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) values.get(keys[i]);
			if (key != null)
				mVal.put(keys[i], key);
		}
		c.close();
		return mVal;
	}

	public boolean hasSameDBVersion(SQLiteDatabase sOkbSQLDB) {
		boolean hasSameVersion = true;
		int nOldUpgrade = sOkbSQLDB.getVersion();
		int nUpgrade = this.getDBVersionBySDKVersion();

		if (nUpgrade != nOldUpgrade) {
			hasSameVersion = false;
		}
		return hasSameVersion;
	}

	/**
	 * The base version reports 0; subclasses supply a real size.
	 */
	public long getBackupDataSize() {
		return 0;
	}

	public int getRestoreDBTotalNum() {
		int iNum = 0;
		Cursor cur = null;
		String szDBPath = composer.getPath() + this.getDBName();
		String szTableName = this.getTableName();

		// openOrCreateDatabase creates an empty file when none exists; the query on the missing
		// table then fails, and the method returns 0.
		SQLiteDatabase sOkbSQLDB = SQLiteDatabase.openOrCreateDatabase(szDBPath, null);

		try {
			cur = sOkbSQLDB.query(szTableName, null, null, null, null, null,
					null);
			if (cur != null) {
				iNum = cur.getCount();
			}
		} catch (Exception eex) {
			eex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			sOkbSQLDB.close();
		}

		return iNum;
	}

}

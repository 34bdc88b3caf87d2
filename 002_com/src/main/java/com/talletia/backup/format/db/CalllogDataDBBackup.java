/*
 * Describes call-log entries to the generic database backup, reading from the call_log/calls
 * provider. A phone list given at construction narrows the backup to those numbers through an SQL
 * IN clause, while a null list backs up everything. Restored rows keep only the columns the
 * device's provider reports. Duplicates are matched on number, date, duration and type.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.Composer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录的备份与恢复
 */
public class CalllogDataDBBackup extends DBBackup {

	/**
	 * Null means no number filter.
	 */
	private List<String> phoneList = null;
	public static final int ADD_CALLLOG_SIZE = 5 * 1024;	//5KB
	private static final String CONTENT_CALL_LOG_CALLS = "content://call_log/calls";
	//数据库数据URI保存的列名
	private String[] columnNames = null;

	/**
	 * 构造方法
	 * @param composer 备份信息
	 * @param phoneList 电话号码列表
	 */
	public CalllogDataDBBackup(Composer composer, List<String> phoneList) {
		super(composer);
		LOG_TAG = "CalllogDataDBBackup";
		this.phoneList = phoneList;
	}

	/**
	 * 获取数据查询条件
	 * 
	 * @return 备份条件
	 */
	@Override
	public String getQueryDBSelwhenBackup() {
		String strSelection = null;
		
		if (phoneList == null) {
			//备份所有通话记录
			return null;
		}

		//构造通话记录筛选条件
		StringBuilder inSelectionBff = new StringBuilder("number");
		// The leading 0 keeps the IN list valid when the list is empty; e.g. ["123", "45'6"] gives
		// number IN ( 0,'123','45''6') after quotes are doubled.
		inSelectionBff.append(" IN ( 0");

		for (String num : phoneList) {
			// 单引号转义，防止号码破坏查询条件
			inSelectionBff.append(',').append("'").append(num == null ? null : num.replace("'", "''")).append("'");
		}
		inSelectionBff.append(')');

		strSelection = inSelectionBff.toString();
		
		return strSelection;
	}

	/**
	 * 获取不同版本都存在的字段名
	 * 
	 * @return 不同版本通用的key列表
	 */
	@Override
	public String[] getDiffDBVersionKeys() {
		//新老版本都存在的字段
		String[] diffVerionHasKey = { "number", "date", "duration", "type", "numbertype" };

		return diffVerionHasKey;
	}

	/**
	 * 获取数据重复检测的关键字列表
	 * 
	 * @return 关键字列表
	 */
	@Override
	public List<String> getCheckExistKeys() {
		final String number = "number";
		final String date = "date";
		final String duration = "duration";
		final String type = "type";

		List<String> keys = new ArrayList<String>();
		keys.add(number);
		keys.add(date);
		keys.add(duration);
		keys.add(type);

		return keys;
	}

	/**
	 * 获取数据中每条的数据信息
	 * 
	 * @param values 当前数据
	 */
	@Override
	public ContentValues changeContentValues(ContentValues values) {
		ContentValues mValues = new ContentValues();

		// Read once from the provider and cached; if the query returns null, an empty row is
		// returned and the next call tries again.
		if (columnNames == null) {
			Cursor cursor = BackupApplication.getContext().getContentResolver().query(getURI(), null, null, null, null);
			if (cursor == null) {
				return mValues;
			}
			columnNames = cursor.getColumnNames();
			cursor.close();
		}
		int columnLength = columnNames.length;
		//获取数据库的列信息并插入到目标文件的同名字段
		for (int columnIdex = 0; columnIdex < columnLength; ++columnIdex) {
			// Only String values for columns the device reports are copied; absent or null ones
			// are skipped.
			String data = (String) values.get(columnNames[columnIdex]);
			if (data == null) {
				//如果指定的键不存在
				continue;
			}
			mValues.put(columnNames[columnIdex], data);
		}

		return mValues;
	}

	/**
	 * 获取URI
	 * @return URI
	 */
	@Override
	public Uri getURI() {
		return Uri.parse(CONTENT_CALL_LOG_CALLS);
	}

	/**
	 * 获取表名
	 * @return 表名
	 */
	@Override
	public String getTableName() {
		return "calls";
	}

	/**
	 * 获取数据库名
	 * @return 数据库名
	 */
	@Override
	public String getDBName() {
		return "CallHistory.db";
	}
	public String[] getProjection() {
		return null;
	}

	/**
	 * 获取数据库中的条件（无用）
	 * @param db
	 */
	@Override
	public void getConditionkeys(OkbDBInterface db) {
	}
	
	/**
	 * 获取所有通话记录总大小
	 * @return 所有通话记录总大小
	 */
	@Override
	public long getBackupDataSize()
	{
		long lCallLogSize = 0;
		long iCntNum = getItemCount();
		if (iCntNum > 0) {
			// An estimate, not a measurement: 5 KB for the XML plus 2 KB per record, so 10 records
			// give 5120 + 20480 = 25600 bytes, and no records give 0.
			lCallLogSize = 5 * 1024;		// xml 文件大小
			lCallLogSize += 2 * 1024 * iCntNum;	// 一条记录 2k左右
		}

		return lCallLogSize;
	}

	/**
	 * 获取比对的数据库版本
	 * @return 比对的数据库版本
	 */
	@Override
	public int getDBVersionBySDKVersion()
	{
		// 1 only when the SDK string is "14" or "15", otherwise 0.
		int nowVersion = 0;
		if (Build.VERSION.SDK.equals("15")
				|| Build.VERSION.SDK.equals("14")) {
			nowVersion = 1;
		}
		return nowVersion;
	}

}

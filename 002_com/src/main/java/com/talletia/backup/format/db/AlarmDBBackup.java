/*
 * Describes alarm data to the generic database backup. At construction it checks whether the
 * deskclock data directory exists. That one flag then picks the content URI, the database file
 * measured for size, the backup filter, the version number and the alarmtype handling on restore.
 * Restored rows pass through changeContentValues, which keeps only the columns the device's alarm
 * provider reports. Duplicates are matched on hour, minutes, days, alarm time and enabled state.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.utils.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlarmDBBackup extends DBBackup {
	/**
	 * ZTE闹钟数据库表的URI
	 */
	private static final String AlarmsURI = "content://talletia.com.cn.alarmclock/alarm";
	/**
	 * DeskClock数据目录
	 */
	private static final String DeskClockPath = "/data/data/com.android.deskclock";
	/**
	 * ZTE闹钟数据库的路径
	 */
	private static final String AlarmsDBPath = "/data/data/talletia.com.cn.alarmclock/databases/alarms.db";
	/**
	 * DeskClock数据库表的URI
	 */
	private static final String AlarmsURI_T98 = "content://com.android.deskclock/alarm";
	/**
	 * DeskClock数据库的路径
	 */
	private static final String AlarmsDBPath_T98 = "/data/data/com.android.deskclock/databases/alarms.db";

	//是否使用DeskClock闹钟
	private boolean isDeskclock = false;
	//数据库数据URI保存的列名
	private String[] columnNames = null;
	//Alarm数据库的路径
	private String alarmDBLocation;

	/**
	 * 构造方法
	 * 
	 * @param composer 要备份的目标文件
	 * */
	public AlarmDBBackup(Composer composer) {
		super(composer);
		isDeskclock = isDeskClockDB();
		if(isDeskclock){
			alarmDBLocation = AlarmsDBPath_T98 ;
		}else{
			alarmDBLocation = AlarmsDBPath;
		}
		LOG_TAG = "AlarmBackup";
	}

	/**
	 * 是否支持Alarm功能
	 * 
	 * @param context 上下文
	 * 
	 * @return Alarm功能是否被支持
	 */
	public boolean isSouport(Context context) {
		boolean result = false;
		try {

			// Support means the provider answers a query at all; a null cursor or any exception
			// counts as unsupported.
			Cursor cursor = context.getContentResolver().query(getURI(), null,
					null, null, null);
			// 表不存在
			if (cursor == null) {
				result = false;
			} else {
				cursor.close();
				result = true;
			}
		} catch (Exception e) {
			Logging.d(" Alarm isSouport exception :" + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * 根据路径判断DeskkLock是否存在
	 * 
	 * @return DeskClock是否存在
	 */
	private Boolean isDeskClockDB() {

		File alarmFile = new File(DeskClockPath);
		if (alarmFile.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 获取URI
	 * 
	 * @return URI
	 */
	public Uri getURI() {
		if (isDeskclock) {
			return Uri.parse(AlarmsURI_T98);
		} else {
			return Uri.parse(AlarmsURI);
		}
	}

	/**
	 * 获取Uri数据的表名
	 * 
	 * @return Uri表名
	 */
	public String getTableName() {
		return "alarms";
	}

	/**
	 * 获取需要备份的数据库表的表名
	 * 
	 * @return 备份表名
	 */
	public String getDBName() {
		return "alarm.db";
	}

	/**
	 * 获取数据查询条件,用于备份
	 * 
	 * @return 备份条件
	 */
	public String getQueryDBSelwhenBackup() {
		/*DeskClock且非MTK平台、非P60平板时只备份alarmtype为0的闹钟*/
		if(isDeskclock && (VersionInfo.getInstance().isMTKPlatform() == false) 
				&& (VersionInfo.getInstance().isTabletP60() == false)){
				
				return "alarmtype = '0'";
		}
		return null;
	}

	/**
	 * 新老数据库差异处理
	 * 
	 * @param values 当前数据
	 * 
	 * @return 处理后数据
	 */
	@Override
	public ContentValues changeContentValues(ContentValues values) {
		// The column list is read once from the device's provider, so columns present only in the
		// backup are dropped from each row.
		if (columnNames == null) {
			Cursor cursor = BackupApplication.getContext().getContentResolver()
					.query(getURI(), null, null, null, null);
			columnNames = cursor.getColumnNames();
			cursor.close();
		}

		ContentValues mValues = new ContentValues();
		/*DeskClock且非MTK平台时将alarmtype写为0*/
		if(isDeskclock && !VersionInfo.getInstance().isMTKPlatform()){
			values.put("alarmtype", "0");
		}
		int columnLength = columnNames.length;
		// 获取数据库的列信息并插入到目标文件的同名字段
		
		for (int columnIdex = 0; columnIdex < columnLength; ++columnIdex) {
			
			
			// Values are read as Strings; a column missing from the backup row, or stored as null,
			// is left out of the result.
			String data = (String) values.get(columnNames[columnIdex]);
			
			if (data == null){
				continue;
			}

			mValues.put(columnNames[columnIdex], data);
		}

		return mValues;
	}

	/**
	 * 获取数据库中数据重复检测的关键字list
	 * 
	 * @return 需进行比较的关键字
	 * */
	@Override
	public List<String> getCheckExistKeys() {
		final String hour = "hour";
		final String minutes = "minutes";
		final String daysOfWeek = "daysofweek";
		final String alarmTime = "alarmtime";
		final String enabled = "enabled";

		List<String> keys = new ArrayList<String>();
		keys.add(hour);
		keys.add(minutes);
		keys.add(daysOfWeek);
		keys.add(alarmTime);
		keys.add(enabled);

		return keys;
	}

	/**
	 * 获取不同版本闹钟都存在的字段名
	 * 
	 * @return 都存在的字段名
	 */
	@Override
	public String[] getDiffDBVersionKeys() {
		// 新老闹钟都存在的字段
		String[] diffVerionHasKey = { "hour", "minutes", "daysofweek",
				"alarmtime", "enabled", "vibrate", "message", "alert",
				"snooze", "duration", "crescendo" };

		return diffVerionHasKey;
	}
	
	public String[] getProjection() {
		return null;
	}

	/**
	 * 获取数据库中的条件
	 * 
	 * @param db 备份源数据库
	 * */
	@Override
	public void getConditionkeys(OkbDBInterface db) {

	}
	
	/**
	 * 获取数据库总大小
	 * @return 数据库总大小
	 */
	@Override
	public long getBackupDataSize()
	{
		long lAlarmSize = 0;
		long iCntNum = getItemCount();
		// With no items, or no path chosen, the size stays 0; otherwise it is the length of the
		// alarm database file on disk.
		if (iCntNum > 0 && alarmDBLocation != null) {
			File alarmFile = new File(alarmDBLocation);
			lAlarmSize = alarmFile.length();
		}

		return lAlarmSize;
	}

	/**
	 * 获取闹钟数据库的版本号
	 * 
	 * @return int    版本号
	 */
	@Override
	public int getDBVersionBySDKVersion()
	{
		int nowVersion = 0;

		File alarmFile = new File(DeskClockPath);

		// Version 1 marks the deskclock layout and 0 the other one, matching the choice made in
		// the constructor.
		if (alarmFile.exists()) {
			nowVersion = 1;
		}

		return nowVersion;
	}

}

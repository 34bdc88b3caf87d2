/*
 * Records backup, restore and feature-use events through the statistics SDK and uploads them to a
 * statistics server about every fifteen days. Most report methods end in saveEvent, which
 * initialises the SDK and stores one event of name, property and value; every caller of saveEvent
 * returns early when enableSendDefEvent is false. increaseUseTimes counts an app start and then
 * calls autoSend2Sever, which reads a send timestamp kept in the "autocheckver" preferences to
 * decide whether to start send2Server's background thread. That timestamp and an activation flag
 * in the same file are the shared state, and setActiveMsgAlarm reads both to arm a wake-up alarm
 * for the next due send.
 */
package com.talletia.backup.cloudbackup.userinfo;

import com.talletia.backup.composer.DataType;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.statistics.sdk.ZTEStatistics;
import com.talletia.statistics.sdk.comm.ConstantDefine;

public class InfoMgr {
	//是否开启收集用户使用信息功能
	private final static boolean enableSendDefEvent = ApplicationConfig.getInstance().enableSendDefEvent();
	//收集信息后数据的发送方式
	private final static ConstantDefine.SendMode SEND_MOD = ConstantDefine.SendMode.ONLYBYSELF;
	
	private final static String KEY_SEND_STAMP = "InfoMgrSendStamp";//发送时间记录
	private final static String KEY_IS_ACTIVED = "InfoMgrActived";//是否已经激活
	//自动发送时间间隔,
	private final static long TIME_BETWEEN_2_SEND = 15 * 24*60*60*1000;//ms=15天
	
	/**
	 * Set before the upload thread starts, so a second call made while the thread is still being
	 * created returns at once; the thread clears it when it finishes.
	 */
	private static boolean isInSending = false;
    /**
     * Each constant's name is the string sent as the event property for a data operation, so
     * renaming one changes what the server receives.
     */
    private enum DATA_TYPE{
    	PHONEBOOK,//联系人
    	SMS,//短信
    	MMS,//彩信
    	CALENDAR,//日历
    	CALLHISTORY,//通话记录
    	BROWSER,//浏览器
    	SETTINGS,//设置
    	ALARM,//闹钟
    	NOTES,//便签
    	FAVORITES,//收藏夹
    	GALLERY,//图库
    	APPS//apps
    }
    
    private enum INFO_TYPE{
    	LOCAL_BACKUP,//手机本地备份
    	LOCAL_RESTORE,//恢复到手机本地
    	CLOUD_BACKUP,//同步备份到云端(服务器端)
    	CLOUD_RESTORE,//从云端恢复
    	USE_FUNC// 使用功能情况
    }
    
    //基本功能使用情况
    public enum FUNC_TYPE{
    	LOCAL_ONE_KEY_BACKUP,//本地一键备份,
    	LOCAL_BACKUP_FRIENDS,//告诉基友,
    	LOCAL_SELECT_CONTACTS_BACKUP,//选择联系人备份
    	LOCAL_SELECT_GROUPS_BACKUP,//选择分组备份
    	CLOUD_ONE_KEY_BACKUP,//云端一键备份,
    	CLOUD_HISTORY,//历史备份,
    	SETTINGS_AUTOBACKUP,//设置内自动备份,
    	SETTINGS_SET_BACKUP_PATH,//设置内的备份路径,
    	SETTINGS_CHECK_UPDATE,//检查更新,
    	SETTINGS_HISTORY,//时光机,
    	SETTINGS_SHARE, //设置内 分享
    	LOCAL_CHANGE_PHONE_BACKUP,
    	LOCAL_CHANGE_PHONE_RESTORE,
    	CLOUD_CHANGE_PHONE_BACKUP,
    	CLOUD_CHANGE_PHONE_RESTORE
    }
	
	/**
	 * The four data-operation entry points all go through dataOperate, which drops the event when
	 * count is 0 or the type has no DATA_TYPE mapping; count is sent as its decimal string, so 12
	 * becomes "12".
	 */
	public static void localBackup(DataType type, int count){
		dataOperate(INFO_TYPE.LOCAL_BACKUP, type, count);
	}
	
	public static void localRestore(DataType type, int count){
		dataOperate(INFO_TYPE.LOCAL_RESTORE, type, count);
	}
	
	public static void cloudBackup(DataType type, int count){
		dataOperate(INFO_TYPE.CLOUD_BACKUP, type, count);
	}
	
	public static void cloudRestore(DataType type, int count){
		dataOperate(INFO_TYPE.CLOUD_RESTORE, type, count);
	}
	
	// 备份媒体文件到云盘
	public static void backupAudio(){
		cloudDiskBackup("AUDIO");
	}

	public static void backupImage(){
		cloudDiskBackup("IMAGE");
	}

	public static void backupVideo(){
		cloudDiskBackup("VIDEO");
	}

	/**
	 * Each call records one CLOUD_BACKUP event whose property is the media name and whose value is
	 * always "1", so one call counts as one event regardless of how many files it covers.
	 */
	private static void cloudDiskBackup(String media){
		if(!enableSendDefEvent)
			return;
		saveEvent(INFO_TYPE.CLOUD_BACKUP.toString(), media, "1");
	}
	
	public static void  useFunc(final InfoMgr.FUNC_TYPE type){
		if(!enableSendDefEvent)
			return;
		if(type == null)
			return;
		saveEvent(INFO_TYPE.USE_FUNC.toString(), type.toString(), "1");
	}
	
	/** A use of a feature, named by UseFunction; sent with the other events. */
	public static void reportUseFunction(UseFunction function){
		if(enableSendDefEvent && function != null)
			saveEvent(INFO_TYPE.USE_FUNC.toString(), function.toString(), "1");
	}
	
	/** Another app started a backup or restore here (InitBackupActivity); startType names which. */
	public static void invokeByOther(String startType){
		if(enableSendDefEvent && startType != null)
			saveEvent(INFO_TYPE.USE_FUNC.toString(), "INVOKE_BY_OTHER", startType);
	}
	
	/** The backup-health score of the home screen's ring. */
	public static void reportDetectionScore(int score){
		if(enableSendDefEvent)
			saveEvent(INFO_TYPE.USE_FUNC.toString(), UseFunction.DETECTION_SCORE.toString(), String.valueOf(score));
	}
	
	/** The app was opened. */
	public static void reportAppUse(){
		// Not gated by enableSendDefEvent, so app starts are counted and the timed upload check
		// runs even when event collection is off.
		increaseUseTimes();
	}
	
	public static void triggerSend(){
		send2Server();
	}
	
	/**
	 * Any SDK exception is printed and swallowed, so the upload check in autoSend2Sever still runs
	 * afterwards.
	 */
	public static void increaseUseTimes(){
		try {
			ZTEStatistics.init(BackupApplication.getContext(), SEND_MOD);
			ZTEStatistics.increaseUseTimes(BackupApplication.getContext());
		} catch (Exception e){
			e.printStackTrace();
		}
		autoSend2Sever();
	}
	
	/**
	 * Returns at once if an upload is already running; otherwise the upload runs on a new thread,
	 * keeping the network call off the caller's thread.
	 */
	public static void send2Server(){
		if(isInSending)
			return;
		isInSending = true;
    	class Task extends Thread{
    		@Override
    		public void run(){
    			isInSending = true;
    			// The stamp is written before the upload, so even a failed upload pushes the next
    			// automatic attempt fifteen days out.
    			setSendStamp();//在主线程中判断间隔时间发送方式需要
    			try {
                    // The statistics server is a setting, "statistics_url", that defaults to the public one.
                    String HTTP_URL = PreferenceManager.getDefaultSharedPreferences(BackupApplication.getContext())
                            .getString("statistics_url", "http://cloud.vendor.example/dcs/");
        			ZTEStatistics.init(BackupApplication.getContext(), SEND_MOD);
        			ZTEStatistics.setCloudUrl(HTTP_URL);
        			ZTEStatistics.sendCollectionInfo();
        			// Reached only when sendCollectionInfo returns without throwing; once the flag
        			// is set, setActiveMsgAlarm schedules nothing further.
        			setActived();
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    			isInSending = false;
    		}
    	}
		new Task().start();
	}
	
	/**
	 * Example: a stamp at time T with no activation yet gives an RTC_WAKEUP alarm at T +
	 * 1,296,000,000 ms for ActiveMsgAlarmReceiver; if that moment has already passed it sends
	 * immediately instead. A zero stamp gives no reference time, so nothing is scheduled.
	 */
	public static void setActiveMsgAlarm(){
		try {
			if(isActived())
				return;
			if(getSendStamp() == 0)
				return;
			long sendTimeWillSend = getSendStamp() + TIME_BETWEEN_2_SEND;
			long curTime = System.currentTimeMillis();
			if(sendTimeWillSend < curTime){
				send2Server();
				return;
			}
			Context context = BackupApplication.getContext();
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, ActiveMsgAlarmReceiver.class);
			// The same intent with request code 0 yields the same PendingIntent each time, so a
			// later call replaces the earlier alarm rather than adding another.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, sendTimeWillSend, sender);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * On first run (stamp 0) it uploads at once when collection is enabled; otherwise it stamps
	 * the current time and arms the alarm fifteen days ahead. After that it uploads only when more
	 * than fifteen days have passed, for example a stamp on day 0 and an app start on day 16.
	 */
	private static void autoSend2Sever(){
		if(getSendStamp()==0){
			if(enableSendDefEvent){
				 send2Server();
			} else {
				setSendStamp();
				setActiveMsgAlarm();
			}
		}else{
			long curTime = System.currentTimeMillis();
			if(curTime - getSendStamp() > TIME_BETWEEN_2_SEND){
				send2Server();
			}
		}
	}
	
	/**
	 * type must not be null, because getDataType calls equals on it even before the flag is
	 * checked.
	 */
	private static void dataOperate(INFO_TYPE it, DataType type, int count){
		DATA_TYPE dt = getDataType(type);
		if(!enableSendDefEvent)
			return;
		if(dt == null || it == null || count == 0)
			return;
		saveEvent(it.toString(), dt.toString(),String.valueOf(count));
	}
	
	private static void saveEvent(String eventName, String propName, String value){
		try {
			ZTEStatistics.init(BackupApplication.getContext(), SEND_MOD);
			ZTEStatistics.onEvent(BackupApplication.getContext(), eventName, propName, value);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * DataType values not listed here map to null, which dataOperate treats as nothing to record.
	 */
	private static DATA_TYPE getDataType(DataType type){
		if(type.equals(DataType.PHONEBOOK)) return DATA_TYPE.PHONEBOOK;
		if(type.equals(DataType.SMS)) return DATA_TYPE.SMS;
		if(type.equals(DataType.MMS)) return DATA_TYPE.MMS;
		if(type.equals(DataType.CALENDAR)) return DATA_TYPE.CALENDAR;
		if(type.equals(DataType.CALLHISTORY)) return DATA_TYPE.CALLHISTORY;
		if(type.equals(DataType.BROWSER)) return DATA_TYPE.BROWSER;
		if(type.equals(DataType.SETTINGS)) return DATA_TYPE.SETTINGS;
		if(type.equals(DataType.ALARM)) return DATA_TYPE.ALARM;
		if(type.equals(DataType.NOTES)) return DATA_TYPE.NOTES;
		if(type.equals(DataType.FAVORITES)) return DATA_TYPE.FAVORITES;
		if(type.equals(DataType.GALLERY)) return DATA_TYPE.GALLERY;
		if(type.equals(DataType.APPS)) return DATA_TYPE.APPS;
		return null;
	}
	
	private static void setSendStamp(){
		final String FILE_NAME = "autocheckver";
		final SharedPreferences sp = BackupApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(KEY_SEND_STAMP, System.currentTimeMillis());
		editor.commit();
	}
	
	private static long getSendStamp(){
		final String FILE_NAME = "autocheckver";
		final SharedPreferences sp = BackupApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getLong(KEY_SEND_STAMP, 0);
	}
	
	private static void setActived(){
		final String FILE_NAME = "autocheckver";
		final SharedPreferences sp = BackupApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_IS_ACTIVED, true);
		editor.commit();
	}
	
	private static boolean isActived(){
		final String FILE_NAME = "autocheckver";
		final SharedPreferences sp = BackupApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_IS_ACTIVED, false);
	}
}

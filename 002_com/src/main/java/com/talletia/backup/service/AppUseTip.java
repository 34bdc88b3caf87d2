/*
 * Schedules and shows reminder notifications that prompt the user to open or keep using the backup
 * app, driven by AlarmManager broadcasts spaced 30 days apart. All state lives in the private
 * "autocheckver" SharedPreferences: whether the app has been used, when the reminder alarm was
 * last armed, whether an alarm or a non-clearable notification is recorded, the period-tip switch
 * and the first-import flag. judgeAndSetAlarmer is the decision point. It compares the days since
 * the last arming with the 30 and 180 day limits, shows a notification when one is due and re-arms
 * the alarm. That alarm's broadcast reaches AppUseTipReceiver, which calls back here.
 * destoryTipFunction tears the reminder down and marks the app as used.
 */
package com.talletia.backup.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.StartActivity;

import java.util.Random;

public class AppUseTip
{
    /**
     * Thirty days in milliseconds; each reminder alarm fires this long after the time it is
     * measured from.
     */
    private static final long TIP_INTERVAL = 2592000000L; //30*24*60*60*1000;
    
    /**
     * Thirty minutes in milliseconds, the delay startServiceAlarmer adds to the current time.
     */
    private static final long INTERVAL_AFTER_BOOT_COMPLETED = 1800000L; //30*60*1000;
    
    private static final String APP_USE_TIP = "com.talletia.backup.mmi.AppUseTip";
    
    private static final String START_SERVICE = "com.talletia.backup.mmi.START_LISTEN_DATA_CHANGE_SERVICE";
    
    private static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    
    private static final String UPDATE_MODULE_BROADCAST = "android.intent.action.app_service.launch";
    
    //通知ID为drawable ID ;
    private static final String NOTIFICATION_TAG = "BackupTip";
    
    /**
     * Passed-day counts at or above this fall into the branch that only re-arms from now, without
     * showing a notification.
     */
    private static final int MAX_NOTIFICATION_INTERVAL = 180; //将半年作为无限大时间
    
    private static final int SHOW_NOTIFICATION_INTERVAL = 30; //一个月时显示通知
    
    private static final int RANDOM_NOTIFICATION_NUM = 5;
    
    private static AppUseTip appUseTip = null;
    
    /**
     * Set by startAutoTipAlarmer; cancelAlarm has an effect only after this process has armed an
     * alarm, because this field and sender start null.
     */
    private AlarmManager alarm = null;
    
    private AlarmManager startServicealarm = null;
    
    private PendingIntent sender = null;
    
    private AppUseTip()
    {
        
    }
    
    public static synchronized AppUseTip getInstance()
    {
        if (appUseTip == null)
        {
            appUseTip = new AppUseTip();
        }
        return appUseTip;
    }
    
    public void showNotification(Context context)
    {
        Intent intent = new Intent(context, StartActivity.class);
        PendingIntent def = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title, content;
        title = context.getString(R.string.app_use_tip_title);
        content = context.getString(R.string.app_use_tip);
        Notification notif;
        // Two modes: a user who has used the app gets a random tip that auto-cancels, while one
        // who has not gets the fixed usage tip marked non-clearable.
        boolean isUse = AppUseTip.getInstance().isUseApp(context);
        
        if (isUse)
        {
            content = generateRandomNotification(context);
            // A null tip, which happens when the auto-backup tip is picked while auto backup is
            // already on, means nothing is shown this time.
            if (content == null)
            {
                return;
            }
            notif = new Notification(R.drawable.mainlaunch_onekeybackup, content, System.currentTimeMillis());
            notif.flags = Notification.FLAG_AUTO_CANCEL;
        }
        else
        {
            notif = new Notification(R.drawable.mainlaunch_onekeybackup, content, System.currentTimeMillis());
            notif.flags = Notification.FLAG_NO_CLEAR;
        }
        // 下面两行为了适配定制通知栏
        notif.contentIntent = def;
        notif.contentView = new RemoteViews(context.getPackageName(), R.layout.reminder_notify);
        notif.contentView.setTextViewText(R.id.title, title);
        notif.contentView.setTextViewText(R.id.content, content);
        // The tag plus the drawable id identify this notification, so cancelNotification removes
        // exactly this one and a new one replaces an old one.
        nm.notify(NOTIFICATION_TAG, R.drawable.mainlaunch_onekeybackup, notif);
    }
    
    private String generateRandomNotification(Context context)
    {
        String content = null;
        Random random = new Random();
        // nextInt(5) gives 0 to 4, so the tip number is 1 to 5; e.g. 3 picks the auto-backup tip,
        // which is skipped when auto backup is open.
        int notificationNum = random.nextInt(RANDOM_NOTIFICATION_NUM) + 1;
        switch (notificationNum)
        {
            case 1:
                content = context.getString(R.string.period_tip_1);
                break;
            case 2:
                content = context.getString(R.string.period_tip_2);
                break;
            case 3:
                AutoBackupSettings apb = new AutoBackupSettings();
                if (apb.isAutoBackupOpen())
                {
                    content = null;
                }
                else
                {
                    content = context.getString(R.string.period_tip_3);
                }
                break;
            case 4:
                content = context.getString(R.string.period_tip_4);
                break;
            case 5:
                content = context.getString(R.string.period_tip_5);
                break;
            
            default:
                break;
        }
        return content;
    }
    
    public void showFirstImportNotification(Context context)
    {
        String title, content;
        
        title = context.getString(R.string.app_use_tip_title);
        Intent intent = new Intent(context, StartActivity.class);
        PendingIntent def = PendingIntent.getActivity(context, 0, intent, 0);
        
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        content = context.getString(R.string.FirstImport_title);
        
        Notification notif = new Notification(R.drawable.mainlaunch_onekeybackup,
                                              content,
                                              System.currentTimeMillis());
        notif.setLatestEventInfo(context, title, content, def);
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        // Tagged with the title string rather than NOTIFICATION_TAG, so only the title-tagged
        // cancel in clearAllNotification removes it.
        nm.notify(title, R.drawable.mainlaunch_onekeybackup, notif);
    }
    
    private void cancelNotification(Context context)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG, R.drawable.mainlaunch_onekeybackup);
    }
    
    public void clearAllNotification(Context context)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the untagged, the title-tagged and the NOTIFICATION_TAG variants of the same id,
        // which covers both notification methods.
        nm.cancel(R.drawable.mainlaunch_onekeybackup);
        nm.cancel(context.getString(R.string.app_use_tip_title), R.drawable.mainlaunch_onekeybackup);
        nm.cancel(NOTIFICATION_TAG, R.drawable.mainlaunch_onekeybackup);
    }
    
    public void cancelAlarm()
    {
        if (alarm != null)
        {
            alarm.cancel(sender);
        }
    }
    
    public void destoryTipFunction(Context context)
    {
        cancelNotification(context);
        cancelAlarm();
        // Clears both recorded flags so a later judgeAndSetAlarmer call sees no alarm and no
        // notification; setAppIsUsed then switches showNotification to random tips.
        setAlarmExist(context, false);
        setNotificationExist(context, false);
        setAppIsUsed(context);
    }
    
    /**
     * 判断是否弹出通知或者设置下一次闹铃
     * @param context
     * @param action
     */
    public synchronized void judgeAndSetAlarmer(Context context, final String action)
    {
        long lastTime = getLastStartAlarmTime(context);
        long nowTime = System.currentTimeMillis();
        
        // Whole days since the last arming, truncated, e.g. 45.7 days gives 45. A stored time of 0
        // (never armed) gives a very large count and lands in the final branch, which arms from
        // now.
        int passedDays = (int)((nowTime - lastTime) / (1000 * 24 * 60 * 60));
        
        if (passedDays < SHOW_NOTIFICATION_INTERVAL)
        {
            // Under 30 days, the alarm is only re-armed at the original due time (last time plus
            // 30 days), and only when no alarm is recorded; e.g. armed 10 days ago gives an alarm
            // in 20 days.
            if (!isAlarmExist(context) && lastTime > 0)
            {
                startAutoTipAlarmer(context, (lastTime + TIP_INTERVAL));
                setAlarmExist(context, true);
            }
        }
        else if (passedDays >= SHOW_NOTIFICATION_INTERVAL && passedDays < MAX_NOTIFICATION_INTERVAL)
        {
            // From 30 up to 179 days, a notification is shown only for the tip alarm or a boot
            // broadcast, and only if none is recorded; either way the alarm is re-armed 30 days
            // from now.
            if ((APP_USE_TIP.equals(action) || BOOT_COMPLETED.equals(action)) && (lastTime > 0))
            {
                boolean isNotificationExist = getInstance().isNotificationExist(context);
                if (!isNotificationExist)
                {
                    showNotification(context);
                    doAfterShowNotification(context, isUseApp(context));
                }
            }
            startAlarmerForPeriodTip(context, nowTime);
        }
        else
        {
            startAlarmerForPeriodTip(context, nowTime);
        }
        
        // After a boot or update broadcast the process is killed when getUsingUIStatus returns
        // false; this happens only after the alarm work above has finished.
        if ((BOOT_COMPLETED.equals(action) || UPDATE_MODULE_BROADCAST.equals(action))
            && !BackupApplication.getUsingUIStatus())
        {
            Logging.d("action =" + action);
            killSelf();
        }
    }
    
    private void killSelf()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * 用于判断当前时间距离上一次闹铃时间是否已经超过特定天数
     * @param context
     * @param periodDays
     * @return
     */
    public boolean showNotificationWhenExceedSpecialDay(Context context, int periodDays)
    {
        long lastTime = getLastStartAlarmTime(context);
        long nowTime = System.currentTimeMillis();
        
        // Uses the same whole-day truncation as judgeAndSetAlarmer; with no stored time the count
        // is very large and the result is true.
        int passedDays = (int)((nowTime - lastTime) / (1000 * 24 * 60 * 60));
        
        return (passedDays >= periodDays);
    }
    
    public void doAfterShowNotification(Context context, boolean isUse)
    {
        if (!isUse)
        {
            // Only the non-clearable notification of an unused app is recorded, so for a used app
            // each due alarm can show a fresh tip.
            setNotificationExist(context, true);
        }
    }
    
    /**
     * 注册闹铃：周期提示
     * @param context
     * @param nowTime
     */
    public void startAlarmerForPeriodTip(Context context, long nowTime)
    {
        startAutoTipAlarmer(context, (nowTime + TIP_INTERVAL));
        // Stores nowTime as the new reference, so the next judgement counts days from here.
        setLastStartAlarmTime(context, nowTime);
        setAlarmExist(context, true);
    }
    
    private void startAutoTipAlarmer(Context context, long time)
    {
        alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent newintent = new Intent(context, AppUseTipReceiver.class);
        newintent.setAction(AppUseTip.APP_USE_TIP);
        // Request code 0 with the same component and action each time, so the PendingIntent
        // matches the earlier one and set replaces the pending alarm instead of adding another.
        sender = PendingIntent.getBroadcast(context, 0, newintent, 0);
        alarm.set(AlarmManager.RTC_WAKEUP, time, sender);
    }
    
    public void startServiceAlarmer(Context context)
    {
        long nowTime = System.currentTimeMillis();
        setServiceAlarmer(context, (nowTime + INTERVAL_AFTER_BOOT_COMPLETED));
    }
    
    private void setServiceAlarmer(Context context, long time)
    {
        startServicealarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent newintent = new Intent(context, BootBroadcastReceiver.class);
        newintent.setAction(AppUseTip.START_SERVICE);
        PendingIntent serviceSender = PendingIntent.getBroadcast(context, 0, newintent, 0);
        // Targets BootBroadcastReceiver with its own action, separate from the tip alarm; this
        // PendingIntent is not kept, so cancelAlarm does not cancel it.
        startServicealarm.set(AlarmManager.RTC_WAKEUP, time, serviceSender);
    }
    
    /**
     * 查看apk是否被使用过，返回值为true代表apk被使用过，false没有被使用过
     * @param context
     * @return
     */
    public boolean isUseApp(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        return prefs.getBoolean("isuseapp", false);
    }
    
    /**
     * 应用被使用的标志
     */
    private void setAppIsUsed(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isuseapp", true);
        editor.commit();
    }
    
    public void clearTipData(Context context){
    	SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Removes every key in the file, including the period-tip switch and the first-import
    	// flag, not only the reminder state.
    	editor.clear();
    	editor.commit();
    }
    
    /**
     * 存储上次注册闹铃的时间：周期提示
     * @param context
     * @return
     */
    private long getLastStartAlarmTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored, which judgeAndSetAlarmer treats as not yet armed.
        long timeMillis = prefs.getLong("startalarmtime", (long)0);
        return timeMillis;
    }
    
    private void setLastStartAlarmTime(Context context, long time)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("startalarmtime", time);
        editor.commit();
    }
    
    /**
     *  查看是否有注册中的AlarmManager
     * @param context
     * @return
     */
    private boolean isAlarmExist(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        return prefs.getBoolean("alarmexist", false);
    }
    
    public void setAlarmExist(Context context, boolean isExist)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alarmexist", isExist);
        editor.commit();
    }
    
    /**
     * 查看是否有正在显示的通知
     * @param context
     * @return
     */
    public boolean isNotificationExist(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        return prefs.getBoolean("notificationexist", false);
    }
    
    /**
     * 是一个内部方法，不对外开放
     * @param context
     * @param isExist
     */
    private void setNotificationExist(Context context, boolean isExist)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notificationexist", isExist);
        editor.commit();
    }
    
    /**
     * 从本地缓存文件中读取“周期提示”设置值
     * @param context
     * @return
     */
    public boolean isPeriodTipOpen(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        return prefs.getBoolean("periodtip", false);
    }
    
    public void setPeriodTip(Context context, boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("periodtip", value);
        editor.commit();
    }
    
    public boolean isFirstImportedTipHappened(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        boolean firstImportedData = prefs.getBoolean("importedData", false);
        Logging.d("firstImported step0 happed:" + firstImportedData);
        return firstImportedData;
    }
    
    private void setHasImported(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("importedData", true);
        editor.commit();
    }
    
    public void setHasImportedInPrefFile(Context context)
    {
        // Writes the flag only once; later calls find it set and do nothing.
        if (!isFirstImportedTipHappened(context))
        {
            setHasImported(context);
        }
    }
}

/*
 * Runs a foreground service that shows and refreshes a single progress notification for backup and
 * restore work, driven entirely by start intents. Each start with ACTION_NOTIFICATION_CONTROL
 * carries a command, a percentage, a process type and a class type. Show and update both rebuild
 * the notification view and call startForeground, while remove leaves the foreground and stops the
 * service. The class type picks the activity a tap opens, but the tap target is fixed only when
 * the Notification object is first built.
 */
package com.talletia.backup.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.AppProcess;
import com.talletia.backup.view_blueBG.CBProcessView;
import com.talletia.backup.view_blueBG.LocalOneKeyBackupProcessActivity;

public class BackgroundRunningService extends Service{
    private boolean isNotificationShowing = false;
    private Notification notification = null;
    private String notifyInfoStr = "";
    /**
     * Reassigned on every control intent, even for remove, yet read only when the notification is
     * first created.
     */
    private Class<?> notifyClass = null;

    /**
     * Fixed id passed to startForeground, so every show or update replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 18;
    
    public static final String ACTION_NOTIFICATION_CONTROL = "action_notification_control";
    public static final String COMMAND_KEY = "cmd_key";
    
    public static final String START_SERVICE_CLASS = "start_service_class";
    
    public static final String KEY_COMMAND_SHOW = "show_notification";
    public static final String KEY_COMMAND_UPDATE = "update_notification";
    public static final String KEY_COMMAND_REMOVE = "remove_notification";
    
    public static final String PROCESS_TYPE = "processType";
    /**
     * Progress value, read with default 0 and drawn against a bar maximum of 100.
     */
    public static final String PENCENT = "pencent";
    
    /**
     * Class-type values read from START_SERVICE_CLASS and mapped to activities by
     * getClassFromClassType; DATA_PROCESS_CLASS is used when the extra is missing.
     */
    public static final int DATA_PROCESS_CLASS = 0;
    public static final int APP_PROCESS_CLASS = 1;
    public static final int CLOUD_PROCESS_CLASS = 2;
    public static final int ONEKEY_PROCESS_CLASS = 3;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        Logging.d("cko1");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("cko2");
        // A null intent yields a null action and is only logged.
        String action = intent != null ? intent.getAction() : null;
        if(ACTION_NOTIFICATION_CONTROL.equals(action)){
            String cmd = intent.getStringExtra(COMMAND_KEY);
            int pencent = intent.getIntExtra(PENCENT, 0);
            int processType = intent.getIntExtra(PROCESS_TYPE, 0);
            
            int notifyClassType = intent.getIntExtra(START_SERVICE_CLASS, DATA_PROCESS_CLASS);
            notifyClass = getClassFromClassType(notifyClassType);
            
            Logging.d("[onStartCommand] action:"+ action + ",cmd:" + cmd + ",pencent:"+pencent );
        
            if(KEY_COMMAND_SHOW.equals(cmd)){
                showNotification(pencent, processType);
            }else if(KEY_COMMAND_UPDATE.equals(cmd)){
                updateNotification(pencent, processType);
            }else if(KEY_COMMAND_REMOVE.equals(cmd)){
                removeNotification();
            }
                
        }else{
            Logging.d("illegality action:"+ action);
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Show and update both delegate to createNotification, so the two commands behave the same.
     */
    private void showNotification(int pencent, int processType) {
        createNotification(pencent, processType);
    }
    private void updateNotification(int pencent, int processType) {
        createNotification(pencent, processType);
    }
    
    /**
     * Ends the foreground state with its notification removed and stops the service, so a later
     * control intent starts a fresh instance.
     */
    public void removeNotification() {
        this.stopForeground(true);
        this.stopSelf();
    }
    
    public boolean isNotificationShowing() {
        return isNotificationShowing;
    }

    public void setNotificationShowing(boolean isNotificationShowing) {
        this.isNotificationShowing = isNotificationShowing;
    }
    
    /**
     * Builds the Notification once, with FLAG_ONGOING_EVENT and a tap intent to notifyClass, then
     * on every call replaces its content view and re-enters the foreground. For example, pencent
     * 40 shows the bar at 40 with the text "40%", while pencent 100 hides the bar and shows the
     * completion text for the process type.
     */
    public void createNotification(int pencent, int processType){
        String notifyStr = getNotifyTitleString(processType);
        notifyInfoStr = getNotifyInfoString(processType);
        
        if (notification == null) {
            notification = new Notification(
                    R.drawable.mainlaunch_onekeybackup, notifyStr,System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            
            Intent notificationIntent = new Intent(this, notifyClass);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent intent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
            notification.contentIntent = intent;
        }
        
        // A new RemoteViews on each call drops view changes from the previous call, such as a
        // hidden progress bar.
        notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.process_notify);
        notification.contentView.setProgressBar(R.id.progressBar1, 100, pencent, false);
    
        notification.contentView.setTextViewText(R.id.title, notifyStr);
        if(pencent == 100)
        {
            notification.contentView.setViewVisibility(R.id.progressBar1, View.GONE);
            notification.contentView.setTextViewText(R.id.textView1, notifyInfoStr);
        }else{
            notification.contentView.setTextViewText(R.id.textView1, pencent + "%");
        }

        startForeground(NOTIFICATION_ID, notification);                             
    }
    /**
     * Type 0 gives the backup title, 1 the restore title, and any other type null.
     */
    private String getNotifyTitleString(int processType){
        String str = null;
        if(processType == 0) {
            str  = getString(R.string.Background_backup);
        }else if(processType == 1){
            str  = getString(R.string.Background_restore);
        }
        return str;
    }
    
    /**
     * Unlike the title, every type other than 0 gets the restore completion text.
     */
    private String getNotifyInfoString(int processType){
        String str;
        if(processType == 0) {
            str  = getString(R.string.Background_backup_complete);
        }else {
            str  = getString(R.string.Background_restore_complete);
        }
        return str;
    }
    
    /**
     * Maps a class-type constant to the activity opened from the notification; unknown values give
     * null.
     */
    private Class<?> getClassFromClassType(int type){
        Class<?> notifyClass;
        switch(type){
            case CLOUD_PROCESS_CLASS:notifyClass = CBProcessView.class ;break;
            case DATA_PROCESS_CLASS:notifyClass = com.talletia.backup.view_blueBG.Process.class ;break;
            case APP_PROCESS_CLASS:notifyClass = AppProcess.class;break;
            case ONEKEY_PROCESS_CLASS:notifyClass = LocalOneKeyBackupProcessActivity.class;break;
            default:notifyClass = null;
        }
        
        return notifyClass;
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

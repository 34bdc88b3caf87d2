/*
 * Handles the auto-backup broadcast in two modes, chosen only by whether the intent carries an
 * action. An intent without an action starts a run. Unless the UI reports it is in use, the
 * receiver raises the shared auto-backup status flag and posts a running notice. A worker thread
 * then deletes overdue files, checks that some item is selected and that space suffices, and calls
 * AutoBackup.startAutoBackup. In both cases AutoBackup.registerAutoBackup is called again. Any
 * intent with an action is taken as completion and clears the flag. All notices share one id, so
 * each replaces the one before.
 */
package com.talletia.backup.service;

import com.talletia.backup.composer.DataType;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.LauncherActivity;

import java.util.List;
import java.util.Map;

public class AutoBackupReceiver extends BroadcastReceiver {
    /**
     * Any non-null action reaches the completion branch of onReceive, because the action value
     * itself is never compared there.
     */
    public static final String ACTION_AUTOBACKUP_COMPLETED = "com.talletia.backup.AUTOBACKUP_COMPLETED";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction() == null) {
            if (!BackupApplication.getUsingUIStatus()) {
                BackupApplication.setAutoBackupStatus(true);
                Logging.d("---showNotification");
                showNotification(context,R.string.autobackup_is_running);
                new  Thread(new Runnable() {
                    public void run() {
                        Logging.d("---startAutoBackup");
                        // Gives the worker thread a Looper, which creating a Handler on this
                        // thread requires.
                        Looper.prepare();
                        AutoBackup.getInstance().delOverdueFiles();
                        Map<String,Boolean> map = new AutoBackupSettings().getItems();               
                        if ((getNumOfBackupItems(map) != 0)) {
                            // Equal values pass the check, e.g. 500 available against 500 needed
                            // starts the backup.
                            if (AutoBackup.getInstance().getAvailSpace() >= AutoBackup.getInstance().getBackupNeedSpace(map)) {
                                // The status flag stays raised on this path and is cleared in the
                                // completion branch when an intent with an action arrives.
                                AutoBackup.getInstance().startAutoBackup(map);
                            }else {
                                // Posted under the same id as the running notice, so it replaces
                                // it; the flag is dropped here because this path never calls
                                // startAutoBackup.
                                showNotification(context,R.string.NoSpace);
                                BackupApplication.setAutoBackupStatus(false);
                            }
                        }else{
                            Logging.d("---clearNotification");
                            clearNotification(context);
                            BackupApplication.setAutoBackupStatus(false);
                        }
                    }
                }).start();   
            }else {
                showNotification(context,R.string.autobackup_is_cancled);
            }
            // Runs on the receiving thread, possibly before the worker finishes, for both the
            // started and the cancelled run.
            AutoBackup.getInstance().registerAutoBackup();
        }else {
            Logging.d("---clearNotification");
            clearNotification(context); 
            showCompleteNotification(context,R.string.Background_backup_complete);
            BackupApplication.setAutoBackupStatus(false);
        }
    }

    /**
     * The drawable id doubles as the notification id, and the notice has no tap action.
     */
    private void showNotification(Context context,int id) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.mainlaunch_onekeybackup, context.getString(id), System.currentTimeMillis());
        notification.setLatestEventInfo(context, context.getString(id), null, null);
        notificationManager.notify(R.drawable.mainlaunch_onekeybackup, notification);
    }
    
    /**
     * Uses the same id as showNotification, so it replaces the running notice; a tap opens
     * LauncherActivity and FLAG_AUTO_CANCEL then removes it.
     */
    private void showCompleteNotification(Context context,int id) {
        
        //添加PendingIntent参数。
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, LauncherActivity.class), 0);
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.mainlaunch_onekeybackup, context.getString(id), System.currentTimeMillis());
        //添加pendingIntent,点击一下自动消失
        notification.setLatestEventInfo(context, context.getString(id), null,pendingIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.drawable.mainlaunch_onekeybackup, notification);
    }

    private void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.drawable.mainlaunch_onekeybackup);
    }

    /**
     * Counts the data types from DataTypeList whose toString name maps to true, e.g. three types
     * with two marked true gives 2. Every type name needs an entry, since the Boolean is unboxed
     * directly.
     */
    private int getNumOfBackupItems(Map<String, Boolean> itemMap) {
        List<DataType> dataTypeList;
        int itemsNum = 0;
        dataTypeList = DataTypeList.getDataTypeList();
        for (int i = 0; i < dataTypeList.size(); i++) {
            String menu = dataTypeList.get(i).toString(); 
            if (itemMap.get(menu)) {
                itemsNum++;
            }
        }
        return itemsNum;
    }
}

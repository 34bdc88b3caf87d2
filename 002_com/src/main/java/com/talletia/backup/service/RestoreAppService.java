/*
 * Runs a bound service that tracks which kinds of user data changed and lets another process read
 * and clear that record. On creation it registers content observers on messages, MMS, call log,
 * notes, calendar and contacts. Each change sets one bit (2 to the power of the view type) in a
 * shared static mask, which is debounced and written through ActionService.setInitBits. The
 * IRestoreAppService binder reads the persisted mask, clears processed bits, inserts into the
 * secure settings table, records a stop request and can reboot the phone. A contact change may
 * also raise the AppUseTip notification.
 */
package com.talletia.backup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.StartActivity;
import com.talletia.restore.aidl.IRestoreAppService;

import java.io.IOException;
import java.util.ArrayList;

public class RestoreAppService extends Service {
    private static final String LOG_TAG = "RestoreAppService";
    private static final String NameKey = "name";
    private static final String ValueKey = "value";
    private static final String SettingsSecureURI = "content://settings/secure";
    
    /**
     * The mask value of a type is 2^type, so contacts is 1, messages 2, MMS 4, calendar 8, call
     * history 16 and notes 256.
     */
    private static final int View_Contacts = 0;//Contacts Change
    private static final int View_Messages = 1;//Messages Change
    private static final int View_MMS = 2;//MMS Change
    private static final int View_Calendar = 3;//Calendar Change
    private static final int View_CallHistory = 4;//CallHistory Change
    private static final int View_Notes = 8;//Note Change
    
    private static final String TAG = "BACKUPNOTIFY";
    /**
     * Set in onCreate and returned by getOkbServiceInstance; null until the service is first
     * created.
     */
    private static RestoreAppService mInstance = null;
    public static final int serviceResponseWaiting = 0;
    public static boolean bThreadTimeout = false;
    public static boolean bSystemFinish = false;
    public static int serviceResponseSuc = 1;
    public static int serviceResponseFail = 2;
    /**
     * Returned to clients by isExternalServiceFinish, starting at serviceResponseWaiting.
     */
    public int serviceResponse = serviceResponseWaiting;
    boolean bTerminateDataBk = false;
    
    /**
     * Reboots through PowerManager with a null reason; reached from the binder's rebootPhone.
     */
    public void rebootPhoneRestoreApp() {
        PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
        powermanager.reboot(null);
    }
    
    /**
     * For calls from another process, these methods run on a binder thread rather than the main
     * thread.
     */
    private final IRestoreAppService.Stub binder = new IRestoreAppService.Stub() {

        /**
         * Add an item to settings secure table.
         */     
        @Override
        public boolean addItemToSecureTable(String name, String value) throws RemoteException {
            ContentValues values = new ContentValues();
            values.put(NameKey, name);
            values.put(ValueKey, value);
            // Both values go in as strings under the name and value columns; false means insert
            // returned no row Uri.
            Uri result = getApplicationContext().getContentResolver().insert(Uri.parse(SettingsSecureURI), values);
            if(result == null){
                Log.d(LOG_TAG, "addItemToSecureTable faild");
                return false;
            }
            Log.d(LOG_TAG, "addItemToSecureTable success" + result.toString());
            return true;        
        }
        
        /**
         * get service status: waiting, suc or fail
         */     
        @Override
        public int isExternalServiceFinish() throws RemoteException {
            return serviceResponse;
        }
        
        @Override
        public void terminateExternalService() throws RemoteException {
            bTerminateDataBk = true;
        }
        
        @Override
        public int getInitValueFromFile() throws RemoteException {
            // Returns 0 when reading fails, the same value as a mask with no bits set.
            int value = 0;
            Log.i(LOG_TAG, "getNotifyValue enter");
            try {
                value = ActionService.getInstance().getInitBits();
                Log.d(LOG_TAG, " Bits: "+ value);
            } catch (IOException e) {
                Log.w(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
            return value;
        }
        
        @Override
        public int writeProcessedValueToFile(int processedBits) throws RemoteException {
            Log.i(LOG_TAG, "SetNotifyValue enter");
            // A zero mask clears nothing, so the stored bits are not touched.
            if(processedBits != 0) {
                try {
                    int oldValue = ActionService.getInstance().getInitBits();
                    int i = oldValue & processedBits;
                    // Subtracting the shared bits clears exactly the processed bits that were set:
                    // old 11 (1011) with processed 3 (0011) gives 11 - 3 = 8, and processed bits
                    // that were not set are ignored.
                    int writeBits = oldValue - i;
                    Log.d(LOG_TAG, " writeBits: "+ writeBits);
                    ActionService.getInstance().setInitBits(writeBits);
                } catch (IOException e) {
                    Log.w(LOG_TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
            // Returns 0 in every case; an IOException is only logged.
            return 0;
        }
        

        /**
         * reboot phone after Recovery App
         */
        @Override
        public void rebootPhone() throws RemoteException {
            rebootPhoneRestoreApp();
        }
    };
    
    @Override
    public IBinder onBind(Intent arg0) {
        Log.i(LOG_TAG, "RestoreAppService onBind ");
        FileInOutUtil fioUtil = new FileInOutUtil();
        // Prepares the temporary data directory before the binder is handed to the client.
        fioUtil.createTmpDataDir();
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Log.i(LOG_TAG, "RestoreAppService onCreate ");
        
        boolean BACKUPNOTIFY = true;
        if (BACKUPNOTIFY) {
            RegisterBackupNotify();
        }
    }
    
    /**
     * Each observer gets a Handler made on the thread running onCreate, so onChange callbacks are
     * posted to that thread's Looper.
     */
    private void RegisterBackupNotify(){
        ArrayList<UriItem> uriList = new ArrayList<UriItem>();
        uriList.add(new UriItem(new ChangeObserver(View_Messages), Uri.parse("content://sms/")));//短信记录 
        uriList.add(new UriItem(new ChangeObserver(View_MMS), Uri.parse("content://mms-sms/")));//彩信记录 
        uriList.add(new UriItem(new ChangeObserver(View_CallHistory), Uri.parse("content://call_log")));//通话记录 
        uriList.add(new UriItem(new ChangeObserver(View_Notes), Uri.parse("content://talletia.com.cn.provider.NotePad/notes")));//便签记录 
        // Parses the SDK level string: level 8 and above watch the com.android.calendar authority,
        // older levels the calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK)>=8) {
            uriList.add(new UriItem(new ChangeObserver(View_Calendar), Uri.parse("content://com.android.calendar")));//日历记录
        }
        else {
            uriList.add(new UriItem(new ChangeObserver(View_Calendar), Uri.parse("content://calendar")));//日历记录
        }
        uriList.add(new UriItem(new ChangeObserver(View_Contacts), ContactsContract.Contacts.CONTENT_URI));//联系人记录 
        for (int i = 0;i < uriList.size(); i ++) {
            // notifyForDescendants is true, so changes to rows below each URI also fire the
            // observer.
            getContentResolver().registerContentObserver(uriList.get(i).uri, true, uriList.get(i).observer);
        }
    }

    /**
     * All instances share the static debounce state, so changes from any table fold into one
     * pending mask and one writer thread. onChange and the writer's checks hold the class lock
     * while touching that state.
     */
    static class ChangeObserver extends ContentObserver {
        private int type;
        static final int DELAY_TIME = 2000;
        /**
         * Deadline after which the writer may persist; it is volatile because the writer thread
         * polls it outside the lock.
         */
        static volatile long doTaskTime = 0;
        static int changeBits = 0;
        /**
         * True while a writer thread exists, so a new change only ORs its bit in instead of
         * starting another thread.
         */
        static boolean taskIsRuning = false;
        
        public ChangeObserver(int table) {
            super(new Handler());
            type = table;
        }
        
        @Override
        public void onChange(boolean selfChange) {
            long beginTime = System.currentTimeMillis();
            synchronized (ChangeObserver.class) {
                // Every change pushes the deadline 2000 ms out; e.g. an SMS change at t=0 and a
                // contact change at t=1500 move it to 3500 and leave mask 3.
                doTaskTime = System.currentTimeMillis() + DELAY_TIME;
                if(taskIsRuning) {
                    changeBits = changeBits | (int)Math.pow(2, type);
                }else {
                    taskIsRuning = true;
                    try {
                        // A new burst starts from the persisted mask, so bits not yet cleared by
                        // writeProcessedValueToFile carry over.
                        changeBits = ActionService.getInstance().getInitBits();
                        changeBits = changeBits | (int)Math.pow(2, type);
                        
                        // wait until no change has arrived for DELAY_TIME, then persist the bits
                        Thread taskThread = new Thread()
                        {
                            public void run() {
                                boolean done = false;
                                while (!done) {
                                    while (System.currentTimeMillis() < doTaskTime) {
                                        try {
                                            sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    int written;
                                    synchronized (ChangeObserver.class) {
                                        written = changeBits;
                                    }
                                    doDelayTask();
                                    synchronized (ChangeObserver.class) {
                                        // If a change added a new bit during doDelayTask, the mask
                                        // differs and the loop waits out the deadline and writes
                                        // again. An already-set bit leaves the mask equal, and the
                                        // thread ends.
                                        if (changeBits == written) {
                                            taskIsRuning = false;
                                            done = true;
                                        }
                                    }
                                }
                            }   
                        };
                        taskThread.start();
                    } catch (IOException e) {
                        // On a read failure no thread starts, and this change's bit is not
                        // recorded.
                        taskIsRuning = false;
                        e.printStackTrace();
                    }                                
                }
            }
            long endTime = System.currentTimeMillis();
            Log.i(TAG, "onChange cost Time:" + (endTime - beginTime));
        }
        
        /** Tells the user that the contacts changed since the last backup; a tap opens the app. */
        static void showConactUpateNotification(Context context) {
            String title = context.getString(R.string.contact_reminder_title);
            String content = context.getString(R.string.contact_reminder_info);
            PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);
            Notification notif = new Notification.Builder(context).setSmallIcon(R.drawable.mainlaunch_onekeybackup)
                    .setContentTitle(title).setContentText(content).setContentIntent(open).setAutoCancel(true).build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(title, R.drawable.mainlaunch_onekeybackup, notif);
        }

       /**
        * Runs on the writer thread after the quiet period. A set contact bit may raise the tip
        * notification, and then the mask is written only if it differs from the persisted value.
        */
       private void doDelayTask() {
            int isContactChanged = 0;
            int bit = changeBits;
            
            isContactChanged = bit & (int)Math.pow(2, View_Contacts);
            //发通知栏
            if(isContactChanged != 0 ) {
                boolean isNotificationExist = AppUseTip.getInstance().isNotificationExist(BackupApplication.getContext());
                boolean isUse = AppUseTip.getInstance().isUseApp(BackupApplication.getContext());
                // No tip is shown when one is already recorded or the app counts as used;
                // otherwise AppUseTip decides, given the argument 1.
                if(isNotificationExist || isUse) {
                    
                }else{
                    boolean isShowNotification = AppUseTip.getInstance().showNotificationWhenExceedSpecialDay(BackupApplication.getContext(), 1);
                    if(isShowNotification) {
                        AppUseTip.getInstance().showNotification(BackupApplication.getContext());
                        AppUseTip.getInstance().doAfterShowNotification(BackupApplication.getContext(), isUse);
                    }
                }                                       
            }            
            try {
                int currentBits = ActionService.getInstance().getInitBits();
                Log.i(TAG, "get The value of fileBits: " + currentBits);
                if(changeBits != currentBits) {
                    Log.i(TAG, "set value  fileBits:" + changeBits);
                    ActionService.getInstance().setInitBits(changeBits);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(LOG_TAG, "RestoreAppService onUnbind ");
        return super.onUnbind(intent);
    }
    
    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static RestoreAppService getOkbServiceInstance() {
        return mInstance;
    }
}

/*
 * Runs a cloud-disk backup or restore of selected media files (media types 0 to 2) or apps (media
 * type 3) on a worker thread and shows per-item progress in a list. onCreate reads the intent
 * extras, builds one display map per item, wires the buttons and then calls runThread, which takes
 * a wake lock and starts the backup or restore thread. The engine on that thread reports through a
 * MediaReporter bound to myHandler, so start, end and completed messages update dataMapList, the
 * success and failure counts and the percent on the main thread. On completion a log entry is
 * written and the layout switches to its finished state. If items failed, a dialog offers to
 * relaunch this activity with only the failed items.
 */
package com.talletia.backup.clouddisk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.clouddisk.controller.EngineBackup2CloudDisk;
import com.talletia.backup.clouddisk.controller.EngineRestoreFromDisk;
import com.talletia.backup.clouddisk.controller.MediaReporter;
import com.talletia.backup.clouddisk.controller.WorkingThreadStatus;
import com.talletia.backup.clouddisk.entity.CloudDiskApp;
import com.talletia.backup.clouddisk.entity.CloudFileItem;
import com.talletia.backup.clouddisk.receiver.NetStateBroadcastReceive;
import com.talletia.backup.common.AnimationRotateMgr;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataProcessListAdapter;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.view_blueBG.CBProcessView;
import com.talletia.backup.view_blueBG.LauncherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaProgressActivity extends Activity {
    
    /**
     * Values of the OPERATE_TYPE extra; runThread and getLogType treat any value other than
     * BACKUP_OPT as a restore.
     */
    public static final int BACKUP_OPT = 0;
    public static final int RESTORE_OPT = 1;
    /**
     * Message.what codes that myHandler dispatches: START carries the item index as an Integer in
     * obj, END carries the index in arg1 and the result code in arg2.
     */
    public static final int MEDIA_MSG_START = 0;
    public static final int MEDIA_MSG_END = 1;
    public static final int MEDIA_MSG_COMPLETED = 2;
    
    /**
     * Extra keys read in getDataFromLastActivity and written again by the retry dialog when it
     * relaunches this activity.
     */
    public static final String MEDIA_TYPE = "MEDIA_TYPE";
    public static final String OPERATE_TYPE = "OPERATE_TYPE";
    public static final String MEDIA_PATH_LIST = "MEDIA_PATH_LIST";
    public static final String MEDIA_FILESIZE_LIST = "MEDIA_FILESIZE_LIST";
    public static final String APP_RESTORE_METHOD = "APP_RESTORE_METHOD";
    public static final String APP_BACKUP_LIST = "APP_BACKUP_LIST";
    public static final String APP_RESTORE_LIST = "App_RESTORE_LIST";
    private static final int DIALOG_BACKUP_CANCLE = 0;
    /**
     * Built in setListView; its item positions match dataMapList.
     */
    private DataProcessListAdapter myAdapter = null;
    private ListView listItems;
    private TextView mPercentTxt;

    private Button mStopButton;
    private Button miniButton;
    /**
     * One map per item, in the same order as the source list; the handler edits STATUS,
     * animationDrawable and drawn in place and then notifies the adapter.
     */
    private List<Map<String, Object>> dataMapList = null;
    /**
     * Paths of media items; replaced by the intent list for non-app types and pruned in place
     * before a retry.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();
    private TextView mPrompt;
    private TextView mWait;
    private PowerManager.WakeLock mWakeLock;
    private int mediaType = 0;
    /**
     * Seeded in setTextView; setNotificationText compares against it to rate-limit prompt changes.
     */
    private long lastTime = 0;
    private MediaReporter reporter = null;
    /**
     * Created in runThread before either worker starts, shared with the engine and the
     * network-state receiver; end() is called on cancel.
     */
    private WorkingThreadStatus threadStatus = null;
    private EngineRestoreFromDisk restoreEngine = null;
    private EngineBackup2CloudDisk backupDiskEngine = null;
    /**
     * False while work runs; decides whether the back key cancels or navigates to the launcher.
     */
    private boolean bFinsh = false;
    private int typeOpt = BACKUP_OPT;
    /**
     * Index of the item the engine is working on, replaced by each START message; END messages for
     * any other index are ignored.
     */
    private int curTask = 20;
    /**
     * Stays -1 until init sets it to the item count; progress percent is computed only when it is
     * non-negative.
     */
    private int totalNumber = -1;
    protected int successNum = 0;
    private int failedNum = 0;
    /**
     * Positions of succeeded items in the order they were reported; used to prune the lists before
     * a retry.
     */
    private List<Integer> successIndexList = new ArrayList<Integer>();
    private List<String> mfinishRes = new ArrayList<String>();
    /**
     * Set on cancel so the onStop that follows leaving the screen does not post the background
     * notification.
     */
    private boolean isCancelToOnStop = false;
    /**
     * Last percent shown, forwarded with every command sent to the background service.
     */
    private int percentBackground = 0;
    private boolean isNotificationShowing = false;
    /**
     * File sizes for a media restore, parallel to selectedList by position.
     */
    private long[] restoreSizeList;
    private ArrayList<BackupAppInfo> backupAppInfoList = null;
    private ArrayList<CloudDiskApp> restoreAppInfoList = null;
    /**
     * Install mode for app restore; 0 selects the adapter variant that shows per-item install
     * state.
     */
    private int installMethod;
    
    /**
     * The Cancel/Finish button follows the same path as the back key.
     */
    private View.OnClickListener mStopListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };
    
    /**
     * Built on the worker thread, the reporter posts to myHandler, which was created on the main
     * thread, so all UI updates run there.
     */
    final Thread mResotreThread = new Thread() {
        @Override
        public void run() {
            reporter = new MediaReporter(myHandler);
            restoreEngine = new EngineRestoreFromDisk(reporter, threadStatus);
            BackupParameter backupParm;
            
            // Media type 3 passes the app list; other types pair each path with its size.
            if (mediaType == 3) {
                backupParm = new BackupParameter(mediaType, restoreAppInfoList);
            }
            else {
                List<CloudFileItem> fileInfoList = getMediaFileList();                
                backupParm = new BackupParameter(mediaType, fileInfoList);
            }
            restoreEngine.startRestore(backupParm);
        }
        
        // Pairs selectedList[i] with restoreSizeList[i], so the size array must be at least as
        // long as the path list; e.g. paths [a, b] with sizes [10, 20] give items (a, 10) and (b,
        // 20).
        private List<CloudFileItem> getMediaFileList() {
            List<CloudFileItem> fileList = new ArrayList<CloudFileItem>();
            
            for (int i=0; i<selectedList.size(); i++) {
                CloudFileItem item = new CloudFileItem(selectedList.get(i), restoreSizeList[i]);
                fileList.add(item);
            }

            return fileList;
        }

    };
    
    /**
     * Mirrors the restore thread but passes paths directly, since a backup needs no sizes.
     */
    final Thread mBackupThread = new Thread() {
        public void run() {
            reporter = new MediaReporter(myHandler);
            backupDiskEngine = new EngineBackup2CloudDisk(reporter, threadStatus);
            BackupParameter backupParm;
            if (mediaType == 3) {
                backupParm = new BackupParameter(mediaType, backupAppInfoList);
            } else {
                backupParm = new BackupParameter(mediaType, selectedList);
            }
            
            backupDiskEngine.startBackup(backupParm);            
        }
    };

    /**
     * Unknown what codes fall through the switch and are ignored.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MEDIA_MSG_START:
                    handleAppMessageStart(msg);
                    break;
                    
                case MEDIA_MSG_END:
                    handleAppMessageEnd(msg);
                    break;
                    
                case MEDIA_MSG_COMPLETED:
                    handleAppMessageCompleted(msg);
                    break;
            }
        }
    };
    
    /**
     * The theme is set before super.onCreate so it applies to the window; setListView must run
     * before runThread because init reads the size of dataMapList.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (!CommonFunctions.getIsZTETheme()) {
            this.setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.z_media_process_layout);
        getDataFromLastActivity();
        setListView();
        setButtonView();
        setTextView();
        runThread();
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a missing MEDIA_TYPE means type 0 and a
     * missing OPERATE_TYPE means BACKUP_OPT. App operations read app lists; media operations read
     * paths, plus sizes for a restore.
     */
    private void getDataFromLastActivity() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mediaType = bundle.getInt(MediaProgressActivity.MEDIA_TYPE);
        typeOpt = bundle.getInt(MediaProgressActivity.OPERATE_TYPE);
        
        if (mediaType == 3) {
            if (RESTORE_OPT == typeOpt) {
                installMethod = bundle.getInt(MediaProgressActivity.APP_RESTORE_METHOD);
                restoreAppInfoList = bundle.getParcelableArrayList(MediaProgressActivity.APP_RESTORE_LIST);
            } else {
                backupAppInfoList = bundle.getParcelableArrayList(MediaProgressActivity.APP_BACKUP_LIST);
            }
        }
        else {
            selectedList = bundle.getStringArrayList(MediaProgressActivity.MEDIA_PATH_LIST);
            if (RESTORE_OPT == typeOpt) {
                restoreSizeList = bundle.getLongArray(MediaProgressActivity.MEDIA_FILESIZE_LIST);                
            }
        }
    }

    /**
     * Only the app restore with install method 0 gets the adapter that takes installMethod.
     */
    private void setListView() {
        createDataMapList();
        if (isRestoreAppWithoutRoot()) {
            myAdapter = new DataProcessListAdapter(this, R.layout.data_process_status_list,
                    dataMapList, installMethod);
        }
        else {
            myAdapter = new DataProcessListAdapter(this, R.layout.data_process_status_list,
                    dataMapList);
        }
        listItems = (ListView) findViewById(R.id.ListViewItem);
        listItems.setAdapter(myAdapter);
        listItems.setDividerHeight(0);
        listItems.setItemsCanFocus(false);
        listItems.setSelector(R.drawable.selector);
    }

    /**
     * For media, the name is the text after the last slash: "/sdcard/DCIM/a.jpg" gives "a.jpg",
     * and a path without a slash gives lastIndexOf -1, index 0 and the whole string.
     */
    private String getListItemName(int i) {
        String name;
        if (mediaType == 3) {
            if (RESTORE_OPT == typeOpt) {
                name = getApkName(restoreAppInfoList.get(i).getAppName());
            }
            else {
                name = backupAppInfoList.get(i).getAppname();
            }
        }
        else {
            String path = selectedList.get(i);
            int index = path.lastIndexOf("/") + 1;
            name = path.substring(index);
        }
        return name;
    }
    
    /**
     * Returns the second underscore-separated token, e.g. "pkg_Name_2" gives "Name"; the input
     * needs at least one underscore.
     */
    public String getApkName(String fileName) {
        String fullName = fileName;
        String[] nameA = fullName.split("_");
        return nameA[1];
    }
    

    /**
     * The first item starts with the progress drawable and animation flag, since the engine begins
     * there; the others stay blank until a START message reaches them.
     */
    private void createDataMapList() {
        dataMapList = new ArrayList<Map<String, Object>>();
        int listSize;
        if (mediaType == 3) {
            if (RESTORE_OPT == typeOpt) {
                listSize = restoreAppInfoList.size();                
            }
            else {
                listSize = backupAppInfoList.size();                
            }
        }
        else {
            listSize = selectedList.size();
        }
        
        for (int i = 0; i < listSize; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            String name = getListItemName(i);
            map.put("DATA_NAME", name);
            map.put("PERCENT", null);
            if (i == 0) {
                map.put("animationDrawable", true);
                map.put("STATUS", getResources().getDrawable(R.drawable.progress_process));
            } else {
                map.put("STATUS", null);
                map.put("animationDrawable", false);
            }
            // drawn stays false until setListResult records a result; drawItemResultIfException
            // marks items still false as failed.
            map.put("drawn", false);
            
            // Extra keys for per-item install state: the full cloud name keeps the package prefix
            // that changeInstallButtonToInstalled needs.
            if (isRestoreAppWithoutRoot()) {
                map.put("CLOUDAPPFULLNAME", restoreAppInfoList.get(i).getAppName());
                map.put("MAP_IS_INSTALL", restoreAppInfoList.get(i).isInstall());
                map.put("MAP_APPDOWNLOAD_SUCCESS", false);
            }
            dataMapList.add(map);
        }
    }

    private boolean isRestoreAppWithoutRoot() {
        return mediaType == 3
                && RESTORE_OPT == typeOpt
                && installMethod == 0;
    }

    /**
     * onStop compares the mini button text with the Background_button string, so this label must
     * stay in step with that check.
     */
    private void setButtonView() {
        mStopButton = (Button) findViewById(R.id.BackupCancleButton);
        mStopButton.setText(R.string.Cancel);
        mStopButton.setOnClickListener(mStopListener);
        miniButton = (Button) findViewById(R.id.update);
        miniButton.setOnClickListener(new HomeClickListener(this));
        miniButton.setVisibility(View.VISIBLE);
        miniButton.setText(R.string.Background_button);
    }

    private void setTextView() {
        mPrompt = (TextView) findViewById(R.id.PromptTxt);
        mWait = (TextView) findViewById(R.id.WaitTxt);
        mPercentTxt = (TextView) findViewById(R.id.PercentTxt);
        if (typeOpt == BACKUP_OPT) {
            mWait.setText(R.string.CloudBackupPrompt);
        } else if (typeOpt == RESTORE_OPT) {
            mWait.setText(R.string.CloudRestorePrompt);
        }
        lastTime = System.currentTimeMillis();
    }
    
    /**
     * While running, back cancels the work; once bFinsh is set, it only returns to the launcher.
     */
    @Override
    @SuppressLint("Override")
    public void onBackPressed() {
        if (!bFinsh) {
            stopProcessWaitingImage();
            handleCancleClick();
        } else {
            goToLauncher();
        }
    }

    /**
     * Calls the shared AnimationRotateMgr stop once for every map still flagged as animating.
     */
    private void stopProcessWaitingImage() {
        if (dataMapList != null && dataMapList.size() > 0) {
            for (int i = 0; i < dataMapList.size(); i++) {
                if ((Boolean) dataMapList.get(i).get("animationDrawable")) {
                    AnimationRotateMgr.getInstance().stopRunningAnimationRotate();
                }
            }
        }
    }

    /**
     * threadStatus.end() signals the engine to stop; the flag is set before the dialog so onStop
     * skips the notification, and the log is written as canceled with the current success count.
     */
    protected void handleCancleClick() {
        threadStatus.end();
        isCancelToOnStop = true;
        showMyDialog(DIALOG_BACKUP_CANCLE);
        writeLogFile(true);
    }

    /**
     * The log type comes from getLogType and the text from buildLogStr; the other LogEntry
     * arguments are fixed.
     */
    public void writeLogFile(boolean bCancled) {

        String strDate = CommonFunctions.getCurrentDate();
        int processType = getLogType();

        StringBuffer buf = buildLogStr(bCancled);
        LogEntry entry = new LogEntry(processType, "", 2, strDate,
                buf.toString());

        LogFile.getInstance().setLogFile(entry);
    }

    /**
     * Backup gives 7, or 3 for media type 3; restore gives 8, or 4 for media type 3.
     */
    private int getLogType() {
        int processType;
        if (typeOpt == BACKUP_OPT) {
            processType = 7;
            if (mediaType == 3)
                processType = 3;
        } else {
            processType = 8;
            if (mediaType == 3)
                processType = 4;
        }
        return processType;
    }

    /**
     * The cancel title is added only for a canceled run. Media types 0 to 2 add their name and, on
     * backup, call the matching InfoMgr counter; type 3 adds no media name.
     */
    private StringBuffer buildLogStr(boolean bCancled) {
        StringBuffer buf = new StringBuffer();
        if (bCancled) {
            if (typeOpt == RESTORE_OPT) {
                buf.append(this.getString(R.string.ProcessRestoreCancleTitle));// 恢复操作取消
            } else {
                buf.append(this.getString(R.string.LogProcessBackCancleTitle));
            }
        }
        buf.append("\n");
        switch (mediaType) {
            case 1:
                buf.append(this.getString(R.string.media_audio));
                if (typeOpt == BACKUP_OPT) {
                    InfoMgr.backupAudio();
                }
                break;
            case 0:
                buf.append(this.getString(R.string.media_image));
                if (typeOpt == BACKUP_OPT) {
                    InfoMgr.backupImage();
                }
                break;
            case 2:
                buf.append(this.getString(R.string.media_video));
                if (typeOpt == BACKUP_OPT) {
                    InfoMgr.backupVideo();
                }
                break;
        }
        // Ends with successes over the total item count, e.g. "3/5".
        buf.append(" ").append(this.getString(R.string.BackResSuccess)).append(" ");
        buf.append(successNum).append("/").append(dataMapList.size());
        return buf;
    }

    /**
     * Picks backup or restore wording for the cancel dialog; other ids do nothing.
     */
    private void showMyDialog(int id) {
        switch (id) {
            case DIALOG_BACKUP_CANCLE:
                String title = null;
                String content = null;
               
                if (typeOpt == BACKUP_OPT) {
                    title = this.getString(R.string.ProcessBackCancleTitle).toString();
                    content = this.getString(R.string.ProcessBackCancleContent).toString();
                } else if (typeOpt == RESTORE_OPT) {
                    title = this.getString(R.string.ProcessRestoreCancleTitle).toString();
                    content = this.getString(R.string.ProcessRestoreCancleContent).toString();
                }
                showDialogCancleBackup(title, content);
                break;
        }
    }

    /**
     * Confirm dismisses the dialog and returns to the launcher; dismissing by cancel is handed to
     * ProgressCancelListener.
     */
    private void showDialogCancleBackup(String title, String content) {
        final DialogConfirm dialog = new DialogConfirm(this, R.layout.dialog_custom, title,
                content, true, true);

        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        goToLauncher();
                    }
                });

        dialog.setOnCancelListener(new ProgressCancelListener(this));
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing launcher instance and clears the activities
     * above it in the task; the "from" extra carries the CBProcessView class string.
     */
    void goToLauncher() {
        Intent in = new Intent(this, LauncherActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in.putExtra("from", CBProcessView.class.toString());
        startActivity(in);
    }

    /**
     * Sends the user to the home screen while this task keeps running.
     */
    void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Posts the background notification only when leaving was not a cancel and the mini button
     * still shows its background label; setFinishLayout hides the button, so no notification
     * appears after completion.
     */
    protected void onStop() {
        super.onStop();
        if (!isCancelToOnStop) {
            Logging.d("---------------------------------onStop");
            if (miniButton.getVisibility() == View.VISIBLE && miniButton.getText().equals(this.getString(R.string.Background_button))) {
                startBackgroundNotification();
            }
        }
    }
    
    private void removeBackgroundNotification() {
        isNotificationShowing = false;
        sendMsgToService("remove_notification");
    }

    /**
     * Unregisters the network receiver, releases the wake lock if still held and clears any
     * notification shown while in the background.
     */
    protected void onDestroy() {
    	NetStateBroadcastReceive.getInstance().unregister();
        releaseWakeLock();
        Logging.d("---------------------------------onDestroy");
        if (isNotificationShowing) {
            Logging.d("---------------------------------isNotificationShowing");
            removeBackgroundNotification();
        }
        super.onDestroy();
    }

    /**
     * Coming back to the foreground removes the background notification, points the SD card
     * receiver at this context and re-registers the network receiver with the shared threadStatus.
     */
    @SuppressWarnings("deprecation")
    protected void onResume() {
    	
        if (isNotificationShowing) {
            removeBackgroundNotification();
        }
        SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Cloud);
        NetStateBroadcastReceive.getInstance().register(this, NetStateBroadcastReceive.NetStateType.MEDIA_TYPE, threadStatus);
        changeInstallButtonToInstalled();
        super.onResume();
    }

    /**
     * Takes the text before the first underscore of the clicked item's full name as a package
     * name; getPackageInfo throws NameNotFoundException when it is not installed, so the flag is
     * set only on success. A negative click index means no item was clicked.
     */
    private void changeInstallButtonToInstalled() {
        if (isRestoreAppWithoutRoot()) {
            int index = myAdapter.getCurClickIndex();
            if (index >= 0) {
                String fullName = (String) dataMapList.get(index).get("CLOUDAPPFULLNAME");
                String[] nameA = fullName.split("_");
                String packageName = nameA[0];
                try {
                    BackupApplication
                            .getContext()
                            .getPackageManager()
                            .getPackageInfo(
                                    packageName,
                                    0);
                    dataMapList.get(index).put("MAP_IS_INSTALL", true);
                    myAdapter.notifyDataSetChanged();
                } catch (PackageManager.NameNotFoundException e) {
                    Logging.d(index + "uninstall");
                }
            }
        }
    }

    /**
     * The flag set here lets setProgressbarPercent forward updates and lets onResume and onDestroy
     * remove the notification.
     */
    private void startBackgroundNotification() {
        isNotificationShowing = true;
        sendMsgToService("show_notification");
    }

    /**
     * Every command carries the current percent and operation type to BackgroundRunningService;
     * the extra keys are spelled as the service reads them.
     */
    private void sendMsgToService(String cmd) {
        Intent intent = new Intent(this, BackgroundRunningService.class);
        intent.setAction("action_notification_control");
        intent.putExtra("cmd_key", cmd);
        intent.putExtra("pencent", percentBackground);
        intent.putExtra("processType", typeOpt);
        intent.putExtra("start_service_class", 4);
        startService(intent);
    }

    /**
     * init runs first for the wake lock and total count; threadStatus must exist before start
     * because both run() methods read the field.
     */
    protected void runThread() {
        init();
        threadStatus = new WorkingThreadStatus();
        if (typeOpt == BACKUP_OPT) {
            startBackup();
        } else {
            startRestore();
        }
    }

    private void startRestore() {
        mResotreThread.start();
    }

    private void startBackup() {
        mBackupThread.start();
    }

    /**
     * A START without an index in obj is ignored.
     */
    private void handleAppMessageStart(Message msg) {
        if (msg.obj != null) {
            curTask = (Integer) msg.obj;
            initAnimation(curTask);
        }
    }

    /**
     * Marks the item as animating with the progress drawable and redraws the list.
     */
    private void initAnimation(int index) {
        dataMapList.get(index).put("animationDrawable", true);
        dataMapList.get(index).put("STATUS", getResources().getDrawable(R.drawable.progress_process));
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Only the END for the current task counts. Percent is (index + 1) * 100 / total in integer
     * math: with 4 items, index 1 gives 2 * 100 / 4 = 50, and with 3 items index 0 gives 33.
     */
    private void handleAppMessageEnd(Message msg) {
        if (msg.arg1 == curTask) {
            int currentResult = msg.arg2;
            // results 8193 and 8197 count as success
            if (currentResult != CommDefine.OKB_TASK_SUCCESS && currentResult != CommDefine.OKB_TASK_NODATA) {
                failedNum++;
            }
            else {
                successNum++;
                Logging.d("failed:" + curTask);
                successIndexList.add(curTask);
            }
            processSetMapList(curTask, currentResult);
            // Scrolls so the finished item sits about three rows below the top of the list.
            listItems.setSelection(curTask-3);

            int finishNum = curTask + 1;
            if (finishNum > 0 && totalNumber >= 0) {
                int percent = finishNum * 100 / totalNumber;
                setProgressbarPercent(percent);
            }
            String str = CommonFunctionsStringRes.getResultString(this, currentResult);// 返回结果.

            mfinishRes.add(str);
        }
    }

    /**
     * Closes the finished item and starts the animation on the next one, if there is one.
     */
    private void processSetMapList(int curIndex, int processRet) {
        int preIndex = curIndex;
        stopAnimation(preIndex, processRet);
        
        if (curIndex + 1 < dataMapList.size()) {
            initAnimation(curIndex + 1);
        }
    }

    private void stopAnimation(int preIndex, int processRet) {
        if ((Boolean) dataMapList.get(preIndex).get("animationDrawable")) {
            AnimationRotateMgr.getInstance().stopRunningAnimationRotate();
        }

        setListResult(preIndex, processRet);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * The status drawable follows the result code; the download-success flag is set only for
     * OKB_TASK_SUCCESS, not for the no-data result that also counts as a success.
     */
    private void setListResult(int preIndex, int processRet) {
        Drawable drawable = CommonFunctions.getStatusDrawableByServiceRet(this, processRet);
        if (isRestoreAppWithoutRoot()) {
            if (CommDefine.OKB_TASK_SUCCESS == processRet) {
                dataMapList.get(preIndex).put("MAP_APPDOWNLOAD_SUCCESS", true);
            }
        }
        dataMapList.get(preIndex).put("STATUS", drawable);
        dataMapList.get(preIndex).put("animationDrawable", false);
        dataMapList.get(preIndex).put("drawn", true);
    }

    /**
     * The percent is set to 100 first so setProgressbarPercent can show the
     * completed-with-failures title; items never reported are then marked failed before the finish
     * layout appears.
     */
    private void handleAppMessageCompleted(Message msg) {
        setProgressbarPercent(100);
        drawItemResultIfException();
        releaseWakeLock();
        setFinishLayout();
    }
    
    /**
     * Items that never got an END message keep drawn false and are shown with the failed icon.
     */
    private void drawItemResultIfException() {
        for (Map<String, Object> listViewItemData : dataMapList) {
            if (!(Boolean) listViewItemData.get("drawn")) {
                listViewItemData.put("animationDrawable", false);
                listViewItemData.put("STATUS",
                        getResources().getDrawable(R.drawable.failed));
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the final log and sets bFinsh, which turns the stop button into a route to the
     * launcher; the retry dialog appears only when something failed and the activity is not
     * finishing.
     */
    private void setFinishLayout() {
        TextView testView = (TextView) this.findViewById(R.id.tempForTest);
        testView.setText("Success:" + successNum);

        SDCardBroadcastReceiver.getInstance().setType(SDCardBroadcastReceiver.Type.Usual);
        writeLogFile(false);
        bFinsh = true;
        miniButton.setVisibility(View.GONE);
        ImageView line = (ImageView) this.findViewById(R.id.line);
        line.setVisibility(View.GONE);
        setFinishLayoutDisplay();
        
        if (containFaildItem() && !isFinishing()) {
            showTryAgainDialog();
        }
    }

    /**
     * The stop button becomes Finish; it still calls onBackPressed, which now navigates instead of
     * canceling.
     */
    private void setFinishLayoutDisplay() {
        if (typeOpt == BACKUP_OPT) {
            mPrompt.setText("");
        } else {
            mPrompt.setText("");
        }
        mStopButton.setText(R.string.FinishButton);
        miniButton.setVisibility(View.GONE);
    }

    /**
     * A partial wake lock keeps the CPU running while the screen is off; it is released on
     * completion or in onDestroy.
     */
    private void init() {
        mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "FM");
        mWakeLock.acquire();
        bFinsh = false;
        totalNumber = dataMapList.size();
        setProgressbarPercent(0);
    }

    /**
     * Nulling the field makes a second call a no-op, so both completion and onDestroy can call it.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            Logging.i("PARTIAL_WAKE_LOCK release");
            mWakeLock = null;
        }
    }

    /**
     * At 100 with any failure, the number is replaced by a completion title; the counts are
     * refreshed on every call and forwarded to the service while the notification shows.
     */
    protected void setProgressbarPercent(int percent) {
        if (percent == 100 && containFaildItem()) {
            setFinishButFailedTitle();
        } else {
            mPercentTxt.setText(String.valueOf(percent));
        }
        setSuccFailCount();
        percentBackground = percent;
        if (isNotificationShowing) {
            sendMsgToService("update_notification");
        }
    }

    /**
     * Changes the prompt to a random text at most once every 5 seconds.
     */
    private void setNotificationText() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime > 5 * 1000) {
            lastTime = currentTime;
            String str = CommonFunctionsStringRes.generateRandomNotification(this);
            mWait.setText(str);
        }
    }
    
   /**
    * Overwrites the wait prompt with the current success and failure counts.
    */
   private void setSuccFailCount() {
        mWait.setText(getString(R.string.clouddiskprocessing, successNum, failedNum));
    }

    /**
     * Enlarges the text and hides the percent sign, since a title replaces the number.
     */
    private void setFinishButFailedTitle() {
        if (RESTORE_OPT == typeOpt) {
            mPercentTxt.setText(getString(R.string.Background_restore_complete));
        }
        else {
            mPercentTxt.setText(getString(R.string.Background_backup_complete));
    	}
        
        mPercentTxt.setTextSize(60);
        View percentSign = findViewById(R.id.percent_sign);
        percentSign.setVisibility(View.GONE);
	}

	/**
	 * Items never reported are counted as failed: with 5 items, 3 successes and 1 failure,
	 * failedNum becomes 5 - 3 = 2. This changes failedNum as a side effect.
	 */
	private boolean containFaildItem() {
        if (totalNumber != successNum + failedNum) {
            failedNum = totalNumber - successNum;
        }

        if (failedNum > 0) {
            return true;
        }
        else {
            return false;
        }
    }
	
    /**
     * The dialog cannot be dismissed by back; its message repeats the counts and asks whether to
     * continue with the backup or restore wording.
     */
    private void showTryAgainDialog(){
		StringBuffer str = new StringBuffer();
		if (RESTORE_OPT == typeOpt) {
			str.append(this.getString(R.string.App_Restore));
		}
		else {
			str.append(this.getString(R.string.App_Backup));
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.clouddiskprocessfailed);

        StringBuffer message = new StringBuffer(this.getString(R.string.clouddiskprocessing,
                successNum, failedNum));

        message.append(this.getString(R.string.clouddiskcontinue, str.toString()));

        builder.setMessage(message.toString());
        builder.setPositiveButton(R.string.clouddiskok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Returns to the launcher, then relaunches this activity with only the failed
                // items.
                goToLauncher();
                if (mediaType == 3) {
                    AppTypeOptAgain();
                }
                else {
                    mediaTypeOptAgain();
                }
            }

            private void AppTypeOptAgain() {
                if (RESTORE_OPT == typeOpt) {
                    chageAppRestoreListItem();
                    restoreAppAgain();
                }
                else {
                    changeAppBackupListItem();
                    backupAppAgain();
                }
            }

            private void mediaTypeOptAgain() {
                changeMediaListItem();
                if (RESTORE_OPT == typeOpt) {
                    restoreMediaAgain();
                }
                else {
                    backupMediaAgain();
                }
            }

            // drop the succeeded items, from the last index down, so only failed ones are retried
            private void changeMediaListItem() {
                for (int i=successIndexList.size(); i>0; i--) {
                    int index = successIndexList.get(i-1);
                    // index is an int, so remove(int) drops the entry at that position rather than
                    // matching by value.
                    selectedList.remove(index);
                }
            }

            private void changeAppBackupListItem() {
                for (int i=successIndexList.size(); i>0; i--) {
                    int index = successIndexList.get(i-1);
                    backupAppInfoList.remove(index);
                }
            }

            private void chageAppRestoreListItem() {
                for (int i=successIndexList.size(); i>0; i--) {
                    int index = successIndexList.get(i-1);
                    restoreAppInfoList.remove(index);
                }
            }

            private void restoreMediaAgain() {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(MEDIA_PATH_LIST, selectedList);
                // Keep only the sizes of the items left in selectedList, in the same order.
                long[] sizes = new long[selectedList.size()];
                int j = 0;
                // Skips the sizes of succeeded positions: with sizes [10, 20, 30, 40] and
                // successes {0, 2}, the array becomes [20, 40].
                for (int i = 0; i < restoreSizeList.length && j < sizes.length; i++) {
                    if (!successIndexList.contains(i)) {
                        sizes[j++] = restoreSizeList[i];
                    }
                }
                bundle.putLongArray(MEDIA_FILESIZE_LIST, sizes);
                bundle.putInt(MEDIA_TYPE, mediaType);
                bundle.putInt(OPERATE_TYPE, RESTORE_OPT);
                startProcessActivityAgain(bundle);                
            }

            private void backupMediaAgain() {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(MEDIA_PATH_LIST, selectedList);
                bundle.putInt(MEDIA_TYPE, mediaType);
                bundle.putInt(OPERATE_TYPE, BACKUP_OPT);
                startProcessActivityAgain(bundle);                
            }
            
            private void backupAppAgain() {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(APP_BACKUP_LIST, backupAppInfoList);
                bundle.putInt(MEDIA_TYPE, 3);
                bundle.putInt(OPERATE_TYPE, BACKUP_OPT);
                startProcessActivityAgain(bundle);                
            }

            // Keeps the same install method so the new run uses the same adapter mode.
            private void restoreAppAgain(){
                Bundle bundle = new Bundle();
                bundle.putInt(MEDIA_TYPE, 3);
                bundle.putInt(OPERATE_TYPE, RESTORE_OPT);
                bundle.putInt(APP_RESTORE_METHOD, installMethod);
                bundle.putParcelableArrayList(APP_RESTORE_LIST, restoreAppInfoList);
                startProcessActivityAgain(bundle);                
            }

            // Starts a new instance of this activity with the pruned lists as its extras.
            private void startProcessActivityAgain(Bundle bundle) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MediaProgressActivity.this,MediaProgressActivity.class);
                startActivity(intent);
            }
        });

  // The negative button is handled by LauncherClickListener.
  builder.setNegativeButton(R.string.clouddiskcancel, new LauncherClickListener(this));
        
        builder.create();
        // Showing a dialog on a finishing activity is skipped.
        if (!isFinishing()) {
            builder.show();
        }
        
    }
}

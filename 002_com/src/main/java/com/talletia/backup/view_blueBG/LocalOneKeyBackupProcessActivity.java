/*
 * Runs a one-key backup or restore of data types and apps on top of ProcessActivity, either in a
 * normal local mode or in an update mode that works in an updateBackup folder on the SD root and
 * can later broadcast an update request. getDataFromActivity reads the intent: an opt_type extra
 * switches on update mode, sets typeOpt to backup (0) or restore (1) and picks the paths.
 * createDataTypeIntegerList and the addAppsToMap methods fill mIntAppList, dataMapList and
 * appCount for the base class to process. onCreate checks the card and free space, starts the
 * worker thread and sets how progress is split, and backupFinish, closeSelf and startUpdate then
 * branch on the same updateExt and typeOpt flags. With background running enabled, leaving the
 * screen can post a notification through BackgroundRunningService that follows progress until the
 * activity is destroyed.
 */
package com.talletia.backup.view_blueBG;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.FillFileInfoPresenter;
import com.talletia.backup.presenter.LocalGridFragmentPresenter;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;
import com.talletia.backup.utils.VersionInfo;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalOneKeyBackupProcessActivity extends ProcessActivity implements
    ControlEventActivity
{
    /**
     * Static paths rebuilt in every onCreate from the SD root; for a root R they are
     * R/updateBackup/Data/, R/updateBackup/ and R/updateBackup/App/, and dataFilePath plus
     * dataFileName names the update-mode data folder R/updateBackup/Data/DataForUpdate.
     */
    private static String dataFilePath = null;

    private static String updateBackupFileName;

    private static String apkFilePath;

    private static String dataFileName = "DataForUpdate";

    private String LOG_TAG = "OneKeyBackupProcessActivity";

    /**
     * Set by addAppsToMapForRestore; getRestoreAppListItem iterates it, so that method must have
     * returned true first.
     */
    private List<ApkInfo> restoreApkList;

    private List<BackupAppInfo> readyForRestoreApps;

    /**
     * Turns true only when the intent carries opt_type; every later choice between normal and
     * update behaviour tests it.
     */
    private boolean updateExt = false;

    /**
     * Last percent seen by setProgressbarPercent while background running is enabled; sent as the
     * pencent extra with each notification command.
     */
    private int percentBackground = 0;

    private boolean isNotificationShowing = false;

    /**
     * While true, the four dispatch overrides swallow input; toggled through the
     * ControlEventActivity methods.
     */
    private boolean m_bHoldEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // When the device theme isn't supported, TitleTheme is applied; setTheme only takes effect
        // if called before views are inflated, hence before super.onCreate.
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme)
        {
            setTheme(R.style.TitleTheme);
        }
        
        // 设置SD卡/T卡路径
        String sdPath = LauncherActivity.getSDExtCardName(this);
        ApplicationConfig.getInstance().setExtCardName(sdPath);

        // Paths are set before super.onCreate, so any overridden hook run from inside it already
        // sees them; tCardUpdateBackupPath reads dataFilePath.
        dataFilePath = PathInfo.getRootSDPath() + "/updateBackup/Data/";
        updateBackupFileName = PathInfo.getRootSDPath() + "/updateBackup/";
        apkFilePath = PathInfo.getRootSDPath() + "/updateBackup/App/";

        super.onCreate(savedInstanceState);
        
        // initCreateSuccess comes from the base class; when its setup failed the activity closes
        // before any work starts.
        if (!initCreateSuccess) {
            finish();
            return;
        }
        
        // Update mode marks the UI as in use (cleared again in onDestroy) and refuses to start
        // without a usable card; the dialog's OK button then finishes the activity.
        if (updateExt)
        {
            BackupApplication.setUsingUIStatus(true);
            if (!CommonFunctions.checkSDCardIsEnabled(this))
            {
                showNocardAlertDialog(this);
                return;
            }
            // Clears the old updateBackup folder; for a restore this call does nothing, as
            // deleteDataBackupFile only acts when typeOpt is 0.
            deleteDataBackupFile();
            if (typeOpt == 0)
            {
                List<DataType> dataTypeList = DataTypeList.getDataTypeList();
                dataTypeList.add(DataType.APPS);
                LocalGridFragmentPresenter localGridFragmentPresenter = new LocalGridFragmentPresenter();
                localGridFragmentPresenter.setContext(this);
                // The estimate covers every data type plus APPS; if it exceeds the free card
                // space, dialog 5 is shown and the method returns before startThreadRun, so
                // nothing is backed up.
                double needSize = localGridFragmentPresenter
                    .getOneKeyBackupNeedSpace(dataTypeList);
                double availSize = CommonFunctions
                    .getSdCardAvailLongSpace();
                if (needSize > availSize)
                {
                    showDialog(5);
                    return;
                }
            }
            CommonFunctions.loadBusyBox();
        }else {
            // Outside update mode the button gets the Background_button label, which onStop
            // compares against when deciding whether to post the notification.
            if(ApplicationConfig.getInstance().isBackgroundRunning2_3()){
                updateButton.setVisibility(View.VISIBLE);
                updateButton.setText(R.string.Background_button);
            }
            
        }
        super.startThreadRun();
        // typeProcess 0 means there are data items to process, 1 means only apps; when data and
        // apps are both present, the base class gets 60 and 40 as the shares of the two phases and
        // 60 as the start of the app phase.
        if (mDataList != null && mDataList.size() > 0)
        {
            typeProcess = 0;
            if (appCount != 0 )
            {
                dataPencent = 60;
                appPencent = 40;
                appOffset = 60;
            }
        }
        else
        {
            typeProcess = 1;
        }
        Log.d(LOG_TAG, typeProcess + " onCreate");
        
    }

    /**
     * Not cancelable, so back or outside taps can't dismiss it; only OK closes it, and that
     * finishes the activity.
     */
    private void showNocardAlertDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.NoCardTitle);
        builder.setMessage(R.string.NOSDcard);

        builder.setPositiveButton(R.string.OK,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    finish();
                }
            });

        builder.create();
        builder.show();
    }

    @Override
    protected void addAppsToMapForBackup()
    {

        // Each app returned by AppsGetAppsInfo becomes one progress row with its name, empty
        // percent and status and both animation flags off; appCount grows by one per row, which
        // onCreate uses to split progress.
        AppsGetAppsInfo gai = new AppsGetAppsInfo(this, false);
        backupApkinfo = gai.getAppsDetailInfo();
        for (int i = 0; i < backupApkinfo.size(); i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DATA_NAME", backupApkinfo.get(i).getAppname());
            map.put("PERCENT", null);
            map.put("STATUS", null);
            map.put("animationDrawable", false);
            map.put("drawn", false);
            dataMapList.add(map);
            appCount++;
        }
    }

    /**
     * Returns null when the App folder is missing or unreadable (listFiles gives null), an empty
     * list when it holds no files, and otherwise an ApkInfo for each file that
     * getApkInfoFromSDCard accepts; rejected files are skipped without notice.
     */
    private List<ApkInfo> getRestoreApkList()
    {
        List<ApkInfo> restoreApks = new ArrayList<ApkInfo>();
        File sdPath = new File(apkFilePath);
        File[] files = sdPath.listFiles();
        if (files == null)
        {
            restoreApks = null;
        }
        else if (files.length > 0)
        {
            for (File file : files)
            {
                ApkInfo apkInfo = new ApkInfo();
                boolean bRet = AppsAction.getInstance().getApkInfoFromSDCard(
                    this, file, apkInfo);
                if (bRet)
                {
                    restoreApks.add(apkInfo);
                }
            }
        }
        return restoreApks;
    }

    @Override
    protected boolean addAppsToMapForRestore()
    {
        // Only a null list counts as failure; an empty folder returns true with no rows added.
        boolean bRet = false;
        restoreApkList = getRestoreApkList();
        if (restoreApkList == null)
        {
            bRet = false;
        }
        else
        {

            for (int i = 0; i < restoreApkList.size(); i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("DATA_NAME", restoreApkList.get(i).getApkName());
                map.put("PERCENT", null);
                map.put("STATUS", null);
                map.put("animationDrawable", false);
                map.put("drawn", false);
                dataMapList.add(map);
                appCount++;
            }
            bRet = true;
        }

        return bRet;
    }

    @Override
    public List<BackupAppInfo> getRestoreAppListItem()
    {
        // Must run after addAppsToMapForRestore succeeded, since restoreApkList is null otherwise.
        // Each entry stores the apk file location from getApkDir as its name, plus whether a
        // matching app is already installed.
        List<ApkInfo> installedApks = getNonSystemInstalledApkList();

        readyForRestoreApps = new ArrayList<BackupAppInfo>();
        for (ApkInfo item : restoreApkList)
        {
            BackupAppInfo appInfo = new BackupAppInfo();
            appInfo.setApkName(item.getApkDir());
            appInfo.setSameVersionCode(isSameVersionCode(item, installedApks));
            readyForRestoreApps.add(appInfo);
        }
        return readyForRestoreApps;
    }

    /**
     * Relies on ApkInfo.equals through List.contains; the installed entries carry only package
     * name and version code, so the match depends on how equals compares those fields.
     */
    private boolean isSameVersionCode(ApkInfo item, List<ApkInfo> installedApks)
    {
        return installedApks.contains(item);
    }

    private List<ApkInfo> getNonSystemInstalledApkList()
    {
        List<ApkInfo> installedApks = new ArrayList<ApkInfo>();
        List<PackageInfo> installApkList = getApplicationContext()
            .getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installApkList.size(); i++)
        {
            PackageInfo pak = installApkList.get(i);
            // 判断是否为非系统预装的应用程序
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
            {
                ApkInfo apk = new ApkInfo();
                apk.setVersionCode(pak.versionCode);
                apk.setPackageName(pak.packageName);
                installedApks.add(apk);
            }
        }
        return installedApks;
    }

    @Override
    protected void getDataFromActivity()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras nothing is set and the paths stay as the base class left them. A present
        // opt_type selects update mode; otherwise this is a normal one-key backup into a folder
        // named by the default file name under the data root.
        if (bundle == null)
        {}
        else
        {
            String type = bundle.getString("opt_type");
            if (type != null)
            {
                tCardUpdateBackupPath(bundle, type);
            }
            else
            {// local onekey_backup
                fullDataPath = PathInfo.getDataFullPath()
                    + getDefaultFileNameTxt() + "/";
                fullAppsPath = PathInfo.getFolderPath();
            }
        }

    }

    private void tCardUpdateBackupPath(Bundle bundle, String type)
    {
        // BACKUP sets typeOpt 0 and, under the matching config flag, keeps the file name and erase
        // flag for the update broadcast; RESTORE sets 1; any other value leaves typeOpt unchanged,
        // yet update mode is still switched on below.
        if ("BACKUP".equals(type))
        {
            typeOpt = 0;
            if (ApplicationConfig.getInstance().isP340IVTcardUpdate())
            {
                tCardUpdateFileName = bundle.getString("file_name");
                eraseInternalExtra = bundle.getBoolean("eraseVsdcardEnable");
            }
        }
        else if (type.equals("RESTORE"))
        {
            typeOpt = 1;
        }
        updateExt = true;
        tCardUpdateProject = bundle.getString("project_demand");
        // project1 keeps the normal data and app locations; any other or missing value uses
        // R/updateBackup/Data/DataForUpdate/ for data and R/updateBackup/ for apps.
        if ("project1".equals(tCardUpdateProject))
        {
            fullDataPath = PathInfo.getDataFullPath() + getDefaultFileNameTxt()
                + "/";
            fullAppsPath = PathInfo.getFolderPath();
        }
        else
        {
            fullDataPath = dataFilePath + dataFileName + "/";
            fullAppsPath = updateBackupFileName;
        }
    }

    @Override
    public void writeFuncInfo()
    {
        InfoMgr.useFunc(InfoMgr.FUNC_TYPE.LOCAL_ONE_KEY_BACKUP);
    }

    public String getDefaultFileNameTxt()
    {
        return FillFileInfoPresenter.getDefaultFileNameTxt();
    }

    @Override
    protected void createDataTypeIntegerList()
    {
        // A typeOpt other than 0 or 1 leaves mIntAppList untouched.
        if (typeOpt == 0)
        {
            getBackupDataFromActivity();
        }
        else if (typeOpt == 1)
        {
            createRestoreIntList();
        }
    }

    private void getBackupDataFromActivity()
    {
        // Update mode queues every data type plus APPS as enum ordinals, after wiping the
        // updateBackup folder again; normal mode takes the DATA_TYPE list from the intent and
        // closes when it or the extras are missing.
        if (updateExt)
        {
            deleteDataBackupFile();
            List<DataType> dataTypeList = DataTypeList.getDataTypeList();
            for (int i = 0; i < dataTypeList.size(); i++)
            {
                mIntAppList.add(dataTypeList.get(i).ordinal());
            }
            mIntAppList.add(DataType.APPS.ordinal());
        }
        else
        {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle == null)
            {
                finish();
            }
            else
            {
                // Replaces the list object rather than adding to it, so the intent's list itself
                // becomes mIntAppList.
                mIntAppList = bundle.getIntegerArrayList("DATA_TYPE");
                if (null == mIntAppList)
                {
                    finish();
                }
            }
        }

    }

    private void createRestoreIntList()
    {
        // Version info is read from the DataForUpdate folder by both readers, one given the path
        // without and one with the trailing slash, before checking which backed-up types have
        // valid files.
        VersionInfo.getInstance().readVerInfoFromXml(
            dataFilePath + dataFileName);
        String path = dataFilePath + dataFileName + "/";
        VersionInfo3G.getInstance().readVerInfoFromXml(path);
        List<DataType> dataTypeList = DataTypeList.getDataTypeList();
        for (int k = 0; k < dataTypeList.size(); k++)
        {
            if (CommonFunctions.isRestoreFileValid(dataTypeList.get(k), path))
            {
                mIntAppList.add(dataTypeList.get(k).ordinal());
            }
        }
        // APPS is always queued, even when no data type passed the check.
        mIntAppList.add(DataType.APPS.ordinal());
    }

    @Override
    protected void backupAgain()
    {
        finish();
        // The relaunch carries opt_type and the update extras received earlier, so it runs as an
        // update-mode backup. With no project_demand, the paths fall to the updateBackup folders.
        Intent in = new Intent(this, LocalOneKeyBackupProcessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("opt_type", "BACKUP");
        bundle.putString("file_name", tCardUpdateFileName);
        bundle.putBoolean("eraseVsdcardEnable", eraseInternalExtra);
        bundle.putString("project_demand", tCardUpdateProject);
        in.putExtras(bundle);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
    }

    @Override
    protected void deleteDataBackupFile()
    {
        if (typeOpt == 0)
        {
            if (updateExt)
            {
                String path = updateBackupFileName;
                CommonFunctions.deleteDirRecursion(path);
            }
            else
            {
                // A null or empty name is skipped because the path would then be the data root
                // itself and the whole backup area would be removed.
                if ((mstrName != null) && (mstrName.length() > 0))
                {
                    String path = PathInfo.getDataFullPath();
                    CommonFunctions.deleteDirRecursion(path + mstrName + "/");
                }
            }
        }
    }

    @Override
    protected void backupFinish()
    {
        // The wait text is set in both modes; in update mode the prompt shows the folder with its
        // leading part cut at subSDPathStrStartPos when the path contains "storage", else at
        // subStrStartPos.
        super.backupFinish();
        String path = updateBackupFileName;
        mWait.setText(R.string.Background_backup_complete);
        if (updateExt)
        {
            if (path.indexOf("storage") != -1)
            {
                path = path.substring((subSDPathStrStartPos));
            }
            else
            {
                path = path.substring((subStrStartPos));
            }
            mPrompt.setText(getString(R.string.DataDetailsMessagePath) + path);
            // When every row succeeded only the update button remains; otherwise the cancel button
            // is relabelled backup again and shown beside the update button.
            if (successNum == dataMapList.size())
            {
                mBackupCancleButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
            }
            else
            {
                updateButton.setVisibility(View.VISIBLE);
                mBackupCancleButton.setText(R.string.backup_again);
            }
        }
        else
        {
            mPrompt.setVisibility(View.GONE);
            mBackupCancleButton.setText(R.string.FinishButton);
        }
    }

    @Override
    protected void closeSelf()
    {
        // After an update-mode restore the updateBackup folder, the restore source, is deleted;
        // update mode then just finishes, while normal mode returns to LauncherActivity, where
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing launcher instance and
        // reuses it.
        if (updateExt)
        {
            if (typeOpt == 1)
            {
                String path = PathInfo.getRootSDPath() + "/updateBackup/";
                CommonFunctions.deleteDirRecursion(path);
                Log.d("LocalOneKeyBackupProcessActivity", "deleteFile");

            }
            finish();
        }
        else
        {
            Intent in = new Intent(this, LauncherActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
        }
    }

    @Override
    public void writeLogFile(boolean bCancled)
    {

        // Log type 5 is used for every run except an update-mode restore, which logs as 6; it must
        // be set before the base class writes the log.
        processType = 5;
        if (updateExt && typeOpt == 1)
        {
            processType = 6;
        }
        super.writeLogFile(bCancled);
    }
    
    @Override
    protected void setProcessActivityTitle()
    {
        if(typeOpt == 0)
        {
            this.setTitle(getString(R.string.Backupview_title));
        }
        else if(typeOpt == 1)
        {
            this.setTitle(getString(R.string.RestoreTitle));
        }
    }

    @Override
    protected void onResume()
    {
        setSDCardBroadcastReceiver(this);
        super.onResume();
        Logging.d("onResume");
    }

    private void setSDCardBroadcastReceiver(ControlEventActivity active)
    {
        // The receiver's type follows typeOpt; if typeOpt is neither 0 nor 1 no context is set on
        // it, but this activity still becomes the top activity for unmount handling.
        if (typeOpt == 0)
        {
            SDCardBroadcastReceiver.getInstance().setContext(this,
                SDCardBroadcastReceiver.Type.BackUp);
        }
        else if (typeOpt == 1)
        {
            SDCardBroadcastReceiver.getInstance().setContext(this,
                SDCardBroadcastReceiver.Type.Restore);
        }
        
        ActivityForUnMountTCard.getInstance().setTopActivity(active);
    }

    @Override
    protected void startUpdate()
    {
        // Update mode broadcasts UPDATE_FROM_SD, adding the file name and erase flag under the
        // matching config flag; normal mode goes to the home screen instead.
        if (updateExt)
        {
            if (ApplicationConfig.getInstance().isP340IVTcardUpdate())
            {
                // send update from tf card
                Intent intent = new Intent("android.intent.action.UPDATE_FROM_SD");
                Bundle bundle = new Bundle();
                bundle.putString("file_name", tCardUpdateFileName);
                bundle.putBoolean("eraseVsdcardEnable", eraseInternalExtra);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
            else
            {
                Logging
                    .d("send broad cast:android.intent.action.UPDATE_FROM_SD ");
                sendBroadcast(new Intent("android.intent.action.UPDATE_FROM_SD"));
            }
        }
        else
        {
            operateAsHome();
        }
    }

    private void operateAsHome()
    {
        // Only with background running enabled: launching the home intent moves the user to the
        // home screen, which brings this activity to onStop, where the notification can be posted.
        if(ApplicationConfig.getInstance().isBackgroundRunning2_3())
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);  
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent); 
        }
    }

    @Override
    protected void onStop()
    {            
        super.onStop();
        
        // isCancelToOnStop, from the base class, suppresses the notification; otherwise the button
        // must be visible and carry the Background_button label set in onCreate's normal-mode
        // branch.
        if ((ApplicationConfig.getInstance().isBackgroundRunning2_3())
            && !isCancelToOnStop)
        {
            Logging.d("---------------------------------onStop");
            if ((updateButton.getVisibility() == View.VISIBLE)
                && (updateButton.getText().equals(
                    getString(R.string.Background_button))))
            {
                startBackgroundNotification();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removes a still-showing notification before the activity goes, and in update mode clears
        // the UI-in-use flag set in onCreate.
        if (ApplicationConfig.getInstance().isBackgroundRunning2_3())
        {
            Logging.d("---------------------------------onDestroy");
            if (isNotificationShowing)
            {
                Logging
                    .d("---------------------------------isNotificationShowing");
                removeBackgroundNotification();
            }
        }
        if (updateExt)
        {
            BackupApplication.setUsingUIStatus(false);
        }
        super.onDestroy();
    }

    private void startBackgroundNotification()
    {
        // The flag is set before the service call so that later progress changes push updates.
        isNotificationShowing = true;
        sendMsgToService("show_notification");
    }

    private void removeBackgroundNotification()
    {
        isNotificationShowing = false;
        sendMsgToService("remove_notification");
    }

    private void sendMsgToService(String cmd)
    {
        // Every command goes to BackgroundRunningService with the last stored percent, typeOpt as
        // processType and a start_service_class of 3.
        Intent intent = new Intent(LocalOneKeyBackupProcessActivity.this,
            BackgroundRunningService.class);
        intent.setAction("action_notification_control");
        intent.putExtra("cmd_key", cmd);
        intent.putExtra("pencent",
            percentBackground);
        intent.putExtra("processType", typeOpt);
        intent.putExtra("start_service_class",
            3);
        startService(intent);
    }

    @Override
    protected void setProgressbarPercent(int percent)
    {
        super.setProgressbarPercent(percent);
        // The percent is stored only with background running enabled, and an update is sent only
        // while the notification is showing.
        if (ApplicationConfig.getInstance().isBackgroundRunning2_3())
        {
            percentBackground = percent;
            if (isNotificationShowing)
            {
                sendMsgToService("update_notification");
            }
        }
    }
    
    @Override
    public void setHoldEventFlag()
    {
        m_bHoldEvent = true;
    }    

    @Override
    public void resetHoleEventFlag()
    {
        m_bHoldEvent = false;
    }    
    
    /**
     * While the hold flag is set, key, accessibility, touch and trackball events are all reported
     * as handled and never reach the views; once reset they flow through the normal dispatch
     * again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return m_bHoldEvent ? true : super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        return m_bHoldEvent ? true : super.dispatchPopulateAccessibilityEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return m_bHoldEvent ? true : super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        return m_bHoldEvent ? true : super.dispatchTrackballEvent(ev);
    }
}

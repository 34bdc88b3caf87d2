/*
 * Backs up and restores the QQ app from one screen that has two circular progress buttons. Backup
 * copies the apk to the app backup folder. If the root socket is listening, it then archives the
 * app's data directory to a .tar through RootRestoreClient, and can also copy the app's SD-card
 * folders. Restore installs the saved apk, restores the data, and can restore the SD-card folders.
 * Both jobs run on plain threads and reach the views only through post(). A progress of 0 marks a
 * button as idle, and the shared bStop flag, set in onDestroy, makes the workers quit between
 * steps.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.backup.application.AppDataInnerSdcard;
import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.AppsCopyAppToSD;
import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.application.QQAppDataStoreInSdcard;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.data.BackupPosition;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.List;

/**
 * QQ备份入口类。
 */
public class QQBackupActivity extends Activity
{
    // external
    private static final String QQPACKAGENAME = "com.tencent.mobileqq";
    /**
     * Acts as both a button and a progress display. Progress 0 means idle, and any other value
     * makes a tap leave the screen through onClickBackup.
     */
    private CircleProgressBar backupCircle;
    private CircleProgressBar restoreCircle;
    TextView backupInfo;
    TextView restoreInfo;
    
    // internal
    Context context = null;
    /**
     * Set in onDestroy and read by both worker Runnables and CallBack.isCancel. Once it is true, a
     * worker returns at its next check without posting a final result.
     */
    boolean bStop = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        // Comes before setContentView because a window feature has to be requested before the
        // content is added.
        requestWindowFeature(
                Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_qq_activity);
        context = this;
        
        initView();
    }
    
    private void initView()
    {
        backupCircle = (CircleProgressBar)findViewById(R.id.qq_backup_btn);
        backupCircle.setEnable(true);
        backupCircle.setText(R.string.App_Backup);
        
        restoreCircle = (CircleProgressBar)findViewById(R.id.qq_restore_btn);
        restoreCircle.setEnable(true);
        restoreCircle.setText(R.string.App_Restore);
        
        backupInfo = (TextView)findViewById(R.id.qq_backup_info);
        restoreInfo = (TextView)findViewById(R.id.qq_restore_info);
    }
    
    public void onClickTopBarBack(View v){
        super.onBackPressed();
    }
    
    
    public void onClickBackup(View v)
    {
        // Progress 0 starts a backup. A running or finished backup (progress 1 to 100) turns the
        // tap into a back press, which ends the activity and so sets bStop through onDestroy.
        if(backupCircle.getProgress() == 0){
            backupQQ();
        }else{
            onBackPressed();
        }
    }
    
    public void onClickRestore(View v)
    {
        if(restoreCircle.getProgress() == 0){
            restoreQQ();
        }else{
            onBackPressed();
        }
    }
    @Override
    protected void onDestroy()
    {
        bStop = true;
        super.onDestroy();
    }
    
    private void backupQQ()
    {
        // If QQ is not installed, the backup button is disabled and a red message is shown; no
        // thread is started.
        boolean bInstalled = CommonFunctions.isInstalledQQ(this);
        if(!bInstalled){
            backupCircle.setEnable(false);
            backupInfo.setText(R.string.qq_NoInstalled_Msg);
            backupInfo.setTextColor(CircleProgressBar.COLOR_RED);
            return; 
        }
        
        boolean isRoot = CommonFunctions.isBSocket6939IsListen();
        // Without the listening socket, the no-root message is shown but the backup still starts.
        // The worker checks the socket again before the data steps, so in that case it copies only
        // the apk.
        if(!isRoot){
            backupCircle.setEnable(false);
            backupInfo.setText(R.string.qq_NoRoot_backupMsg);
            backupInfo.setTextColor(CircleProgressBar.COLOR_RED);
            
            startBackup();
            return; 
        }
        
        startBackup();
        
    }
    
    private void startBackup(){
        // Locks the restore button while the backup runs. Setting progress to 1 makes the next tap
        // on the backup circle leave the screen instead of starting a second backup.
        restoreCircle.setEnable(false);
        restoreInfo.setTextColor(CircleProgressBar.COLOR_GRAY);
        
        backupCircle.setText(R.string.Cancel);
        backupCircle.setProgress(1);
        
        backupInfo.setText(R.string.WaitingForBackup);
        new Thread(backupTask).start();
        
        InfoMgr.reportUseFunction(UseFunction.LOCAL_QQ_BACKUP);
    }
    
    // The Task of QQ-Backup
    private Runnable backupTask = new Runnable() {
        
        @Override
        public void run()
        {
            //1. apk
            BackupAppInfo qqInfo = new AppsGetAppsInfo().getBackupAppInfoForPackageName(context, QQPACKAGENAME);
            // The restore path expects QQPACKAGENAME + ".apk" in the same
            // PathInfo.getAppFullPath() folder that desPath points to.
            String appname = qqInfo.getPackageName() + ".apk";
            
            String apkSourceDir = qqInfo.getApkResourceDir();
            String desPath = PathInfo.getAppFullPath();
            boolean ret = new AppsCopyAppToSD().copy1App2SD(apkSourceDir, desPath, appname, null);
            
            // Returning here skips setBackupFinish, so a destroyed activity gets no final UI post.
            if(bStop) return;
            // The data steps run only after a successful apk copy while the socket is listening.
            // The final result reflects the apk copy and, when they run, the data archive.
            if (ret && CommonFunctions.isBSocket6939IsListen())
            {
                
                //2. data
                setPercent(backupCircle, 10);
                
                // The command built below carries the data directory with a trailing slash, a .tar
                // target next to the saved apk, the app's uid, and the operation code "4".
                String uid = String.valueOf(qqInfo.getUid());
                String srcDirPath = qqInfo.getDataDir() + "/";
                String desPathStr = desPath + qqInfo.getPackageName() + ".tar";
                String optStr = CommonFunctions.socketCommand(srcDirPath,
                                                             desPathStr, uid, "4");
                int copyResult = new RootRestoreClient(context, optStr).getOperateResult();
                // ret is replaced by the archive result, so a copied apk with a failed archive is
                // still reported as a failed backup.
                ret = (0 == copyResult);
                if(bStop) return;
                // The SD-card step runs only after a successful archive and only when the storage
                // flag is on. Its outcome does not change ret. CallBack moves the circle from 20
                // toward 100, one step per folder.
                if (0 == copyResult && QQAppDataStoreInSdcard.enableMobileqqInnerSd)
                {
                    setPercent(backupCircle, 20);
                    
                    // 3. Sdcard Data
                    QQAppDataStoreInSdcard qqData = new QQAppDataStoreInSdcard();
                    List<File> files = qqData.getBackupFolders();
                    qqData.backupAppDataStorageInSdCard(qqInfo.getPackageName(), new CallBack(20, files, backupCircle, backupInfo));
                    
                    if(bStop) return;
                }
            }
            
            setBackupFinish(ret);
        }
    };
    
    public void setBackupFinish(final boolean success){
        // Called from the worker thread, so every view change is posted to the circle's UI queue.
        backupCircle.post(new Runnable() {

            @Override
            public void run()
            {
                // Progress 100 keeps onClickBackup treating further taps as a back press.
                backupCircle.setProgress(100);
                if(!success){
                    backupCircle.setText(R.string.BackResFail);
                    backupInfo.setText(R.string.BackResFail);
                }else{
                    backupCircle.setText(R.string.FinishButton);
                    
                    // On success, the message is the backup-path label, then the Phone or SD label
                    // chosen by BackupPosition, then PathInfo.getAppPath().
                    StringBuffer sb = new StringBuffer(context.getString(R.string.backupPath));
                    
                    if (BackupPosition.isBackup2Phone())
                    {
                        sb.append(context.getString(R.string.Phone));
                    }
                    else
                    {
                        sb.append(context.getString(R.string.Restore_FromSD));
                    }
                    
                    // 显示路径信息
                    sb.append(PathInfo.getAppPath());
                    backupInfo.setText(sb.toString());
                }
            }
        });
    }
    
    private void restoreQQ()
    {
        String path = PathInfo.getAppFullPath() + QQPACKAGENAME + ".apk";
        File file = new File(path);
        // Restore needs the apk saved by a previous backup. Without it, the restore button is
        // disabled and a red message is shown.
        if(!file.exists()){
            restoreCircle.setEnable(false);
            restoreInfo.setText(R.string.qq_HasNotBackedup_Msg);
            restoreInfo.setTextColor(CircleProgressBar.COLOR_RED); 
            
            return;
        }
        
        boolean bInstalled = CommonFunctions.isInstalledQQ(this);
        boolean bRoot = CommonFunctions.isBSocket6939IsListen();
        // With root, an installed QQ needs the user to confirm first, while a missing QQ is
        // restored straight away. Without root, an installed QQ cannot be restored. A missing QQ
        // only has its apk handed to the system installer, and the button is marked finished.
        if(bRoot){
            if(bInstalled){
                // prompt
                showRemindBeforeRestoreDialog();
            }else{
                startRestore();
            }
            
        }else{
            if(bInstalled){
                restoreCircle.setEnable(false);
                restoreInfo.setText(R.string.qq_NoRoot_installed);
                restoreInfo.setTextColor(CircleProgressBar.COLOR_RED);
            }else{
                restoreCircle.setProgress(100);
                restoreCircle.setText(R.string.FinishButton);
                
                restoreInfo.setText(R.string.qq_NoRoot_uninstalled);
                restoreInfo.setTextColor(CircleProgressBar.COLOR_RED);
                
                installQQ();
                
            }
        }
    }
    
    void startRestore(){
        // Mirrors startBackup: locks the backup button and sets progress 1, so a second tap on the
        // restore circle leaves instead of starting again.
        backupCircle.setEnable(false);
        backupInfo.setTextColor(CircleProgressBar.COLOR_GRAY);
        
        restoreCircle.setProgress(1);
        restoreCircle.setText(R.string.Cancel);
        
        restoreInfo.setText(R.string.WaitingForRestore);
        new Thread(restoreTask).start();
        
        InfoMgr.reportUseFunction(UseFunction.LOCAL_WECHAT_RESTORE);
    }

   
  //The Task of QQ-Restore
    private Runnable restoreTask = new Runnable() {
        
        @Override
        public void run()
        {
            //1. apk
            String path = PathInfo.getAppFullPath() + QQPACKAGENAME + ".apk";
            // A result of 0 means the apk installed; any other value goes to the failure branch at
            // the end.
            int ret = ApkRestoreManager.getInstance().installApk(path);
            if(bStop) return;
            
            if(0 == ret)
            {
                setPercent(restoreCircle, 10);
                
                //2. data
                boolean oldValue = QQAppDataStoreInSdcard.enableMobileqqInnerSd;
                boolean oldMicroMsgValue = AppDataInnerSdcard.enableMicroMsgInnerSd;
                // Both storage flags are cleared around the restore call and put back afterwards.
                QQAppDataStoreInSdcard.enableMobileqqInnerSd = false;
                AppDataInnerSdcard.enableMicroMsgInnerSd = false;
                // The install result, which is 0 on this path, is passed in as the second
                // argument.
                ret = AppsAction.getInstance().restoreAppsInOriginCase(path, ret);
                QQAppDataStoreInSdcard.enableMobileqqInnerSd = oldValue;
                AppDataInnerSdcard.enableMicroMsgInnerSd = oldMicroMsgValue;
                
                if(bStop) return;
                
                // Only a result of 8193 moves on to the storage-data step. Any other result ends
                // in the failure message below.
                if(CommDefine.OKB_TASK_SUCCESS == ret)
                {
                    setPercent(restoreCircle, 20);
                
                    // Reads the flag after it has been put back, so the SD-card step depends on
                    // the value from before the restore call.
                    if(QQAppDataStoreInSdcard.enableMobileqqInnerSd){
                        //3. Sdcard Data
                        QQAppDataStoreInSdcard adis = new QQAppDataStoreInSdcard();
                        List<File> files = adis.getRestoreFolders();
                        adis.restoreAppDataStroageInSdCard(QQPACKAGENAME, new CallBack(20, files, restoreCircle, restoreInfo));
                    
                        if(bStop) return;
                    }
                }
                
                // Copied into a final local so the posted Runnable can read it. The SD-card step's
                // outcome is not part of it.
                final boolean dataRestored = (CommDefine.OKB_TASK_SUCCESS == ret);
                restoreCircle.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        restoreCircle.setProgress(100);
                        if(!dataRestored){
                            restoreCircle.setText(R.string.BackResFail);
                            restoreInfo.setText(R.string.CloudBackup_RestoreFailed);
                            return;
                        }
                        restoreCircle.setText(R.string.FinishButton);
                        restoreInfo.setText(R.string.CloudBackup_RestoreSuccess);
                    }
                    
                });
            }
            else
            {
                // A non-zero install result reports failure.
                restoreCircle.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        restoreCircle.setProgress(100);
                        restoreCircle.setText(R.string.BackResFail);
                        restoreInfo.setText(R.string.CloudBackup_RestoreFailed);                                  
                    }
                });
            }
        }
        
    };
    
    private void installQQ()
    {
        String path = PathInfo.getAppFullPath() + QQPACKAGENAME + ".apk";
        File file = new File(path);
        // ACTION_VIEW with the apk MIME type hands the saved file to the system package installer.
        // The user finishes the install there.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    public void setPercent(final CircleProgressBar progressBar, final int percent){
        // Can be called from the worker threads, because the update runs later on the view's UI
        // thread.
        progressBar.post(new Runnable() {

            @Override
            public void run()
            {
                progressBar.setProgress(percent);
            }
        });
    }
    
    /**
     * Spreads progress from startPercent to 100 over the folder list. index counts update calls
     * and picks the folder name to show. Example: with startPercent 20 and 4 folders, the first
     * update gives 1*80/4+20 = 40 and the fourth gives 4*80/4+20 = 100. update should be called at
     * most files.size() times, since it reads files.get(index).
     */
    class CallBack implements CallBackInterface{

        int index = 0;
        int startPercent;
        List<File> files;
        CircleProgressBar progressBar;
        TextView tv;
        public CallBack(int startPercent, List<File> files, CircleProgressBar circle, TextView info){
            this.startPercent = startPercent;
            this.files = files;
            this.progressBar = circle;
            tv = info;
        }
        @Override
        public void update()
        {
            setMsg(tv, files.get(index).getName());
            
            index++;
            int lastTotal = files.size();
            int percent = 100 - startPercent;
            // Multiplying before dividing keeps the integer result exact for each step.
            percent = index * percent / lastTotal + startPercent;
            
            setPercent(progressBar, percent);
        }
        @Override
        public void over()
        {}
        @Override
        public boolean isCancel()
        {
           // Lets the SD-card copy stop early once the activity has been destroyed.
           return bStop;
        }
        
    }
    
    
    private void  showRemindBeforeRestoreDialog(){
        final DialogConfirm dialog = new DialogConfirm(this, R.layout.dialog_custom,
                                                       getString(R.string.Account_mgr_Attention),
                                                       getString(R.string.qq_RemindBeforeRestore),
                                                       true,
                                                       true);
        
        // Only the confirm button gets a listener here. Confirming closes the dialog and starts
        // the restore.
        View ok = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
                startRestore();
            }
        });

        
    }
    
    public void setMsg(final TextView text, final String msg){
        // Posted for the same reason as setPercent, because CallBack calls this from a worker
        // thread.
        text.post(new Runnable() {
            
            @Override
            public void run()
            {
                text.setText(msg);
                
            }
        });
    }
    
}

/*
 * Drives a two-button screen that backs up and restores the package named by MICROMSGPACKAGE: its
 * apk, its private data archive and, optionally, its folders on shared storage. Button clicks
 * check preconditions on the UI thread, then start backupTask or restoreTask on a new thread.
 * Those tasks touch views only through setPercent, setMsg, setBackupFinish and posted runnables,
 * so every view change runs on the UI thread. A circle's progress of 0 means idle and any higher
 * value means running or finished, which is how a second click turns into leaving the screen. The
 * shared bStop flag, set in onDestroy, makes a running task return at its next check. Backup
 * writes the apk to the same path that restore later reads.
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
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.data.BackupPosition;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.BackupDialog;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeChatActivity extends Activity {

    /**
     * Package name used to look the app up, to name the saved apk and tar files, and to restore
     * its shared-storage folders.
     */
    private static final String MICROMSGPACKAGE = "com.tencent.mm";
    private CircleProgressBar backupCircle;
    private CircleProgressBar restoreCircle;
    private TextView backupInfo;
    private TextView restoreInfo;
    private Context cx = null;
    /**
     * Set only in onDestroy; both worker tasks and CallBack.isCancel read it to stop after the
     * current step.
     */
    boolean bStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_weichat_activity);
        cx = this;
        initView();
    }

    public void onClickTopBarBack(View v) {
        super.onBackPressed();
    }

    public void onClickBackup(View v) {
        // startBackup sets progress to 1 and finishing sets it to 100, so once a backup has begun
        // any later click leaves the screen, and onDestroy then sets bStop for the running task.
        if (backupCircle.getProgress() == 0) {
            backupWeChat();
        } else {
            // backup or restore finished, click again to quit.
            // or click to cancel the current backup or restore.
            onBackPressed();
        }
    }

    public void onClickRestore(View v) {
        // Same idle test as onClickBackup, using the restore circle.
        if (restoreCircle.getProgress() == 0) {
            restoreWeChat();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        bStop = true;
        super.onDestroy();
    }

    /**
     * init view components
     */
    private void initView() {

        backupCircle = (CircleProgressBar) findViewById(R.id.weichat_backup_btn);
        backupCircle.setEnable(true);
        backupCircle.setText(R.string.App_Backup);
        restoreCircle = (CircleProgressBar) findViewById(R.id.weichat_restore_btn);
        restoreCircle.setEnable(true);
        restoreCircle.setText(R.string.App_Restore);
        backupInfo = (TextView) findViewById(R.id.weichat_backup_info);
        restoreInfo = (TextView) findViewById(R.id.weichat_restore_info);
    }

    /**
     * backup wechat
     */
    private void backupWeChat() {

        // If the app is not installed, the backup button is disabled. Without the listener, a red
        // notice is shown and only the apk gets backed up, because backupTask skips the data
        // steps. Otherwise backup starts after the storage card check, which shows a dialog when
        // no card is present.
        if (!CommonFunctions.isInstalledWeChat(this)) {
            backupCircle.setEnable(false);
            backupInfo.setText(R.string.weChat_NoInstalled_Msg);
            backupInfo.setTextColor(CircleProgressBar.COLOR_RED);
        } else if (!CommonFunctions.isBSocket6939IsListen()) {
            if (!CommonFunctions.sDcardJudge(cx)) {
                BackupDialog.showNocardAlertDialog(cx);
            } else {
                backupCircle.setEnable(false);
                backupInfo.setText(R.string.weChat_Noroot_backupMsg);
                backupInfo.setTextColor(CircleProgressBar.COLOR_RED);
                // startBackup replaces this notice text with the waiting message, but the red
                // color set here stays.
                startBackup();
            }
        } else {
            if (!CommonFunctions.sDcardJudge(cx)) {
                BackupDialog.showNocardAlertDialog(cx);
            } else {
                startBackup();
            }
        }
    }

    private void startBackup() {
        BackupAppInfo weChat = new AppsGetAppsInfo().getBackupAppInfoForPackageName(this, MICROMSGPACKAGE);
        ArrayList<BackupAppInfo> backupAppInfoList = new ArrayList<BackupAppInfo>();
        backupAppInfoList.add(weChat);
        if (null != backupAppInfoList && 0 != backupAppInfoList.size()) {
            // The restore side is disabled and greyed while backup runs. Progress 1 marks the
            // backup as running, so the next click goes to onBackPressed.
            restoreCircle.setEnable(false);
            restoreInfo.setTextColor(CircleProgressBar.COLOR_GRAY);
            backupCircle.setText(R.string.Cancel);
            backupCircle.setProgress(1);
            backupInfo.setText(R.string.WaitingForBackup);
            new Thread(backupTask).start();
            // Usage is reported once for each started backup, after the thread has been launched.
            InfoMgr.reportUseFunction(UseFunction.LOCAL_WECHAT_BACKUP);
        }
    }

    private Runnable backupTask = new Runnable() {

        @Override
        public void run() {
            // Looks the package up again on this thread rather than sharing the instance built in
            // startBackup.
            BackupAppInfo weChat = new AppsGetAppsInfo().getBackupAppInfoForPackageName(cx, MICROMSGPACKAGE);
            ArrayList<BackupAppInfo> backupAppInfoList = new ArrayList<BackupAppInfo>();
            backupAppInfoList.add(weChat);
            if (null == backupAppInfoList || 0 == backupAppInfoList.size()) {
                return;
            }

            String appname;
            String apkSourceDir, desPath;

            // backup apk
            appname = weChat.getPackageName() + ".apk";
            apkSourceDir = weChat.getApkResourceDir();
            desPath = PathInfo.getAppFullPath();
            AppsCopyAppToSD cpts = new AppsCopyAppToSD();

            boolean ret = false;
            // The apk goes to PathInfo.getAppFullPath() under the package name plus .apk, the
            // exact path that restoreTask and restoreWeChat read back. A failed copy skips the
            // data steps and ends in a failure report.
            ret = cpts.copy1App2SD(apkSourceDir, desPath, appname, null);
            // Checked after each long blocking step, so a closed screen gets no further progress
            // from this task.
            if (bStop) {
                return;
            }
            if (ret && CommonFunctions.isBSocket6939IsListen()) {
                // set progress of the backup bar as 10%, which is for apk.
                setPercent(backupCircle, 10);
                String uid = String.valueOf(weChat.getUid());
                String dataDir = weChat.getDataDir() + "/";
                String tarPath = desPath + weChat.getPackageName() + ".tar";
                // The data directory (with trailing slash), the tar path next to the apk, the
                // app's uid and the operation code are packed into one command string for
                // RootRestoreClient. A result of 0 is treated as success and replaces ret.
                String data = CommonFunctions.socketCommand(dataDir, tarPath, uid, "4");
                int copyResult;
                copyResult = new RootRestoreClient(cx, data).getOperateResult();
                ret = copyResult == 0;
                if (bStop) {
                    return;
                }

                // The shared-storage step runs only when the archive succeeded and the static flag
                // is on. Its own outcome does not change ret.
                if (copyResult == 0 && true == AppDataInnerSdcard.enableMicroMsgInnerSd) {
                    // set progress of the backup bar as 20%, which is for app
                    // data.
                    setPercent(backupCircle, 20);
                    AppDataInnerSdcard adis = new AppDataInnerSdcard();
                    List<File> files = adis.getBackupFolders();
                    adis.backupAppDataStorageInSdCard(weChat.getPackageName(),
                            new CallBack(20, files, backupCircle, backupInfo));
                    if (bStop) {
                        return;
                    }
                }
            }
            // Success here depends on the apk copy and, with the listener, on the data archive.
            setBackupFinish(ret);
        }
    };

    private Runnable restoreTask = new Runnable() {

        @Override
        public void run() {
            // Same path that backupTask wrote; restoreWeChat has already checked that the file
            // exists.
            String path = PathInfo.getAppFullPath() + MICROMSGPACKAGE + ".apk";
            // An install result of 0 is success; any other value goes straight to the failure
            // display below.
            int ret = ApkRestoreManager.getInstance().installApk(path);
            if (bStop) {
                return;
            }
            if (ret == 0) {
                AppsAction appaction = AppsAction.getInstance();
                // set progress of the restore bar as 10%, which is for apk.
                setPercent(restoreCircle, 10);
                // The static flag is turned off only while restoreAppsInOriginCase runs and is
                // then put back, so the folder restore below still follows the caller's setting.
                // ret is 0 at the point it is passed in.
                boolean oldFalg = AppDataInnerSdcard.enableMicroMsgInnerSd;
                AppDataInnerSdcard.enableMicroMsgInnerSd = false;
                ret = appaction.restoreAppsInOriginCase(path, ret);
                AppDataInnerSdcard.enableMicroMsgInnerSd = oldFalg;
                if (bStop) {
                    return;
                }
                // Only a result of 8193 moves the bar to 20% and runs the sdcard folder restore.
                // Any other value ends in the failure display.
                if (CommDefine.OKB_TASK_SUCCESS == ret) {
                    // set progress of the restore bar as 20%, which is for app
                    // data.
                    setPercent(restoreCircle, 20);

                    if (true == AppDataInnerSdcard.enableMicroMsgInnerSd) {
                        AppDataInnerSdcard adis = new AppDataInnerSdcard();
                        List<File> files = adis.getRestoreFolders();
                        adis.restoreAppDataStroageInSdCard(MICROMSGPACKAGE,
                                new CallBack(20, files, restoreCircle, restoreInfo));
                        if (bStop) {
                            return;
                        }
                    }
                }
                // Captured as final for the posted runnable. It is true whenever
                // restoreAppsInOriginCase succeeded, whether or not the folder step ran.
                final boolean dataRestored = (CommDefine.OKB_TASK_SUCCESS == ret);
                restoreCircle.post(new Runnable() {

                    @Override
                    public void run() {
                        // Progress 100 leaves the circle in a finished state, so the next click
                        // leaves the screen.
                        restoreCircle.setProgress(100);
                        if (!dataRestored) {
                            restoreCircle.setText(R.string.BackResFail);
                            restoreInfo.setText(R.string.CloudBackup_RestoreFailed);
                            return;
                        }
                        restoreCircle.setText(R.string.FinishButton);
                        restoreInfo.setText(R.string.CloudBackup_RestoreSuccess);

                    }
                });
            } else {
                restoreCircle.post(new Runnable() {

                    @Override
                    public void run() {
                        restoreCircle.setProgress(100);
                        restoreCircle.setText(R.string.BackResFail);
                        restoreInfo.setText(R.string.CloudBackup_RestoreFailed);
                    }
                });
            }
        }
    };

    /**
     * Called from backupTask's thread; the posted runnable sets the final state on the UI thread.
     * On success the message is the backup path label, then the phone or card label chosen by
     * BackupPosition, then PathInfo.getAppPath().
     */
    public void setBackupFinish(final boolean success) {
        backupCircle.post(new Runnable() {
            @Override
            public void run() {
                backupCircle.setProgress(100);
                if (!success) {
                    backupCircle.setText(R.string.BackResFail);
                    backupInfo.setText(R.string.BackResFail);
                } else {
                    backupCircle.setText(R.string.FinishButton);
                    StringBuffer sb = new StringBuffer(cx.getString(R.string.backupPath));
                    if (BackupPosition.isBackup2Phone()) {
                        sb.append(cx.getString(R.string.Phone));
                    } else {
                        sb.append(cx.getString(R.string.Restore_FromSD));
                    }
                    sb.append(PathInfo.getAppPath());
                    backupInfo.setText(sb.toString());
                }
            }
        });

    }

    /**
     * increase bar's percent
     */
    public void setPercent(final CircleProgressBar progressBar, final int percent) {
        // View.post queues the change on the UI thread, so worker threads may call this, and
        // changes posted to one view apply in posting order.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
            }
        });
    }

    /**
     * Posted for the same reason as setPercent; CallBack uses it to show the current folder name.
     */
    public void setMsg(final TextView text, final String msg) {
        text.post(new Runnable() {

            @Override
            public void run() {
                text.setText(msg);
            }
        });
    }

    /**
     * Progress listener for the shared-storage folder copy. Each update shows the next folder name
     * and spreads the range above startPercent over files.size() steps, and isCancel returns
     * bStop.
     */
    class CallBack implements CallBackInterface {
        List<File> files;
        int index = 0;
        CircleProgressBar progressBar;
        int startPercent;
        TextView tv;

        public CallBack(int startPercent, List<File> files, CircleProgressBar circle,
                TextView info) {
            this.startPercent = startPercent;
            this.files = files;
            progressBar = circle;
            tv = info;
        }

        @Override
        public void update() {
            // update expects one call per entry in files, in list order; index picks the name to
            // show before it is advanced.
            setMsg(tv, files.get(index).getName());
            index++;
            int lastTotal = files.size();
            int percent = 100 - startPercent;
            // The math is done in integers. With startPercent 20 and 3 folders, the three calls
            // give 20+80/3=46, 20+160/3=73, then 100.
            percent = ((index * percent) / lastTotal) + startPercent;
            setPercent(progressBar, percent);
        }

        @Override
        public void over() {

        }

        @Override
        public boolean isCancel() {
            return bStop;
        }
    }

    /**
     * restore wechat
     */
    public void restoreWeChat() {
        String path = PathInfo.getAppFullPath() + MICROMSGPACKAGE + ".apk";
        File file = new File(path);
        if (!file.exists()) {
            restoreCircle.setEnable(false);
            // remind should backup firstly...
            restoreInfo.setText(R.string.weChat_HasNotBackedup_Msg);
            restoreInfo.setTextColor(CircleProgressBar.COLOR_RED);
        } else {
            // it exists, then we detect weather the wechat has installed and has
            // root
            boolean bInstalled = CommonFunctions.isInstalledWeChat(this);
            boolean hasRoot = CommonFunctions.isBSocket6939IsListen();
            // With the listener, an installed app needs confirmation through
            // showRemindBeforeRestoreDialog, and a missing one restores at once. Without the
            // listener, a missing app is marked finished and handed to the system package
            // installer, and an installed one disables the restore button with a notice.
            if (hasRoot) {
                if (bInstalled) {
                    showRemindBeforeRestoreDialog();
                } else {
                    startRestore();
                }
            } else {
                if (!bInstalled) {
                    // Progress 100 with the finish label makes the next click leave the screen.
                    restoreCircle.setProgress(100);
                    restoreCircle.setText(R.string.FinishButton);
                    restoreInfo.setText(R.string.weChat_NoRoot_uninstalled);
                    restoreInfo.setTextColor(CircleProgressBar.COLOR_RED);
                    installWeChat();
                } else {
                    restoreCircle.setEnable(false);
                    restoreInfo.setText(R.string.weChat_NoRoot_installed);
                    restoreInfo.setTextColor(CircleProgressBar.COLOR_RED);
                }
            }
        }
    }

    void startRestore() {
        // Mirrors startBackup: the backup side is disabled and greyed, and progress 1 marks the
        // restore as running so a further click cancels it.
        backupCircle.setEnable(false);
        backupInfo.setTextColor(CircleProgressBar.COLOR_GRAY);
        restoreCircle.setProgress(1);
        restoreCircle.setText(R.string.Cancel);
        restoreInfo.setText(R.string.WaitingForRestore);
        new Thread(restoreTask).start();
        InfoMgr.reportUseFunction(UseFunction.LOCAL_WECHAT_RESTORE);
    }

    private void installWeChat() {
        String path = PathInfo.getAppFullPath() + MICROMSGPACKAGE + ".apk";
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package-archive MIME type hands the saved apk to the system
        // installer through a file Uri.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void showRemindBeforeRestoreDialog() {
        final DialogConfirm dialog = new DialogConfirm(WeChatActivity.this, R.layout.dialog_custom,
                getString(R.string.Account_mgr_Attention),
                getString(R.string.weChat_RemindBeforeRestore), true, true);
        // startRestore runs only after the confirm button is clicked, and the dialog is dismissed
        // first.
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startRestore();
            }
        });
    }
}

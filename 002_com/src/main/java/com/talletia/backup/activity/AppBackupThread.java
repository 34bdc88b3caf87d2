/*
 * Worker thread that backs up each appList entry still marked "waiting", one at a time. Each app
 * is composed through ApkRestoreManager with an AppBackupComposer, whose cancel check reads the
 * activity state. A status of 8193 counts as success and, when upload is on, is followed by a
 * cloud upload. Results go back into the entry map as appState and reason, and a runnable posted
 * to startButton refreshes the list after every entry. A normal end sets STATE_OVER and posts the
 * done task; a stop leaves the loop early without either.
 */
package com.talletia.backup.activity;

import android.graphics.drawable.Drawable;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.clouddisk.controller.AppBackupTask;
import com.talletia.backup.clouddisk.controller.CloudDisk;
import com.talletia.backup.clouddisk.controller.RemotePathHelper;
import com.talletia.backup.clouddisk.receiver.NetStateBroadcastReceive;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.mmi.R;

import java.util.Map;

class AppBackupThread extends Thread {
    final LocalBackupAppListActivity activity;
    /**
     * When false, uploadAppBackup reports success without touching the disk, so the local result
     * alone decides the entry's state.
     */
    boolean uploadEnabled = false;


    public AppBackupThread(LocalBackupAppListActivity launcherActivity, boolean enable) {
        super();
        activity = launcherActivity;
        uploadEnabled = enable;
    }

    /**
     * Returns true when upload is off. It returns false when upload is on but disk is null or
     * either file copy fails. Otherwise it returns true only if the upload status is 8193; quota
     * and storage exceptions are printed and leave it false.
     */
    private boolean uploadAppBackup(CloudDisk disk,
                                    BackupAppInfo backupInfo) {

        boolean ret = false;

        if (false == uploadEnabled) {
            ret = true;
        } else if (disk != null) {

            String apkPath = StoragePaths.getAppBackupDir() + backupInfo.getPackageName() + ".apk";
            String tarPath = StoragePaths.getAppBackupDir() + backupInfo.getPackageName() + ".tar";

            // The temp dir is wiped and recreated so that only this app's apk, tar and icon are
            // uploaded.
            String tempDir = RemotePathHelper.getTempDir();
            FileHelper.deleteDirectoryByPath(tempDir);
            FileUtils.makeDirs(tempDir);

            String dstApkPath = tempDir + backupInfo.getPackageName() + ".apk";
            String dstTarPath = tempDir + backupInfo.getPackageName() + ".tar";

            if (!FileHelper.copyFile(apkPath,
                    dstApkPath)) {
                FileHelper.deleteDirectoryByPath(tempDir);
            } else if (!FileHelper.copyFile(tarPath,
                    dstTarPath)) {
                FileHelper.deleteDirectoryByPath(tempDir);
            } else {
                Drawable icon = ApkRestoreManager.getInstance()
                        .getAppIcon(backupInfo.getPackageName());
                if (icon != null) {
                    ApkRestoreManager.getInstance().saveIcon(activity.context, icon, tempDir,
                            backupInfo.getPackageName());
                }

                try {
                    AppBackupTask task = new AppBackupTask(disk, null, new BackupItem(3, null));
                    int status = task.uploadAppFiles(tempDir, backupInfo);

                    ret = (8193 == status);
                } catch (CloudBackupQuotaException e) {
                    e.printStackTrace();
                } catch (CloudBackupStorageException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public void run() {
        // disk stays null when upload is off; uploadAppBackup then short-circuits to true.
        CloudDisk disk = null;
        if (uploadEnabled) {
            disk = activity.createCloudDisk();
        }
        for (Map<String, Object> iter : activity.appList) {
            if (!iter.get("appState").toString().equals("waiting"))
                continue;
            BackupAppInfo appInfo = (BackupAppInfo) iter
                    .get("appInfo");
            AppBackupComposer composer = new AppBackupComposer(activity, activity.context);
            composer.setOutPath(StoragePaths.getBackupOutPath());

            ApkRestoreManager.getInstance().composeApp(appInfo, composer);
            // Relies on composeApp having attached an Integer status to the composer; any other
            // value would fail in the cast.
            int ret = ((Integer) composer
                    .getAttached()).intValue();

            // The state is checked after composing, so an app that finishes after a stop is not
            // marked.
            if (activity.state == WorkState.STATE_WORKING) {
                boolean isUploaded = false;
                if (8193 == ret) {
                    isUploaded = uploadAppBackup(disk, appInfo);
                    if (isUploaded) {
                        iter.put("appState", "success");
                    } else {
                        iter.put("appState", "failed");
                        iter.put("reason",activity.getString(R.string.UploadFailed));
                    }
                } else {
                    // A compose result other than 8193 is marked failed with no reason entry.
                    iter.put("appState", "failed");
                }
                activity.startButton.post(new AppBackupNotifyTask(this));
            } else {
                // The receiver is unregistered only when a disk was created; on this early return
                // no done task is posted and the state is left unchanged.
                if (null != disk) {

                    NetStateBroadcastReceive.getInstance().unregister();
                }
                return;
            }
        }
        if (null != disk) {

            NetStateBroadcastReceive.getInstance().unregister();
        }
        activity.state = WorkState.STATE_OVER;
        activity.startButton.post(new AppBackupDoneTask(this));
    }

}

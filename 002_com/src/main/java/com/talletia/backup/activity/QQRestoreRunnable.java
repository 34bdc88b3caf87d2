/*
 * Restores QQ on a worker thread from the apk in the temp directory. It installs the apk, and when
 * installApk returns 0 it runs restoreApkFile with the QQMirrorBackup and MicroMsgBackup mirror
 * flags switched off. If restoreApkFile returns 8193 and mirror support is on, it then restores
 * the mirror files with a progress callback. If activity.destroyed is set, the run ends with
 * nothing posted.
 */
package com.talletia.backup.activity;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.MicroMsgBackup;
import com.talletia.backup.application.QQMirrorBackup;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.listener.DetectionListener;

import java.io.File;
import java.util.List;

class QQRestoreRunnable implements Runnable
{
    final QQBackupActivity activity;
    
    QQRestoreRunnable(QQBackupActivity activity)
    {
        this.activity=activity;
    }
    public void run()
    {
        String apkSourcePath = StoragePaths.getTempDirPath() + "com.tencent.mobileqq.apk";
        int versionCode = ApkRestoreManager.getInstance().installApk(apkSourcePath);
        if (activity.destroyed)
        {
            return;
        }
        
        if (versionCode == 0)
        {
            activity.postProgressAsync(activity.restoreButton, 10);
            // 还原apk文件和data目录
            // 先关闭QQ和微信的镜像备份
            boolean supported = QQMirrorBackup.supported;
            // Afterwards only QQMirrorBackup.supported is put back;
            // MicroMsgBackup.useExternalStorage is left false by this run.
            QQMirrorBackup.supported = false;
            MicroMsgBackup.useExternalStorage = false;
            
            versionCode = ApkRestoreManager.getInstance().restoreApkFile(apkSourcePath, versionCode);
            // 恢复QQ镜像备份标志
            QQMirrorBackup.supported = supported;
            if (activity.destroyed)
            {
                return;
            }
            // 还原qq镜像目录的文件
            if (8193 == versionCode)
            {
                if (QQMirrorBackup.supported)
                {
                    activity.postProgressAsync(activity.restoreButton, 20);
                    QQMirrorBackup qqBackup = new QQMirrorBackup();
                    List<File> files = qqBackup.listBaseFiles();
                    DetectionListener callback = new QQRestoreProgressCallback(activity, 20, files, activity.restoreButton, activity.restoreInfo);
                    qqBackup.restore("com.tencent.mobileqq", callback);
                    if (activity.destroyed)
                    {
                        return;
                    }
                }
            }
            // This line is reached whenever the install returned 0, including when restoreApkFile
            // returned something other than 8193; in that case the mirror step is simply skipped.
            activity.restoreButton.post(new QQRestoreSuccessRunnable(this));
        }
        else
        {
            activity.restoreButton.post(new QQRestoreFailRunnable(this));
        }
    }
}

/*
 * Restores WeChat on a worker thread from the apk in the temp directory. installApk must return 0.
 * restoreApkFile then runs with MicroMsgBackup.useExternalStorage switched off, and its result
 * must be 8193. If the saved flag was on, the external files are then restored with a progress
 * listener. Either check failing posts the fail runnable. If activity.destroyed is set at any
 * check, the run ends with nothing posted.
 */
package com.talletia.backup.activity;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.MicroMsgBackup;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.listener.DetectionListener;

import java.io.File;
import java.util.List;

class WeChatRestoreRunnable implements Runnable
{
    final WeChatActivity activity;
    
    WeChatRestoreRunnable(WeChatActivity activity)
    {
        this.activity=activity;
    }
    public void run()
    {
        // 微信apk所在路径
        String apkSourcePath = StoragePaths.getTempDirPath() + "com.tencent.mm.apk";
        int versionCode = ApkRestoreManager.getInstance().installApk(apkSourcePath);
        if (activity.destroyed)
        {
            return;
        }
        if (versionCode == 0)
        {
            activity.setProgressAsync(activity.restoreButton, 10);
            // 还原apk文件和data目录
            // 先关闭微信的镜像备份
            boolean makeDir2ExtStorage = MicroMsgBackup.useExternalStorage;
            // The flag is turned off only around restoreApkFile and restored right after, so the
            // external step below sees the value it had before.
            MicroMsgBackup.useExternalStorage = false;
            
            versionCode = ApkRestoreManager.getInstance().restoreApkFile(apkSourcePath, versionCode);
            // 恢复makeDir2ExtStorage标志
            MicroMsgBackup.useExternalStorage = makeDir2ExtStorage;
            if (activity.destroyed)
            {
                return;
            }
            
            if (8193 != versionCode)
            {
                activity.restoreButton.post(new WeChatRestoreFailRunnable(this));
                return;
            }
            // 还原微信镜像目录的文件
            if (8193 == versionCode)
            {
                if (MicroMsgBackup.useExternalStorage)
                {
                    activity.setProgressAsync(activity.restoreButton, 20);
                    MicroMsgBackup microMsgBackup = new MicroMsgBackup();
                    // The size of this list sets the progress step for each callback, starting
                    // from 20.
                    List<File> files = microMsgBackup.getRestoreDirs();
                    DetectionListener callback = new WeChatMoveProgressListener(activity, 20, files, activity.restoreButton,
                            activity.restoreInfoText);
                    microMsgBackup.restoreMicroMsg("com.tencent.mm", callback);
                    if (activity.destroyed)
                    {
                        return;
                    }
                }
            }
            // Success is posted when the install returned 0 and restoreApkFile returned 8193,
            // even when the mirror step is skipped.
            activity.restoreButton.post(new WeChatRestoreSuccessRunnable(this));
        }
        else
        {
            // Reached when installApk returned anything other than 0.
            activity.restoreButton.post(new WeChatRestoreFailRunnable(this));
        }
    }
}

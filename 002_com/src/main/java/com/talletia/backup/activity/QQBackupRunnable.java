/*
 * Backs up the app com.tencent.mobileqq in steps on a worker thread. It copies the apk into the
 * temp directory, then, with root access, asks RootRestoreClient to archive the data directory
 * into a .tar file there. If QQMirrorBackup.supported is set, it then backs up the mirror files
 * with a progress callback. Progress is posted at 10 and then 20 percent. After each long step the
 * run checks activity.destroyed and returns without touching the button if it is set.
 */
package com.talletia.backup.activity;

import com.talletia.backup.application.AppInfoLoader;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.application.FileCopier;
import com.talletia.backup.application.QQMirrorBackup;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.listener.DetectionListener;
import com.talletia.backup.service.RootRestoreClient;

import java.io.File;
import java.util.List;

class QQBackupRunnable implements Runnable
{
    final QQBackupActivity activity;
    
    QQBackupRunnable(QQBackupActivity activity)
    {
        this.activity=activity;
    }
    public void run()
    {
        BackupAppInfo qq = new AppInfoLoader().getAppInfo(activity.context, "com.tencent.mobileqq");
        String name = qq.getPackageName() + ".apk";
        String source = qq.getApkResourceDir();
        String target = StoragePaths.getTempDirPath();
        boolean copyResult = new FileCopier().copyFileCancelable(source, target, name, null);
        if (activity.destroyed)
        {
            return;
        }
        if (copyResult && BackupCommonUtils.checkRootAccess())
        {
            activity.postProgressAsync(activity.backupButton, 10);
            String source1 = qq.getDataDir() + "/";
            String target1 = target + qq.getPackageName() + ".tar";
            String operate = String.valueOf(qq.getUid());
            // The root client receives one semicolon-joined string: the data directory with a
            // trailing slash, the tar path, the app uid and the literal 4.
            String arg = BackupCommonUtils.joinWithSemicolon(source1, target1, operate, "4");
            RootRestoreClient root = new RootRestoreClient(activity.context, arg);
            int result = root.getOperateResult();
            if (activity.destroyed)
            {
                return;
            }
            // Mirror files are backed up only after the archive step returns 0.
            if (result == 0)
            {
                // 备份QQ镜像目录的文件
                if (QQMirrorBackup.supported)
                {
                    activity.postProgressAsync(activity.backupButton, 20);
                    QQMirrorBackup qqBackup = new QQMirrorBackup();
                    List<File> files = qqBackup.listStorageFiles();
                    DetectionListener callback = new QQRestoreProgressCallback(activity, 20, files, activity.backupButton, activity.backupInfo);
                    qqBackup.backup(qq.getPackageName(), callback);
                    if (activity.destroyed)
                    {
                        return;
                    }
                }
            }
        }
        // Only copyResult is passed here, so a failed archive or missing root access still ends in
        // the state set by the apk copy.
        activity.setBackupButtonEnabled(copyResult);
    }
}

/*
 * Backs up the app com.tencent.mm on a worker thread. It copies the apk into the temp directory,
 * then, with root access, has RootRestoreClient archive the data directory into a .tar file beside
 * it. If the archive returned 0 and MicroMsgBackup.useExternalStorage is set, it then backs up the
 * external files with a progress listener. Progress is posted at 10 and then 20 percent. After
 * each long step the run checks activity.destroyed, and if it is set the run ends without posting
 * a final state.
 */
package com.talletia.backup.activity;

import com.talletia.backup.application.AppInfoLoader;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.application.FileCopier;
import com.talletia.backup.application.MicroMsgBackup;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.listener.DetectionListener;
import com.talletia.backup.service.RootRestoreClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WeChatBackupRunnable implements Runnable
{
    final WeChatActivity activity;
    
    WeChatBackupRunnable(WeChatActivity activity)
    {
        this.activity=activity;
    }
    public void run()
    {
        BackupAppInfo weChatApp = new AppInfoLoader().getAppInfo(activity.context, "com.tencent.mm");
        List<BackupAppInfo> apps = new ArrayList<BackupAppInfo>();
        apps.add(weChatApp);
        // 确定需要备份的列表
        if (apps == null || apps.size() == 0)
        {
            return;
        }
        
        // 复制apk文件
        String appName = weChatApp.getPackageName() + ".apk";
        String fileFrom = weChatApp.getApkResourceDir();
        String fileTo = StoragePaths.getTempDirPath();
        FileCopier copier = new FileCopier();
        boolean result = copier.copyFileCancelable(fileFrom, fileTo, appName, null);
        if (activity.destroyed)
        {
            // 中止
            return;
        }
        // Because && short-circuits, checkRootAccess is called only after a successful copy.
        if (result && BackupCommonUtils.checkRootAccess())
        {
            // 复制成功且有root权限
            activity.setProgressAsync(activity.backupButton, 10);
            String strDir = weChatApp.getDataDir() + "/";
            String strTar = fileTo + weChatApp.getPackageName() + ".tar";
            String uid = String.valueOf(weChatApp.getUid());
            String operate = "4";
            // The arguments travel as one semicolon-joined string: the data directory with a
            // trailing slash, the tar path, the uid, then the value 4.
            String param = BackupCommonUtils.joinWithSemicolon(strDir, strTar, uid, operate);
            RootRestoreClient rootClient = new RootRestoreClient(activity.context, param);
            // 获取操作结果
            int restoreResult = rootClient.getOperateResult();
            result = restoreResult == 0;
            if (activity.destroyed)
            {
                // 中止
                return;
            }
            
            // Without root access, or after a non-zero archive result, the external-file step is
            // skipped.
            if (restoreResult == 0 && MicroMsgBackup.useExternalStorage)
            {
                // 备份微信镜像目录的文件
                activity.setProgressAsync(activity.backupButton, 20);
                MicroMsgBackup microMsgBackup = new MicroMsgBackup();
                List<File> files = microMsgBackup.findMicroMsgFiles();
                // The listener moves progress from 20 toward 100 in equal steps, one per file
                // found.
                DetectionListener listener = new WeChatMoveProgressListener(activity, 20, files, activity.backupButton,
                        activity.backupInfoText);
                microMsgBackup.backupMicroMsg(weChatApp.getPackageName(), listener);
                if (activity.destroyed)
                {
                    // 中止
                    return;
                }
            }
        }
        // The final button state follows the apk copy and, with root access, the data archive result.
        activity.postBackupButtonState(result);
    }
}

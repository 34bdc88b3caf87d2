/*
 * Runs the cloud upload for a DataDetailBackupActivity. It prepares cloudPath with version info,
 * copies each pending type's folder from backupPath into it, zips the result to zipPath and
 * uploads the zip, advancing progress after each stage. The activity's cancelled flag is polled
 * between stages. Failures end in showTotalSize with a negative code, and success ends in
 * onBackupFinished.
 */
package com.talletia.backup.activity;

import com.talletia.backup.cloudbackup.CloudTransmitter;
import com.talletia.backup.cloudbackup.config.CloudBackupTask;
import com.talletia.backup.cloudbackup.config.CloudZipUploader;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.service.CBHttpTransmissionSpeedReceiver;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.Iterator;

class BackupUploadRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    BackupUploadRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.showPackingState();
        activity.releaseCloudResources();
        activity.advanceProgress(3);
        if(activity.cancelled)
            return;
        FileUtils.makeDirs(activity.cloudPath);
        VersionInfo3G.getInstance().writeVerInfo2Xml(activity.cloudPath);
        activity.advanceProgress(3);
        DataType item;
        // Each type's directory is copied on its own. A failed copy reports code -5 and deletes
        // the whole cloudPath, so no partial copy is left to be zipped.
        for(Iterator iterator = activity.pendingList.iterator(); iterator.hasNext();)
        {
            item = (DataType)iterator.next();
            if(activity.cancelled)
            {
                activity.releaseCloudResources();
                return;
            }
            String dirName = BackupCommonUtils.getTypeDirName(item);
            FileUtils.makeDirs((new StringBuilder()).append(activity.cloudPath).append(dirName).toString());
            if(!FileHelper.copyDirectory((new StringBuilder()).append(activity.backupPath).append(dirName).toString(), (new StringBuilder()).append(activity.cloudPath).append(dirName).toString()))
            {
                activity.showTotalSize(-5L);
                FileHelper.deleteDirectoryByPath(activity.cloudPath);
                return;
            }
            activity.advanceProgress(2);
        }

        try
        {
            if(activity.cancelled)
                return;
            // Encryption runs on its own thread and is not awaited here, so it proceeds alongside
            // zip creation and upload.
            if(activity.encryptCheckBox.isChecked())
                (new Thread(activity.encryptBackupTask)).start();
            CloudBackupTask cloudBackupTask = new CloudBackupTask(activity.context, activity.cloudPath, activity.zipPath, activity.pendingList, null);
            cloudBackupTask.createZip();
            if(activity.cancelled)
                return;
            activity.advanceProgress(10);
            activity.showUploadingState();
            // Records the distance left to 100 before uploading. For example, a progressValue of
            // 40 gives an offset of 60.
            activity.progressOffset = 100 - activity.progressValue;
            // The receiver is registered with speedUpdater so that speed callbacks can refresh the
            // screen while uploadZip runs.
            activity.speedReceiver = CBHttpTransmissionSpeedReceiver.registerSpeedReceiver(activity.speedUpdater);
            activity.cloudUploader = new CloudTransmitter(activity.context);
            long complete = (new CloudZipUploader()).uploadZip(activity.zipPath, activity.cloudUploader);
            if(activity.cancelled)
                return;
            // A negative result from uploadZip is passed on unchanged as the error code.
            if(complete < 0L)
                activity.showTotalSize(complete);
            else
                activity.onBackupFinished();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            activity.showTotalSize(-5L);
        }
        finally
        {
            // This runs on every exit from the try block, including the early cancel returns, so
            // cloud resources are always released there.
            activity.releaseCloudResources();
        }
    }
}

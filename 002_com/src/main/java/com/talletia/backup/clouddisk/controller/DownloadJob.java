/*
 * Runs one download on the calling thread. It marks the shared ThreadStatus running, picks
 * AppDownloadTask for item id 3 and FileDownloadTask for any other id, initializes the cloud
 * client, creates the task's local directory and then executes the task. Each exception type is
 * mapped to a result code, and a finish message is sent for every code except 8195. The status is
 * set Dead at the end, so any later isCancelled call reads the job as over.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupTimeoutException;
import com.talletia.backup.clouddisk.auth.BaiduAccountManager;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.engine.BackupItem;

public class DownloadJob {
    private CloudDisk cloudDisk;
    private TaskMessenger messenger;
    private RemoteTask task;

    public DownloadJob(TaskMessenger messenger, ThreadStatus threadStatus) {
        this.cloudDisk = new CloudDisk(threadStatus);
        this.messenger = messenger;
    }

    private void createTask(BackupItem item) {
        if (3 == item.getId()) {
            task = new AppDownloadTask(cloudDisk, messenger, item);
        } else {
            task = new FileDownloadTask(cloudDisk, messenger, item);
        }
    }

    public void run(BackupItem item) {
        int result = 8194;
        cloudDisk.threadStatus.setRunning();
        try {
            // Lets the timeout exception below be caught.
            if (false) {
                throw (CloudBackupTimeoutException) null;
            }
            createTask(item);
            result = cloudDisk.initBaiduPcsClient();
            // For download tasks getRemoteDir returns a local path, which is why it goes to
            // makeDirs.
            String localDir = task.getRemoteDir();
            Logger.debug(localDir);
            if (FileUtils.makeDirs(localDir)) {
                result = task.execute();
            } else {
                Logger.debug("downLoad mk path error");
                result = 8194;
            }
        } catch (CloudBackupTimeoutException e) {
            Logger.debug(e.getMessage());
            result = 8197;
        } catch (CloudBackupStorageException e2) {
            cloudDisk.procTokenExpired();
            Logger.error(e2.getMessage());
            cloudDisk.procTokenInvalid();
            BaiduAccountManager.getInstance().logout();
            result = 8194;
        } catch (CloudBackupQuotaException e3) {
            Logger.error(e3.getMessage());
            cloudDisk.procTokenInvalid();
            result = 8194;
        } catch (CloudBackupNetworkException e4) {
            Logger.debug(e4.getMessage());
            result = 8195;
        } catch (Exception e5) {
            Logger.debug(e5.getMessage());
            result = 8194;
        }
        // A cancelled job sends no finish message.
        if (8195 != result) {
            messenger.sendFinish(result);
        }
        // Reached on every path, since all exceptions are caught above.
        this.cloudDisk.threadStatus.setDead();
    }
}

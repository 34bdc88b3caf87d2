/*
 * Runs one upload. It marks the shared ThreadStatus running, picks AppBackupTask for item id 3 and
 * FileUploadTask for any other id, initializes the cloud client and creates the task's remote
 * directory. The task executes only if the mkdir returned 8193. Exceptions are mapped to result
 * codes, a finish message goes out for every code except 8195, and the status is set Dead at the
 * end.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.common.Logger;
import com.talletia.backup.engine.BackupItem;

public class UploadJob {
    private CloudDisk cloudDisk;
    private TaskMessenger messenger;
    private RemoteTask task;

    public UploadJob(TaskMessenger messenger, ThreadStatus threadStatus) {
        cloudDisk = new CloudDisk(threadStatus);
        this.messenger = messenger;
    }

    private int makeRemoteDir(String remoteDir) throws CloudBackupNetworkException,
            CloudBackupStorageException, CloudBackupQuotaException {
        // A cancel before the mkdir throws here, which gives 8195 and no finish message.
        if (cloudDisk.threadStatus.isCancelled()) {
            throw new CloudBackupNetworkException("mkdir cancel");
        }
        return cloudDisk.mkdir(remoteDir);
    }

    private void createTask(BackupItem item) {
        if (3 == item.getId()) {
            this.task = new AppBackupTask(cloudDisk, messenger, item);
        } else {
            this.task = new FileUploadTask(cloudDisk, messenger, item);
        }
    }

    public void run(BackupItem item) {
        int result = 8194;
        cloudDisk.threadStatus.setRunning();
        try {
            createTask(item);
            result = cloudDisk.initBaiduPcsClient();
            result = makeRemoteDir(task.getRemoteDir());
            if (8193 == result) {
                result = task.execute();
            } else {
                Logger.debug("mkRemoteDir error!");
            }
        } catch (CloudBackupStorageException e) {
            Logger.debug(e.getMessage());
            cloudDisk.procTokenExpired();
            result = 8194;
        } catch (CloudBackupQuotaException e2) {
            Logger.debug(e2.getMessage());
            cloudDisk.procTokenExpired();
            result = 8194;
        } catch (CloudBackupNetworkException e3) {
            Logger.debug(e3.getMessage());
            result = 8195;
        } catch (Exception e) {
            Logger.debug(e.getMessage());
            result = 8194;
        }
        // A cancelled job sends no finish message.
        if (8195 != result) {
            messenger.sendFinish(result);
        }
        cloudDisk.threadStatus.setDead();
    }
}

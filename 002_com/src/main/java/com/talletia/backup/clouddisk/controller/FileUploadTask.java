/*
 * Uploads a list of local file paths to the remote directory for the item's type. uploadAll
 * reports each index's start, checks the shared ThreadStatus, uploads the file under its bare name
 * and reports the result. A cancellation throws CloudBackupNetworkException and ends the list.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.engine.BackupItem;

import java.io.File;
import java.util.List;

public class FileUploadTask implements RemoteTask {
    private CloudDisk cloudDisk;
    private TaskMessenger messenger;
    private List items;
    private int type;

    public FileUploadTask(CloudDisk cloudDisk, TaskMessenger messenger, BackupItem item) {
        this.cloudDisk = cloudDisk;
        this.messenger = messenger;
        this.items = (List) item.getContent();
        this.type = item.getId();
    }

    private String buildRemoteFile(String localFile) {
        // Only the file name is kept, so /sdcard/DCIM/a.jpg goes to <remoteDir>/a.jpg.
        String fileName = new File(localFile).getName();
        return new StringBuffer(getRemoteDir()).append("/").append(fileName).toString();
    }

    private int uploadAll() throws CloudBackupNetworkException, CloudBackupStorageException,
            CloudBackupQuotaException {
        int ret = 0;
        for (int i = 0; i < items.size(); i++) {
            messenger.sendItemStart(i);

            // isCancelled also blocks while the status is Blocked, so a paused job waits here
            // between files.
            if (cloudDisk.threadStatus.isCancelled())
                throw new CloudBackupNetworkException("uploadList cancle");
            // items must hold path strings; any other element throws ClassCastException, which
            // UploadJob's generic catch turns into 8194.
            String fromPath = (String) this.items.get(i);
            String toPath = buildRemoteFile(fromPath);
            // Passes UPLOAD_SAME_EXCEPTION, not the overwrite mode used for app backups, for a
            // remote file that already exists.
            ret = cloudDisk.uploadFile(fromPath, toPath, CloudDisk.UPLOAD_SAME_EXCEPTION);
            messenger.sendItemResult(i, ret);
        }
        // 8193 whatever the per-item results were.
        return 8193;
    }

    @Override
    public String getRemoteDir() {
        RemotePathHelper pathHelper = new RemotePathHelper();
        return pathHelper.getRemoteDirByType(type);
    }

    @Override
    public int execute() throws CloudBackupNetworkException, CloudBackupStorageException,
            CloudBackupQuotaException {
        return uploadAll();
    }
}

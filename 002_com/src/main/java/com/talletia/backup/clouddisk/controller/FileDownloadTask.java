/*
 * Downloads a list of cloud files into the local directory for the item's type. For each
 * CloudFileItem, downloadAll reports the start, checks the shared ThreadStatus and calls
 * CloudFileChecker.isCachedFileValid with the name, size and type. When that is true it reports
 * 8193 without downloading. Otherwise it downloads into the local directory and passes a file that
 * downloaded with 8193 to MediaScanner. A cancellation throws CloudBackupNetworkException and ends
 * the list.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.clouddisk.check.CloudFileChecker;
import com.talletia.backup.clouddisk.entity.CloudFileItem;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.service.MediaScanner;

import java.io.File;
import java.util.List;

public class FileDownloadTask implements RemoteTask {
    private CloudDisk cloudDisk;
    private TaskMessenger messenger;
    private List items;
    private int type;

    public FileDownloadTask(CloudDisk cloudDisk, TaskMessenger messenger, BackupItem item) {
        this.cloudDisk = cloudDisk;
        this.messenger = messenger;
        this.items = (List) item.getContent();
        this.type = item.getId();
    }

    private int downloadAll() throws CloudBackupNetworkException, CloudBackupStorageException,
            CloudBackupQuotaException {
        int ret = 0;
        // Computed once before the loop; getRemoteDir here returns the local directory for type.
        String localDir = getRemoteDir();
        CloudFileChecker checker = new CloudFileChecker();
        for (int i = 0; i < items.size(); i++) {
            messenger.sendItemStart(i);
            // 云端文件名
            String remoteFile = ((CloudFileItem) items.get(i)).getName();
            if (cloudDisk.threadStatus.isCancelled()) {
                throw new CloudBackupNetworkException("downloadFileList cancel");
            }
            boolean isCachedFileValid = checker.isCachedFileValid(remoteFile,
                    ((CloudFileItem) items.get(i)).getSize(), type);
            // A valid cached file counts as 8193 and skips both the download and the media scan.
            if (isCachedFileValid) {
                messenger.sendItemResult(i, 8193);
            } else {
                // 创建本地文件名
                String localFile = new StringBuffer(localDir).append("/")
                        .append(new File(remoteFile).getName()).toString();
                // localFile keeps only the last segment of the remote name, so /x/y/a.jpg is saved
                // as <localDir>/a.jpg.
                ret = cloudDisk.downFile(remoteFile, localFile);
                // Checked after the transfer, so a cancel during a download stops before that
                // file's result is reported.
                if (cloudDisk.threadStatus.isCancelled()) {
                    throw new CloudBackupNetworkException("downloadFileList cancel");
                }
                // Only a download that returned 8193 is passed to MediaScanner.scanFile.
                if (8193 == ret) {
                    MediaScanner mediaScanner = new MediaScanner(BackupApplication.getContext());
                    mediaScanner.scanFile(localFile, null);
                }
                messenger.sendItemResult(i, ret);
            }
        }
        // 8193 whatever the per-item results were.
        return 8193;
    }

    @Override
    public String getRemoteDir() {
        RemotePathHelper pathHelper = new RemotePathHelper();
        return pathHelper.getLocalDirByType(type);
    }

    @Override
    public int execute() throws CloudBackupNetworkException, CloudBackupStorageException,
            CloudBackupQuotaException {
        return downloadAll();
    }
}

/*
 * Uploads a list of installed apps to the cloud disk, one app at a time. execute runs
 * uploadAppList, which for each BackupAppInfo reports the start to the messenger, checks the
 * shared ThreadStatus and calls backupApp. backupApp has ApkRestoreManager write the app's files
 * into the shared temp directory, then uploadAppFiles sends one file per suffix in
 * MediaConstants.SUFFIX_APPS_ARRAY. Each app's result code goes back through the messenger, and a
 * cancellation ends the whole list as CloudBackupNetworkException.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;
import com.talletia.backup.engine.BackupItem;

import java.util.List;

public class AppBackupTask implements RemoteTask {
    private CloudDisk cloudDisk;
    private TaskMessenger messenger;
    /**
     * Raw list taken from the BackupItem content; each element is cast to BackupAppInfo when it is
     * processed.
     */
    private List items;
    private int type;

    public AppBackupTask(CloudDisk cloudDisk, TaskMessenger messenger, BackupItem item) {
        this.cloudDisk = cloudDisk;
        this.messenger = messenger;
        this.items = (List) item.getContent();
        this.type = item.getId();
    }

    /**
     * Prepares the app's files in the temp dir and uploads them.
     */
    private int backupApp(BackupAppInfo appInfo) {
        // Starts at 8194, so a thrown exception, or a restore result other than 8193, is what gets
        // returned.
        int ret = 8194;
        String tempDir = RemotePathHelper.getTempDir();
        try {
            ret = ApkRestoreManager.getInstance()
                    .restoreAppWithData(appInfo, BackupApplication.getContext(), tempDir);
            if (ret == 8193) {
                ret = uploadAppFiles(tempDir, appInfo);
            }
            // Runs whether or not the upload happened, so the shared temp directory does not carry
            // this app's files into the next one; it is skipped only when an exception is thrown
            // before it.
            FileHelper.deleteDirectoryByPath(tempDir);
        } catch (Exception e) {
            Logger.error("backup pro exception");
            ret = 8194;
        }
        return ret;
    }

    private String buildApkPath(String tempDir, BackupAppInfo appInfo, String postfix) {
        StringBuffer localFile = new StringBuffer(tempDir);
        // tempDir from RemotePathHelper.getTempDir already ends in a separator, so package a.b
        // with .apk gives <temp>/a.b.apk.
        localFile.append(appInfo.getPackageName()).append(postfix);
        return localFile.toString();
    }

    private boolean isApkFailure(String postfix, int ret) {
        return postfix.equals(".apk")
                && 8193 != ret;
    }

    private int uploadAppList() throws CloudBackupNetworkException {
        for (int i = 0; i < items.size(); i++) {
            messenger.sendItemStart(i);
            // Checked before each app, so a cancel stops the list between apps; isCancelled also
            // waits here while the status is Blocked.
            if (cloudDisk.threadStatus.isCancelled()) {
                throw new CloudBackupNetworkException("threadStatus cancle");
            }
            BackupAppInfo appInfo = (BackupAppInfo) items.get(i);
            int ret = backupApp(appInfo);
            messenger.sendItemResult(i, ret);
        }
        // 8193 once the loop ends; per-app failures are reported only through sendItemResult.
        return 8193;
    }

    public int uploadAppFiles(String tempDir, BackupAppInfo appInfo)
            throws CloudBackupStorageException, CloudBackupQuotaException {
        boolean hasUpload = false;
        int ret = 8194;

        for (String postfix : MediaConstants.SUFFIX_APPS_ARRAY) {
            String localFile = buildApkPath(tempDir, appInfo, postfix);

            String remoteFile = buildRemoteFilePath(appInfo, postfix);

            // An existing remote file with the same name is overwritten.
            ret = cloudDisk.uploadFile(localFile, remoteFile, CloudDisk.UPLOAD_SAME_OVERRWRITE);
            if (isApkFailure(postfix, ret)) {
                break;
            }
            hasUpload = true;
        }

        // If the .apk upload fails before any suffix has set hasUpload, its code is returned;
        // otherwise the result is 8193, even when a non-apk upload failed.
        if (hasUpload) {
            ret = 8193;
        }
        return ret;
    }

    @Override
    public String getRemoteDir() {
        RemotePathHelper pathHelper = new RemotePathHelper();
        return pathHelper.getRemoteDirByType(type);
    }

    public String buildRemoteFilePath(BackupAppInfo appInfo, String postfix) {
        // Remote name is <remoteDir>/<package>_<appname><postfix>; for example, package a.b with
        // name Foo and .apk gives <remoteDir>/a.b_Foo.apk.
        StringBuffer fileName = new StringBuffer(appInfo.getPackageName()).append("_")
                .append(appInfo.getAppname());
        return new StringBuffer(getRemoteDir()).append("/")
                .append(fileName).append(postfix)
                .toString();
    }

    @Override
    public int execute() throws CloudBackupNetworkException {
        return uploadAppList();
    }
}

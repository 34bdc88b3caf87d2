/*
 * Downloads backed-up apps from the cloud disk and reinstalls them. execute first turns tar
 * handling off when root access is missing, then downloadAll walks the CloudDiskApp list. For each
 * app it reports the start, checks the shared ThreadStatus and fetches the app's files from the
 * fixed remote APPS folder into the local directory for this item's type. Only while tar handling
 * is on does it install the apk, deleting the local files once the install returns 8193. A
 * cancellation is raised as CloudBackupNetworkException and ends the whole list.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.entity.CloudDiskApp;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.engine.BackupItem;

import java.util.ArrayList;

public class AppDownloadTask implements RemoteTask {
    private CloudDisk cloudDisk;
    private TaskMessenger messenger;
    private ArrayList apps;
    private String remoteDir;
    private int type;
    /**
     * Cleared by execute when there is no root access; it gates both the .tar download and the
     * install step.
     */
    private boolean downloadTar;

    public AppDownloadTask(CloudDisk cloudDisk, TaskMessenger messenger, BackupItem item) {
        this.downloadTar = true;
        this.cloudDisk = cloudDisk;
        this.messenger = messenger;
        this.apps = (ArrayList) item.getContent();
        this.type = item.getId();
    }

    private int installApk(int i) {
        // Installs from the local .apk path built by buildLocalPath, so it relies on downloadApp
        // having written that file.
        String localFile = buildLocalPath((CloudDiskApp) apps.get(i), ".apk");
        return ApkRestoreManager.getInstance().restoreApkByPath(localFile);
    }

    private int installIfDownloaded(int i, int ret) {
        // The install runs only when the download returned 8193, and local files are removed only
        // after an install result of 8193, so a failed install keeps the downloaded files.
        if (8193 == ret) {
            ret = installApk(i);
            if (ret == 8193) {
                deleteLocalFiles((CloudDiskApp) apps.get(i));
            }
        }
        return ret;
    }

    private void deleteLocalFiles(CloudDiskApp app) {
        String localFile = buildLocalPath(app, ".apk");
        FileHelper.deleteFile(localFile);
        if (hasTar(app)) {
            // Strips the four characters of ".apk" and adds ".tar", so <dir>/Foo.apk becomes
            // <dir>/Foo.tar.
            FileHelper.deleteFile(localFile.substring(0, localFile.length()
                    - 4)
                    + ".tar");
        }
    }

    private boolean isApkFailure(String postfix, int ret) {
        return postfix.equals(".apk")
                && 8193 != ret;
    }

    /**
     * 构建远程应用路径
     */
    private String buildRemoteAppPath(CloudDiskApp app, String postfix) {
        // The path ignores this task's type: it is always the APPS folder under the fixed
        // CloudBackup root, followed by the app's name and the postfix.
        String appName = app.getName();
        String remoteBasePath = "/apps/zte/CloudBackup";
        String appDir = "APPS";
        StringBuffer remoteFile = new StringBuffer(remoteBasePath).append("/")
                .append(appDir).append("/").append(appName).append(postfix);
        return remoteFile.toString();
    }

    private boolean hasTar(CloudDiskApp app) {
        // An app has a tar only when its version is non-null and tar handling is on.
        return app.getVersion() != null && downloadTar;
    }

    private int downloadAll() throws CloudBackupNetworkException, CloudBackupStorageException,
            CloudBackupQuotaException {
        int ret = 0;
        for (int i = 0; i < apps.size(); i++) {
            messenger.sendItemStart(i);
            if (cloudDisk.threadStatus.isCancelled()) {
                throw new CloudBackupNetworkException("downloadFileList cancel");
            }
            ret = downloadApp((CloudDiskApp) apps.get(i));
            // Without tar handling, the download result is reported as is and nothing is
            // installed.
            if (downloadTar) {
                ret = installIfDownloaded(i, ret);
            }
            messenger.sendItemResult(i, ret);
        }
        // 8193 after the loop whatever the per-app results were.
        return 8193;
    }

    private int downloadApp(CloudDiskApp app) throws CloudBackupNetworkException,
            CloudBackupStorageException, CloudBackupQuotaException {
        boolean hasDownloaded = false;
        int ret = 8194;

        for (String postfix : MediaConstants.SUFFIX_APPS_ARRAY) {
            // .jpg is never downloaded, and .tar only when hasTar holds; the other suffixes come
            // from the same list the upload side uses.
            if (postfix.equals(".jpg")) {
                continue;
            }
            if (postfix.equals(".tar") && !hasTar(app)) {
                continue;
            }
            String remoteFile = buildRemoteAppPath(app, postfix);
            String localFile = buildLocalPath(app, postfix);
            ret = cloudDisk.downFile(remoteFile, localFile);

            // Checked after each file, so a cancel during a transfer aborts the whole list instead
            // of moving on to the next suffix.
            if (cloudDisk.threadStatus.isCancelled()) {
                throw new CloudBackupNetworkException("downloadApp cancel");
            }
            // A failed .apk download skips this app's remaining suffixes; as on the upload side, a
            // suffix that already set hasDownloaded makes the result 8193 anyway.
            if (isApkFailure(postfix, ret)) {
                break;
            }
            hasDownloaded = true;
        }
        if (hasDownloaded) {
            ret = 8193;
        }
        return ret;
    }

    @Override
    public String getRemoteDir() {
        RemotePathHelper remotePathHelper = new RemotePathHelper();
        // Returns the local directory for this type and also stores it in remoteDir; DownloadJob
        // creates this directory before execute.
        remoteDir = remotePathHelper.getLocalDirByType(type);
        return remoteDir;
    }

    /**
     * The parameter type is a file suffix, while this.type picks the directory: the result is
     * <localDir>/<app name><suffix>.
     */
    public String buildLocalPath(CloudDiskApp app, String type) {
        String appName = app.getName();
        RemotePathHelper remotePathHelper = new RemotePathHelper();
        String localDir = remotePathHelper.getLocalDirByType(this.type);
        StringBuffer localPath = new StringBuffer(localDir);
        localPath.append("/").append(appName).append(type);
        return localPath.toString();
    }

    @Override
    public int execute() throws CloudBackupNetworkException, CloudBackupStorageException,
            CloudBackupQuotaException {
        // Without root, files are downloaded, but there is no tar and no install.
        if (!BackupCommonUtils.checkRootAccess())
            downloadTar = false;
        return downloadAll();
    }
}

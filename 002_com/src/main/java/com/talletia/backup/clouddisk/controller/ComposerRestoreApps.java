/*
 * Restores apps from the cloud disk into the local download directory. For each entry it downloads
 * the .apk, plus the .tar when the entry has one and root install is possible. When
 * CommonFunctions.isBSocket6939IsListen holds at the start of composer, each downloaded apk is
 * installed through AppsAction, and its files are deleted after a successful install. Otherwise
 * the files stay in place and only the download result is reported.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.entity.CloudDiskApp;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.engine.BackupParameter;

import java.io.File;
import java.util.ArrayList;

public class ComposerRestoreApps implements ComposerCloudDisk {
	private CloudDisk cloudDisk;
	private MediaReporter reporter;

	private ArrayList<CloudDiskApp> remotePathList;
	private int type;
	/**
	 * Cleared in composer when the listen check fails, and it also decides whether .tar files are
	 * fetched.
	 */
	private boolean hasRoot;
	private String cachePath;
	
	
	public ComposerRestoreApps(CloudDisk cloudDisk, MediaReporter reporter, BackupParameter param) {
		this.cloudDisk = cloudDisk;
		this.reporter = reporter;
		
		remotePathList = (ArrayList<CloudDiskApp>)param.getParam();
		type = param.getCloudDiskType();
		
		hasRoot = true;
	}
	
    @Override
    public String getDir() {
        cachePath = new DiskFilePath().getDownLoadMediaFileDir(type);
        return cachePath;
    }
    
	public int composer() throws CancelException, TokenInvalidException, TokenExpiredException {
		if (!CommonFunctions.isBSocket6939IsListen()) {
			hasRoot = false;
		}

		return restoreFileList();
	}

	private int restoreFileList() throws TokenInvalidException,
			TokenExpiredException, CancelException {
		for (int index = 0; index < remotePathList.size(); index++) {
			reporter.reportOneStart(index);

			if (cloudDisk.threadStatus.isCancel()) {
				throw new CancelException("downloadFileList cancel");
			}

			int oneItemRet = downloadApp(remotePathList.get(index));

			// Without root, an item's result is the download result alone; with root, a successful
			// download must also install for the item to count as a success.
			if (hasRoot) {
				oneItemRet = autoInstallApk(index, oneItemRet);
			}
			reporter.reportOneEnd(index, oneItemRet);
		}

		return CommDefine.OKB_TASK_SUCCESS;
	}

    /**
     * Only a successful download is installed, and files are deleted only after the install
     * succeeds, so a failed install leaves the apk and tar in the cache.
     */
    private int autoInstallApk(int index, int oneItemRet) {
        if (CommDefine.OKB_TASK_SUCCESS == oneItemRet) {
            oneItemRet = restoreApp(index);
            if (oneItemRet == CommDefine.OKB_TASK_SUCCESS) {
                delDownLoadFile(remotePathList.get(index));
            }
            
        }
        return oneItemRet;
    }
    
private int restoreApp(int index) {
    String path = buildToPath(remotePathList.get(index), MediaConstants.KEY_APP_FILE);
    return AppsAction.getInstance().restoreApplicationsCloud(path);
}

/**
 * The tar path cuts the .apk suffix off the apk path and adds .tar, so <cache>/app.apk becomes
 * <cache>/app.tar, which matches what buildToPath gives for .tar.
 */
private void delDownLoadFile(CloudDiskApp apkList) {
    String apkPath = buildToPath(apkList, MediaConstants.KEY_APP_FILE);
    FileHelper.delFile(apkPath);

    if (isGetTar(apkList)) {
        String tmpPath = apkPath.substring(0,
                apkPath.length() - MediaConstants.KEY_APP_FILE.length());

        String tarPath = new StringBuilder(tmpPath).append(".tar")
                .toString();
        FileHelper.delFile(tarPath);
    }
}

private boolean isGetTar(CloudDiskApp apkList) {
    return apkList.getWithTar() != null && hasRoot;
}

	private int downloadApp(CloudDiskApp apkList) throws TokenInvalidException, TokenExpiredException, CancelException {
	    int ontItemRet = CommDefine.OKB_TASK_FAIL;
	    
        boolean isApkUploadSuccess = false;

        // The .jpg is never downloaded here, and the .tar only when isGetTar holds. Because .apk
        // comes first, its failure breaks out before the tar is fetched, and a .tar failure is
        // ignored once the apk has succeeded.
        for (String fileSuffix : MediaConstants.SUFFIX_APPS_ARRAY) {
            // 不需要下载的文件桢进行下一次循环
            if (fileSuffix.equals(".jpg") || (fileSuffix.equals(".tar") && !isGetTar(apkList) ))
                continue;

            String from = buildFromPath(apkList, fileSuffix);
            String to = buildToPath(apkList, fileSuffix);
            ontItemRet = cloudDisk.downFile(from, to);
            // Cancel is checked after each download, so the result of a cancelled transfer is
            // never reported.
            if(cloudDisk.threadStatus.isCancel()){
            	throw new CancelException("downloadApp cancel");
            }

            // stop when the apk itself could not be downloaded
            if (isDownLoadApkFailed(fileSuffix, ontItemRet)) {
                break;
            }
            isApkUploadSuccess = true;
        }

        if (isApkUploadSuccess) {
            ontItemRet = CommDefine.OKB_TASK_SUCCESS;
        }

	    return ontItemRet;
	}

    private String buildFromPath(CloudDiskApp appItem, String fileSuffix) {
    	String pathWithoutSuffix = appItem.getAppName();
    	
        // The remote path is APP_ROOT_PATH/APPS/ followed by the stored app name as is and then
        // the suffix.
        String fromPath = new StringBuffer(MediaConstants.APP_ROOT_PATH)
                .append("/").append(MediaConstants.DIR_APPS).append("/")
                .append(pathWithoutSuffix).append(fileSuffix).toString();
        return fromPath;
    }

      
    public String buildToPath(CloudDiskApp appItem, String fileSuffix) {
    	// Only the last segment of the app name is used locally, so the file is always
    	// <cache>/name plus the suffix, even when the stored name contains slashes.
    	String nameWithoutSuffix = new File(appItem.getAppName()).getName();
    	String cachePath = new DiskFilePath().getDownLoadMediaFileDir(type);
        String toPath = new StringBuffer(cachePath)
                .append("/").append(nameWithoutSuffix).append(fileSuffix)
                .toString();
        return toPath;
    }
    
    private boolean isDownLoadApkFailed(String fileSuffix, int ontItemRet) {
        return fileSuffix.equals(MediaConstants.KEY_APP_FILE)
                && CommDefine.OKB_TASK_SUCCESS != ontItemRet;
    }
}

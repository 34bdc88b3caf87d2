/*
 * Backs up a list of installed apps to the cloud disk one at a time. For each app, AppsAction
 * writes the app's files into a local temp directory. Each suffix file is then uploaded from there
 * to the remote directory for the type, the result goes to MediaReporter, and the temp directory
 * is deleted. A cancel request ends the loop with CancelException, and token exceptions from
 * CloudDisk end it too.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.engine.BackupParameter;

import java.util.List;

public class ComposerBackupApps implements ComposerCloudDisk{
	private CloudDisk cloudDisk;
	private MediaReporter reporter;

	private List<BackupAppInfo> backupAppInfoList;
	private int type;

	public ComposerBackupApps(CloudDisk cloudDisk, MediaReporter reporter, BackupParameter param) {
		this.cloudDisk = cloudDisk;
		this.reporter = reporter;
		
		// The parameter is cast unchecked to a list of BackupAppInfo, and the type code selects
		// the remote directory through getDir.
		backupAppInfoList = (List<BackupAppInfo>)param.getParam();
		type = param.getCloudDiskType();
	}
	
	@Override
	public String getDir() {
		return new DiskFilePath().getUploadMediaFileDir(type);
	}

	public int composer() throws CancelException, TokenInvalidException, TokenExpiredException {
		return backupAppList();
	}

	private int backupAppList() throws CancelException,
			TokenInvalidException, TokenExpiredException {
		for (int index = 0; index < backupAppInfoList.size(); index++) {
			// Start is reported before the cancel check, so the item that sees the cancel gets a
			// start report but no end report.
			reporter.reportOneStart(index);
			if (cloudDisk.threadStatus.isCancel()) {
				throw new CancelException("threadStatus cancle");
			}

			BackupAppInfo appItem = backupAppInfoList.get(index);
			int oneItemRet = backup1App(appItem);
			// A failed item is only reported and the loop continues; the method returns success
			// whatever the per-item results.
			reporter.reportOneEnd(index, oneItemRet);
		}
		return CommDefine.OKB_TASK_SUCCESS;
	}

	/**
	 * The temp directory is deleted after every app, whatever the upload result. Token exceptions
	 * from uploadApp are rethrown after that delete; any other exception becomes 8194 and skips it.
	 */
	private int backup1App(BackupAppInfo appItem) throws CancelException,
			TokenInvalidException, TokenExpiredException {
		int nResult = CommDefine.OKB_TASK_FAIL;
		String desPath = DiskFilePath.getUploadAppTmpDir();
		try {
		    nResult = AppsAction.getInstance().backupApplicationsCloud(appItem,
		            BackupApplication.getContext(), desPath);
		    if (nResult == CommDefine.OKB_TASK_SUCCESS) {
		        nResult = uploadApp(desPath, appItem);
		    }
		    // Deleting here covers both an upload and a failed AppsAction step, so the shared temp
		    // directory is empty before the next app.
		    FileHelper.delDir(desPath);
		} catch(Exception e) {
		    if (e instanceof TokenInvalidException) {
		        FileHelper.delDir(desPath);
		        throw (TokenInvalidException) e;
		    }
		    if (e instanceof TokenExpiredException) {
		        FileHelper.delDir(desPath);
		        throw (TokenExpiredException) e;
		    }
		    Logging.e("backup pro exception");
		    nResult = CommDefine.OKB_TASK_FAIL;
		}
		return nResult;
	}

	/**
	 * Uploads each suffix in SUFFIX_APPS_ARRAY, overwriting on conflict. Only the .apk result
	 * decides the outcome: if it fails, the loop stops and that failure is returned. Once it
	 * succeeds, later .tar or .jpg failures are ignored and success is returned, including for
	 * files that were never written locally.
	 */
	public int uploadApp(String desPath, BackupAppInfo appItem)  throws TokenInvalidException, TokenExpiredException {
		int ontItemRet = CommDefine.OKB_TASK_FAIL;
		boolean isApkUploadSuccess = false;

		for (String fileSuffix : MediaConstants.SUFFIX_APPS_ARRAY) {
			String from = buildFromPath(desPath, appItem, fileSuffix);
			String to = buildToPath(appItem, fileSuffix);

			ontItemRet = cloudDisk.uploadFile(from, to, CloudDisk.UPLOAD_SAME_OVERRWRITE);
			if (isUploadApkFailed(fileSuffix, ontItemRet)) {
				break;
			}
			isApkUploadSuccess = true;
		}

		if (isApkUploadSuccess) {
			ontItemRet = CommDefine.OKB_TASK_SUCCESS;
		}

		return ontItemRet;
	}

	private String buildFromPath(String desPath, BackupAppInfo appItem,
			String fileSuffix) {
		// desPath already ends with a separator, so no slash is added here; the local file is the
		// package name plus the suffix.
		String fromPath = new StringBuffer(desPath)
        .append(appItem.getPackageName()).append(fileSuffix)
        .toString();
		return fromPath;
	}
	
	// builds the cloud name as packageName_appName plus suffix, e.g. com.tencent.mm_Weixin.apk / com.tencent.mm_Weixin.tar
	public String buildToPath(BackupAppInfo appItem, String fileSuffix){
		StringBuffer cloudFileName = new StringBuffer(appItem.getPackageName())
			.append(MediaConstants.DividingLine).append(appItem.getAppname());

        String toPath = new StringBuffer(getDir()).append("/")
                .append(cloudFileName).append(fileSuffix)
                .toString();
        
        return toPath;
	}


    private boolean isUploadApkFailed(String fileSuffix, int ontItemRet) {
        return fileSuffix.equals(MediaConstants.KEY_APP_FILE)
                && CommDefine.OKB_TASK_SUCCESS != ontItemRet;
    }
}

/*
 * Runs one restore from the cloud disk, mirroring the backup engine. It picks an app or media
 * restore composer, creates the local target directory, then lets the composer download.
 * Exceptions map to result codes, including a no-data code. Any result other than cancel is
 * reported, and the shared status returns to dead at the end.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.backupinfo.exception.CBRestoreNoDataException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.engine.BackupParameter;

public class EngineRestoreFromDisk {
	private ComposerCloudDisk composer;
	private CloudDisk cloudDisk;
	private MediaReporter reporter;
	public EngineRestoreFromDisk(MediaReporter reporter, WorkingThreadStatus threadStatus) {
		this.cloudDisk = new CloudDisk(threadStatus);
		this.reporter = reporter;
	}
	/**
	 * Same sequence as the backup engine, but the directory is made locally and the composer's
	 * return value is reported as the result of a run without exception.
	 */
	public void startRestore(BackupParameter para) {
		cloudDisk.threadStatus.Start();
		int result = CommDefine.OKB_TASK_FAIL;
		try {
			setUpComposer(para);
			cloudDisk.initBaiduPcsClient();
			String localDir = composer.getDir();
			Logging.d(localDir);
			// If the local directory can't be made, result keeps its initial fail value and that
			// is what gets reported.
			boolean bRet = CommonFunctionsFile.mkSdDir(localDir);
			if (bRet) {
				result = composer.composer();
			} else {
				Logging.d("downLoad mk path error");
			}
		} catch (CBRestoreNoDataException e) {
			Logging.d(e.getMessage());
			result = CommDefine.OKB_TASK_NODATA;
		} catch (TokenExpiredException e) {
			// An expired token runs both the expired and the invalid handling and clears the
			// account held by BaiduAccountMgr; an invalid token only runs the invalid handling.
			cloudDisk.procTokenExpired();
			Logging.e(e.getMessage());
			cloudDisk.procTokenInvalid();
			BaiduAccountMgr.getInstance().setAccountNull();
			result = CommDefine.OKB_TASK_FAIL;
		} catch (TokenInvalidException e) {
			Logging.e(e.getMessage());
			cloudDisk.procTokenInvalid();
			result = CommDefine.OKB_TASK_FAIL;
		} catch (CancelException e) {
			Logging.d(e.getMessage());
			result = CommDefine.OKB_TASK_CANCEL;
		} catch (Exception e) {
			Logging.d(e.getMessage());
			result = CommDefine.OKB_TASK_FAIL;
		}
		if (result != CommDefine.OKB_TASK_CANCEL) {
			reporter.reportAllEnd(result);
		}
		cloudDisk.threadStatus.end();
	}
	
	
	private void setUpComposer(BackupParameter para) {
		// Type 3 selects app restore; any other value selects media restore.
		if (3 == para.getCloudDiskType()) {
			this.composer = new ComposerRestoreApps(cloudDisk, reporter, para);
		} else {
			this.composer = new ComposerRestoreMedia(cloudDisk, reporter, para);
		}
	}
	
}

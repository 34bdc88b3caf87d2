/*
 * Runs one backup to the cloud disk on the calling thread. It marks the shared WorkingThreadStatus
 * as running, picks an app or media composer from the parameter, creates the remote directory,
 * then lets the composer upload. Token and cancel exceptions are turned into a result code. Any
 * result other than cancel goes to the reporter, and the status is set back to dead when the
 * method returns normally.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.engine.BackupParameter;

public class EngineBackup2CloudDisk {
	private ComposerCloudDisk composer;
	private CloudDisk cloudDisk;
	private MediaReporter reporter;
	
	public EngineBackup2CloudDisk(MediaReporter historyreporter, WorkingThreadStatus threadStatus) {
		cloudDisk = new CloudDisk(threadStatus);
		this.reporter = historyreporter;
	}
	public void startBackup(BackupParameter para) {
		cloudDisk.threadStatus.Start();
		int result = CommDefine.OKB_TASK_FAIL;
		try {
			setUpComposer(para);
			cloudDisk.initBaiduPcsClient();// 创建实例
			String remoteDir = composer.getDir();
			// The mkdir code becomes the result, so a failed mkdir reports its own code instead of
			// the initial fail value.
			result = mkRemoteDir(remoteDir);
			if (CommDefine.OKB_TASK_SUCCESS == result) {
				result = composer.composer();// 开始备份
			} else {
				Logging.d("mkRemoteDir error!");
			}
		} catch (TokenExpiredException e) {
			Logging.d(e.getMessage());
			// An expired token and an invalid token get the same handling here.
			cloudDisk.procTokenExpired();
			result = CommDefine.OKB_TASK_FAIL;
		} catch (TokenInvalidException e) {
			Logging.d(e.getMessage());
			cloudDisk.procTokenExpired();
			result = CommDefine.OKB_TASK_FAIL;
		} catch (CancelException e) {
			Logging.d(e.getMessage());
			result = CommDefine.OKB_TASK_CANCEL;
		} catch (Exception e) {
			Logging.d(e.getMessage());
			result = CommDefine.OKB_TASK_FAIL;
		}
		// a cancelled backup reports no final status
		if (CommDefine.OKB_TASK_CANCEL != result)
			reporter.reportAllEnd(result);

		cloudDisk.threadStatus.end();
	}
	/**
	 * 组装对应media轴
	 */
	private void setUpComposer(BackupParameter para) {
		// Type 3 selects the app composer; any other value selects the media composer.
		if (3 == para.getCloudDiskType()) {
			this.composer = new ComposerBackupApps(cloudDisk, reporter, para);
		} else {
			this.composer = new ComposerBackupMedia(cloudDisk, reporter, para);
		}
	}
	/**
	 * mkdir remote dir
	 */
	private int mkRemoteDir(String dir) throws TokenExpiredException, TokenInvalidException, CancelException {
		// isCancel first waits out a pause (Blocked), so mkdir starts only after a resume, or
		// throws if the status was set to dead meanwhile.
		if (cloudDisk.threadStatus.isCancel() == true) {
			throw new CancelException("mkdir cancel");
		}
		return cloudDisk.mkdir(dir);
	}
}

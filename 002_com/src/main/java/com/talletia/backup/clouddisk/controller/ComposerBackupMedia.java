/*
 * Uploads a list of local media files into the remote directory for the given media type and
 * reports the start and end of each index. A remote file with the same name is handled with
 * UPLOAD_SAME_EXCEPTION, and a cancel request stops the loop with CancelException.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.engine.BackupParameter;

import java.io.File;
import java.util.List;

public class ComposerBackupMedia implements ComposerCloudDisk{
	private CloudDisk cloudDisk;
	private MediaReporter reporter;

	private List<String> localPathList;
	private int mediaType;

	public ComposerBackupMedia(CloudDisk cloudDisk, MediaReporter reporter, BackupParameter param) {
		this.cloudDisk = cloudDisk;
		this.reporter = reporter;
		
		localPathList = (List<String>)param.getParam();
		mediaType = param.getCloudDiskType();
	}
	
	@Override
	public String getDir() {
		return new DiskFilePath().getUploadMediaFileDir(mediaType);
	}

	public int composer() throws CancelException, TokenInvalidException, TokenExpiredException {
		return uploadList();
	}

	private int uploadList() throws CancelException,
			TokenInvalidException, TokenExpiredException {
		// Per-item failures are only reported, and the method returns success once every path has
		// been tried.
		for (int index = 0; index < localPathList.size(); index++) {
			reporter.reportOneStart(index);

			if (cloudDisk.threadStatus.isCancel()) {
				throw new CancelException("uploadList cancle");
			}

			String localFile = localPathList.get(index);
			String to = buildToPath(localFile);
			int oneItemRet = cloudDisk.uploadFile(localFile, to, CloudDisk.UPLOAD_SAME_EXCEPTION);
			reporter.reportOneEnd(index, oneItemRet);
		}

		return CommDefine.OKB_TASK_SUCCESS;
	}

	/**
	 * Only the file name is kept, so x/y/a.jpg becomes <remote dir>/a.jpg, and two local files
	 * with the same name map to the same remote path.
	 */
	private String buildToPath(String localPath){
		String cloudFileName = new File(localPath).getName();
		String toPath = new StringBuffer(getDir()).append("/").append(cloudFileName).toString();
		return toPath;
	}
}

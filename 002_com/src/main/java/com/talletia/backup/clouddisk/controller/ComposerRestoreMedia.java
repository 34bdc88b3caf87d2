/*
 * Downloads a list of remote media files into the local directory for the media type and reports
 * each item. A file that MeidiaFileFormat.hasDownLoad already accepts by name, size and type is
 * reported as a success without a transfer. Each successful download is passed to the media
 * scanner. Cancel is checked before and after every download.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.entity.CloudFileItem;
import com.talletia.backup.clouddisk.tool.MeidiaFileFormat;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.engine.BackupParameter;

import java.io.File;
import java.util.List;

public class ComposerRestoreMedia implements ComposerCloudDisk{
	private CloudDisk cloudDisk;

	private List<CloudFileItem> remotePathList;
	private int mediaType;
	private MediaReporter reporter;
	
	public ComposerRestoreMedia(CloudDisk cloudDisk, MediaReporter reporter, BackupParameter param) {
		this.cloudDisk = cloudDisk;
		this.reporter = reporter;
		
		remotePathList = (List<CloudFileItem>)param.getParam();
		mediaType = param.getCloudDiskType();
	}
	
    @Override
    public String getDir() {
        return new DiskFilePath().getDownLoadMediaFileDir(mediaType);
    }	

	public int composer() throws CancelException, TokenInvalidException, TokenExpiredException {
		return downloadFileList();
	}

	private int downloadFileList() throws TokenInvalidException,
			TokenExpiredException, CancelException {
	    // Computed once, since the directory depends only on mediaType.
	    String cachePath = getDir();

	    MeidiaFileFormat mediaFile = new MeidiaFileFormat();
		for (int index = 0; index < remotePathList.size(); index++) {
		    reporter.reportOneStart(index);
		    String remotePath = remotePathList.get(index).getName();
			if(cloudDisk.threadStatus.isCancel()){
				throw new CancelException("downloadFileList cancel");
			}

			if(mediaFile.hasDownLoad(remotePath, remotePathList.get(index).getSize(), mediaType)){
			    reporter.reportOneEnd(index, CommDefine.OKB_TASK_SUCCESS);			    
			}else{
		        // The local name is the last path segment of the remote file, so /x/IMAGE/a.jpg
		        // lands at <cache>/a.jpg.
		        String to = new StringBuilder(cachePath).append("/")
		                .append(new File(remotePath).getName()).toString();
				int oneItemRet = cloudDisk.downFile(remotePath, to);
				if(cloudDisk.threadStatus.isCancel()){
					throw new CancelException("downloadFileList cancel");
				}

				// Only successful downloads are scanned; a failed one is still reported and the
				// loop goes on.
				if(CommDefine.OKB_TASK_SUCCESS == oneItemRet){
				    new FileHelper().scanPathforMediaStore(to, BackupApplication.getContext());
				}
				reporter.reportOneEnd(index, oneItemRet);
			}
		}

		// Returns success even if some items failed, because per-item results go only to the
		// reporter.
		return CommDefine.OKB_TASK_SUCCESS;
	}
}

/*
 * Lists one media category's folder on the cloud disk, sorted by name, on a background thread. The
 * count is returned to onPostExecute, which runs on the UI thread and hands a count note and the
 * file list to the activity, then marks it finished.
 */
package com.talletia.backup.clouddisk.controller;

import android.os.AsyncTask;

import com.baidu.upload.CategoryResult;
import com.baidu.upload.FileInfo;
import com.baidu.upload.PcsClient;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.view.MediaOperateTypeActivity;
import com.talletia.backup.common.Logging;

import java.util.ArrayList;
import java.util.List;

public class Lister extends AsyncTask<Void, Long, Integer> {
	private PcsClient pcsClient;
	private int mediaType;
	private String remoteDir;
	private MediaOperateTypeActivity instance;
	private List<FileInfo> remoteFileInfo;
	
	public Lister(MediaOperateTypeActivity instance, PcsClient pcsClient, int mediaType) {
		this.mediaType = mediaType;
		// mediaType indexes DIR_NAME_ARRAY, so it must be a valid index or construction throws.
		this.remoteDir = "/apps/zte/CloudBackup/" + MediaConstants.DIR_NAME_ARRAY[mediaType];
		this.instance = instance;
		this.pcsClient = pcsClient;
		this.remoteFileInfo = new ArrayList<FileInfo>();
	}
	protected Integer doInBackground(Void... params) {
		CategoryResult respone = pcsClient.list(remoteDir, "name", "asc");
		Logging.d("list:" + remoteDir + " " + respone.status.errorCode + " " + respone.status.message);
		int ret = 0;  
		// A nonzero error code or a null list yields 0, which the UI treats the same as an empty
		// folder.
		if (0 == respone.status.errorCode && null != respone.list){
			ret = respone.list.size();
			Logging.d("list size " + ret);
			remoteFileInfo = respone.list;
		}
		return ret;
	}
	protected void onPostExecute(Integer ret) {
		// With zero entries setRemoteFile is skipped, so the activity's remote file list is left
		// as it was.
		if (0 == ret ) {
			Logging.d("list empty dir");
			instance.updateCount(instance.getNoteWhenResponse(0, mediaType));
			instance.setFinish(true);
			return;
		}
		String note = instance.getNoteWhenResponse(ret, mediaType);
		instance.updateCount(note);
		instance.setRemoteFile(remoteFileInfo);
		instance.setFinish(true);
	}
}

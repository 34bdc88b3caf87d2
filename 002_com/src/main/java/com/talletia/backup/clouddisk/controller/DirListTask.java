/*
 * Lists one category directory of the cloud disk off the UI thread and passes the outcome to
 * MediaOperateTypeActivity. doInBackground calls the client with the directory path and the
 * arguments "name" and "asc". onPostExecute shows the formatted count and marks the remote side
 * loaded, and it passes the entries to the activity only when the count is non-zero.
 */
package com.talletia.backup.clouddisk.controller;

import android.os.AsyncTask;

import com.baidu.upload.ag;
import com.baidu.upload.v;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.view.MediaOperateTypeActivity;
import com.talletia.backup.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class DirListTask extends AsyncTask<Void, Void, Integer> {
	private MediaOperateTypeActivity activity;
	private ag pcsClient;
	private String remoteDir;
	private int dirIndex;
	private List entries;

	public DirListTask(MediaOperateTypeActivity activity1, ag client,
			int selType) {

		dirIndex = selType;
		// selType indexes MediaConstants.DIR_NAME_ARRAY, so an out-of-range value throws here.
		remoteDir = "/apps/zte/CloudBackup/" + MediaConstants.DIR_NAME_ARRAY[selType];
		activity = activity1;
		pcsClient = client;
		entries = new ArrayList();
	}

	protected Integer listRemoteDir(Void[] params) {
		int fileCount = 0;
		v categoryResult = pcsClient.a(remoteDir, "name",
				"asc");
		Logger.debug("list:" + remoteDir + " " + categoryResult.a.a + " "
				+ categoryResult.a.b);

		// A non-zero a.a or a null b leaves the count at 0 and entries as the empty list.
		if (categoryResult.a.a == 0 && categoryResult.b != null) {
			fileCount = categoryResult.b.size();
			Logger.debug("list size " + fileCount);
			entries = categoryResult.b;
		}
		return fileCount;
	}

	protected void onListed(Integer fileCount) {
		// An empty listing still sets the loaded flag but never calls setRemoteFiles.
		if (fileCount == 0) {
			Logger.debug("list empty dir");
			String cloudCount = activity.formatCloudCount(0, dirIndex);
			activity.showMessage(cloudCount);
			activity.setRemoteLoaded(true);
		} else {
			String cloudCount = activity.formatCloudCount(fileCount, dirIndex);
			activity.showMessage(cloudCount);
			activity.setRemoteFiles(entries);
			activity.setRemoteLoaded(true);
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		return listRemoteDir(arg0);
	}

	@Override
	protected void onPostExecute(Integer fileCount) {
		onListed(fileCount);
	}
}

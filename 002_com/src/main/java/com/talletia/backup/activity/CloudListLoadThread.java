/*
 * Starts a cloud download of the checked apps and blocks this thread until it returns. The names
 * come from the presenter, which must be a CloudDiskRestorePresenter, and progress goes through a
 * TaskMessenger that wraps messageHandler.
 */
package com.talletia.backup.activity;

import com.talletia.backup.clouddisk.controller.DownloadJob;
import com.talletia.backup.clouddisk.controller.ThreadStatus;
import com.talletia.backup.clouddisk.controller.TaskMessenger;
import com.talletia.backup.clouddisk.imageloader.CloudDiskRestorePresenter;
import com.talletia.backup.engine.BackupItem;

import java.util.ArrayList;

class CloudListLoadThread extends Thread {
	final LocalBackupAppListActivity activity;

	CloudListLoadThread(LocalBackupAppListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void run() {
		int size = activity.listView.getCount();
		ArrayList<String> checked= new ArrayList<>();

		((CloudDiskRestorePresenter)activity.presenter).collectCheckedApps(size, checked);

		activity.cloudProgressListener = new TaskMessenger(activity.messageHandler);
		// diskSession is held on the activity only while the job runs and is set back to null once
		// run returns.
		activity.diskSession = new ThreadStatus();

		activity.cloudListener = new DownloadJob(
				activity.cloudProgressListener, activity.diskSession);

		BackupItem item = new BackupItem(3, checked);
		activity.cloudListener.run(item);
		activity.diskSession = null;

	}
}

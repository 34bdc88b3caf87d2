/*
 * Worker thread that starts a cloud download. It wraps the activity's handler in a TaskMessenger,
 * builds a DownloadJob from that messenger and the cloud disk controller, and runs the job with a
 * BackupItem. Media type 3 passes the activity's restoreApps list; any other type passes file
 * items that pair each media path with its size.
 */
package com.talletia.backup.clouddisk.view;

import com.talletia.backup.clouddisk.controller.DownloadJob;
import com.talletia.backup.clouddisk.controller.TaskMessenger;
import com.talletia.backup.clouddisk.entity.CloudFileItem;
import com.talletia.backup.engine.BackupItem;

import java.util.ArrayList;
import java.util.List;

class CloudDownloadThread extends Thread {
	
	final MediaProgressActivity activity;

	CloudDownloadThread(MediaProgressActivity activity) {
		this.activity = activity;
	}

	/**
	 * Pairs mediaPaths and fileSizes by index, so fileSizes needs at least as many entries as
	 * mediaPaths.
	 */
	private List<CloudFileItem> buildCloudFileList() {
		List list = new ArrayList();
		for (int i = 0; i < this.activity.mediaPaths.size(); ++i) {
			list.add(new CloudFileItem(this.activity.mediaPaths.get(i),
					this.activity.fileSizes[i]));
		}
		return list;
	}

	public void run() {
		this.activity.restoreController = new TaskMessenger(
				this.activity.handler);
		this.activity.backupController = new DownloadJob(
				this.activity.restoreController,
				this.activity.cloudDiskController);
		BackupItem backupItem = null;
		if (this.activity.mediaType == 3) {
			backupItem = new BackupItem(this.activity.mediaType,
					this.activity.restoreApps);
		} else {
			List list = buildCloudFileList();
			backupItem = new BackupItem(this.activity.mediaType, list);
		}

		// The job runs on this thread, not the UI thread; only its messenger is tied to the
		// activity's handler.
		this.activity.backupController.run(backupItem);
	}
}

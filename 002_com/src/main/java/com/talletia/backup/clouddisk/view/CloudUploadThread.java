/*
 * Worker thread that starts a cloud upload. It wraps the activity's handler in a TaskMessenger,
 * builds an UploadJob from that messenger and the cloud disk controller, and runs the job with a
 * BackupItem. Media type 3 sends backupApps; other types send the plain mediaPaths, without sizes.
 */
package com.talletia.backup.clouddisk.view;

import com.talletia.backup.clouddisk.controller.TaskMessenger;
import com.talletia.backup.clouddisk.controller.UploadJob;
import com.talletia.backup.engine.BackupItem;

class CloudUploadThread extends Thread {
	final MediaProgressActivity activity;

	CloudUploadThread(MediaProgressActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.restoreController = new TaskMessenger(
				this.activity.handler);
		this.activity.fileController = new UploadJob(
				this.activity.restoreController,
				this.activity.cloudDiskController);
		BackupItem backupItem = null;
		if (this.activity.mediaType == 3) {
			backupItem = new BackupItem(this.activity.mediaType,
					this.activity.backupApps);
		} else {
			backupItem = new BackupItem(this.activity.mediaType,
					this.activity.mediaPaths);
		}

		this.activity.fileController.run(backupItem);
	}
}

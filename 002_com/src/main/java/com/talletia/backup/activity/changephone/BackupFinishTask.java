/*
 * Runs on the UI thread, posted by BackupProgressListener when the transfer status changes; it
 * fills the progress bar to 100, sets the finish label and shows a status message.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.mmi.R;

class BackupFinishTask implements Runnable {
	final BackupProgressListener listener;

	BackupFinishTask(BackupProgressListener backupProgressListener) {
		this.listener = backupProgressListener;
	}

	@Override
	public void run() {
		listener.activity.progressBar.setProgress(100);
		listener.activity.progressBar.setText(R.string.FinishButton);

		listener.activity.showStatus("换机完成");
	}
}

/*
 * Runs on the UI thread after each backed-up app to redraw the list and the progress.
 */
package com.talletia.backup.activity;

class AppBackupNotifyTask implements Runnable {
	final AppBackupThread task;

	AppBackupNotifyTask(AppBackupThread t) {
        task = t;
	}

	public void run() {
		task.activity.adapter.notifyDataSetChanged();
		task.activity.updateProgress();
	}
}

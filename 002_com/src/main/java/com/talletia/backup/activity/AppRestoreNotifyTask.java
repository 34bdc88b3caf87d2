/*
 * Posted after each restored app to redraw the list and the progress.
 */
package com.talletia.backup.activity;

class AppRestoreNotifyTask implements Runnable {
	final AppRestoreThread task;

	AppRestoreNotifyTask(AppRestoreThread t) {
        task = t;
	}

	public void run() {
		task.activity.adapter.notifyDataSetChanged();
		task.activity.updateProgress();
	}
}

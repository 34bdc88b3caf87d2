/*
 * Posted when a restore run ends: it sets the Done label, refreshes progress and saves the
 * operation record.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class AppRestoreDoneTask implements Runnable {
	final AppRestoreThread task;

	AppRestoreDoneTask(AppRestoreThread t) {
        task = t;
	}

	public void run() {
		task.activity.startButton.setButtonText(task.activity
				.getString(R.string.Done));
		task.activity.updateProgress();
		task.activity.saveOperationRecord();
	}
}

/*
 * Polling thread that posts cloud restore progress every 50 ms until the activity's restoreStep
 * reaches 11, then posts the done notice once.
 */
package com.talletia.backup.activity.changephone;

class ProgressPollThread extends Thread {
	final ChangePhoneRestoreActivity activity;

	ProgressPollThread(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		while (activity.restoreStep != 11) {
			activity.postCloudProgress();

			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		activity.postCloudDone();
	}
}

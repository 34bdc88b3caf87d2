/*
 * Spinner step that sets the bar indeterminate and rotates it by restoredCount degrees, then adds
 * 3 to restoredCount; once the count passes 360 it wraps to 0, e.g. 360 becomes 363 and then
 * resets.
 */
package com.talletia.backup.activity.changephone;

class RotateProgressTask implements Runnable {
	final ChangePhoneRestoreActivity activity;

	RotateProgressTask(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		activity.progressBar.setIndeterminate(true);
		activity.progressBar.setRotation(activity.restoredCount);

		activity.restoredCount += 3;
		if (activity.restoredCount > 360)
			activity.restoredCount = 0;
	}
}

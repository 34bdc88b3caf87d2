/*
 * Wraps the activity's list population as a Runnable, so it can be posted and run later.
 */
package com.talletia.backup.activity.settings;

class RefreshRunnable implements Runnable {
	
	final AutoBackupSettingsActivity activity;
	
	RefreshRunnable(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.populateList();
	}

}

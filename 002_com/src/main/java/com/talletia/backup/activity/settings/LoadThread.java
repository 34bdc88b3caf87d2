/*
 * Runs the activity's app scan on its own thread so the scan does not block the caller.
 */
package com.talletia.backup.activity.settings;

class LoadThread extends Thread {
	
	final AutoBackupSettingsActivity activity;
	
	LoadThread(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startAppScan();
	}

}

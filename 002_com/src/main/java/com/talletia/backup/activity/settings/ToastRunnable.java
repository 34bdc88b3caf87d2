/*
 * Shows a long toast with the given message through the activity's appContext.
 */
package com.talletia.backup.activity.settings;

import android.widget.Toast;

class ToastRunnable implements Runnable {

	final AutoBackupSettingsActivity activity;
	final String message;
	
	ToastRunnable(AutoBackupSettingsActivity activity, String msg) {
		this.activity = activity;
		this.message = msg;
	}

	@Override
	public void run() {
		// Toast needs a thread with a Looper, so this runs where it is posted rather than on a
		// plain worker thread.
		Toast.makeText(activity.appContext, message, Toast.LENGTH_LONG).show();
	}

}

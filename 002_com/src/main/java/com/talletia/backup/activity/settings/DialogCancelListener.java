/*
 * On cancel of the loading dialog, drops the activity's reference to it and saves the settings.
 */
package com.talletia.backup.activity.settings;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	final AutoBackupSettingsActivity activity;
	
	DialogCancelListener(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With the reference cleared, WaitTextRunnable skips later text updates.
		activity.loadingDialog = null;
		activity.saveSettings();
	}

}

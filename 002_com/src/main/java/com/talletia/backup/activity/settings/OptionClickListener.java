/*
 * Passes a click straight to the activity, which toggles automatic app backup; the clicked view is
 * not looked at.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

class OptionClickListener implements View.OnClickListener {

	final AutoBackupSettingsActivity activity;
	
	OptionClickListener(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleAutoAppBackup();
	}

}

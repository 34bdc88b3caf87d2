/*
 * On click, shows the activity's app loading dialog; the clicked view is not looked at.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

class SyncClickListener implements View.OnClickListener {

	final AutoBackupSettingsActivity activity;
	
	SyncClickListener(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showAppLoadingDialog();
	}

}

/*
 * Runnable that opens ChangePhoneBackupActivity using the context stored on the phone-selection
 * activity.
 */
package com.talletia.backup.activity.changephone;

import android.content.Intent;

class JumpToBackupTask implements Runnable {
	final SelectPhoneActivity activity;

	JumpToBackupTask(SelectPhoneActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		Intent switchView = new Intent(activity.context,
				ChangePhoneBackupActivity.class);
		activity.context.startActivity(switchView);
	}
}

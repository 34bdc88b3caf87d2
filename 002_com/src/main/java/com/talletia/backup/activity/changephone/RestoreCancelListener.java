/*
 * Dialog cancel hook for the restore screen that sends the user to the launcher whenever the
 * dialog is cancelled.
 */
package com.talletia.backup.activity.changephone;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnCancelListener {
	final ChangePhoneRestoreActivity activity;

	RestoreCancelListener(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.launchLauncher();
	}
}

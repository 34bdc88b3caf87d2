/*
 * Button handler for a helper dialog on the restore screen that first dismisses the dialog and
 * then sends the user to the launcher.
 */
package com.talletia.backup.activity.changephone;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class DialogDismissClickListener implements View.OnClickListener {
	final ChangePhoneRestoreActivity activity;
	final DialogHelper dialog;

	DialogDismissClickListener(ChangePhoneRestoreActivity act,
			DialogHelper dialog) {
		this.activity = act;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
		this.dialog.dismiss();
		this.activity.launchLauncher();
	}
}

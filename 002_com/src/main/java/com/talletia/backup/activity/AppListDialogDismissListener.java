/*
 * Click listener that closes the DialogHelper it was built with on any click; it does nothing else
 * with the view or the activity.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class AppListDialogDismissListener implements View.OnClickListener {

	final DialogHelper dialog;
	final LocalBackupAppListActivity activity;

	AppListDialogDismissListener(LocalBackupAppListActivity activity, DialogHelper dialog) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

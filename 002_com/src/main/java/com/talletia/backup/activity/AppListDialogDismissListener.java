package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

/**
 * Button listener that only dismisses the dialog it was given.
 */
class AppListDialogDismissListener implements View.OnClickListener {

	final DialogHelper dialog;
	final LocalBackupAppListActivity activity;

	AppListDialogDismissListener(LocalBackupAppListActivity launcherActivity, DialogHelper app) {
		dialog = app;
		activity = launcherActivity;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

/*
 * Button listener for a DialogHelper: every click closes the dialog, and a non-zero type also
 * calls on into the activity.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class AppListDialogClickListener implements View.OnClickListener {
	final LocalBackupAppListActivity activity;
	final DialogHelper dialog;
	final Integer type;

	AppListDialogClickListener(LocalBackupAppListActivity launcherActivity, DialogHelper app, Integer num) {
        activity = launcherActivity;
		dialog = app;
		type = num;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// type must be non-null, since comparing it with 0 unboxes it.
		if (type == 0) {
			dialog.dismiss();
		} else {
			activity.openBaiduCloudDisk();
		}
	}
}

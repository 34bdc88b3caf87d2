/*
 * Cancel listener that only dismisses the cancelled dialog; it does not read the activity it
 * holds.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

class AppListCancelListener implements DialogInterface.OnCancelListener {
	final LocalBackupAppListActivity activity;

	AppListCancelListener(LocalBackupAppListActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();

	}
}

/*
 * Confirm-button handler for a cancel dialog: it dismisses the dialog first, then sends the
 * progress screen to goToLauncher.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class CancelConfirmListener implements View.OnClickListener {

	final DialogHelper dialog;

	final MediaProgressActivity activity;

	CancelConfirmListener(MediaProgressActivity activity, DialogHelper dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.dismiss();
		this.activity.goToLauncher();
	}
}

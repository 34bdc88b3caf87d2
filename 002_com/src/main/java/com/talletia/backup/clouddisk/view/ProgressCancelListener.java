/*
 * Treats cancelling the dialog, for example with the back key, like a button press by calling
 * goToLauncher on the progress screen.
 */
package com.talletia.backup.clouddisk.view;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final MediaProgressActivity activity;

	ProgressCancelListener(MediaProgressActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		this.activity.goToLauncher();
	}
}

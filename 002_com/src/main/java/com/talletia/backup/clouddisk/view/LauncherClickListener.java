/*
 * Dialog button handler that calls the progress screen's goToLauncher, whichever button index is
 * reported.
 */
package com.talletia.backup.clouddisk.view;

import android.content.DialogInterface;

class LauncherClickListener implements DialogInterface.OnClickListener {
	final MediaProgressActivity activity;

	LauncherClickListener(MediaProgressActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.goToLauncher();
	}
}

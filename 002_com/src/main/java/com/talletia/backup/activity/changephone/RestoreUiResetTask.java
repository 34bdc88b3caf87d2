/*
 * UI-thread task that puts the restore progress bar back to a determinate, empty state with a red
 * tint and switches the position text to the background-restore message.
 */
package com.talletia.backup.activity.changephone;

import android.graphics.Color;

import com.talletia.backup.mmi.R;

class RestoreUiResetTask implements Runnable {
	final ChangePhoneRestoreActivity activity;

	RestoreUiResetTask(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		activity.progressBar.setMax(0);
		activity.progressBar.setProgress(0);
		activity.progressBar.setIndeterminate(false);
		activity.progressBar.setColor(Color.rgb(255, 76, 76));
		activity.positionText.setText(R.string.Background_restore);
	}
}

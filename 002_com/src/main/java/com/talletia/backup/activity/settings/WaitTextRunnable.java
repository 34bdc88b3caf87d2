/*
 * Sets the progress text inside the loading dialog's custom view, if the dialog still exists.
 */
package com.talletia.backup.activity.settings;

import android.widget.TextView;

import com.talletia.backup.mmi.R;

class WaitTextRunnable implements Runnable {

	final AutoBackupSettingsActivity activity;
	final String text;
	
	WaitTextRunnable(AutoBackupSettingsActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		// DialogCancelListener clears this reference on cancel, so a late update is dropped.
		if (activity.loadingDialog != null) {
			// 更新进度通知
			TextView loadingText = (TextView) activity.loadingDialog.getCustomView()
					.findViewById(R.id.localDataWaitTextMore);
			loadingText.setText(text);
		}
	}

}

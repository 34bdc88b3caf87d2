/*
 * Runs on the UI thread after a share packet status arrives. It shows the wait-for-restore title,
 * then schedules RestoreLaunchTask on the title view 1.5 s later with the received file path.
 */
package com.talletia.backup.activity.changephone;

import android.widget.TextView;

import com.talletia.backup.mmi.R;

class RestorePromptTask implements Runnable {
	final SharePacketReceiver receiver;
	final String filePath;

	RestorePromptTask(SharePacketReceiver sharePacketReceiver, String n) {
		this.receiver = sharePacketReceiver;
		this.filePath = n;
	}

	@Override
	public void run() {
		TextView tt = ((TextView) (receiver.activity
				.findViewById(R.id.tv_title)));
		tt.setText(R.string.changePhoneWaitRestore);
		tt.postDelayed(new RestoreLaunchTask(this), 1500);
	}
}

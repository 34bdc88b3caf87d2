/*
 * Transfer callback for the backup side. It runs on the sender's thread and forwards each event to
 * the UI by posting tasks onto the progress bar's view queue.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.aliveshare.util.FileSendListener;
import com.talletia.aliveshare.util.TransferParams;

class BackupProgressListener implements FileSendListener {
	final ChangePhoneBackupActivity activity;

	BackupProgressListener(ChangePhoneBackupActivity base) {
		this.activity = base;
	}

	@Override
	public void onStatusChanged(TransferParams params, int status) {
		System.out.println("callbackmsg ---- arg1:" + status);

		activity.progressBar.post(new BackupFinishTask(this));
	}

	@Override
	public void onProgressChanged(TransferParams params, long progress) {
		System.out.println("callbackmsg ---- arg1:" + progress);

		// Turns progress into a percentage of the transferred size, e.g. 30 of 120 gives
		// 100*30/120 = 25; multiplying first keeps the integer result exact.
		long p = 100 * progress / params.getTransferredSize();
		activity.progressBar.post(new ProgressUpdateTask(this, p));
	}
}

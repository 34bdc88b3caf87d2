/*
 * Receive callback on the phone-selection screen. Any file status or progress event sets the
 * activity's packetReceived flag, which makes OldPhoneCheckCallback report stopped. A status event
 * also hands the file name to RestorePromptTask on the UI thread.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.aliveshare.util.ReceiveListener;
import com.talletia.aliveshare.util.TransferParams;

class SharePacketReceiver implements ReceiveListener {
	final SelectPhoneActivity activity;

	SharePacketReceiver(SelectPhoneActivity selectPhoneActivity) {
		this.activity = selectPhoneActivity;
	}

	@Override
	public void onFileReceived(long id, TransferParams params) {
	}

	@Override
	public void onFileStatus(TransferParams params, int status) {
		activity.packetReceived = true;
		String sId = params.getFileName();
		String sStatus = String.valueOf(status);
		System.out.println("alivesharepackreceiver-------" + sId);
		System.out.println("alivesharepackreceiver-------" + sStatus);

		// The reported file name is treated as the full path; RestoreLaunchTask later splits it
		// into the name and the parent folder.
		final String filePath = params.getFileName();

		activity.runOnUiThread(new RestorePromptTask(this, filePath));
	}

	@Override
	public void onFileProgress(TransferParams params, long progress) {
		activity.packetReceived = true;
		String sId = params.getFileName();
		String sProgress = String.valueOf(progress);
		System.out.println("alivesharepackreceiver-------" + sId);
		System.out.println("alivesharepackreceiver-------" + sProgress);
	}
}

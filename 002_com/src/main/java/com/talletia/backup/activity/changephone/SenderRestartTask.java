/*
 * Runnable that restarts scanning on the static share sender and does nothing when no sender
 * exists.
 */
package com.talletia.backup.activity.changephone;

class SenderRestartTask implements Runnable {
	final SelectPhoneActivity activity;

	SenderRestartTask(SelectPhoneActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		if (SelectPhoneActivity.shareSender != null) {
			SelectPhoneActivity.shareSender.startScan();
		}
	}
}

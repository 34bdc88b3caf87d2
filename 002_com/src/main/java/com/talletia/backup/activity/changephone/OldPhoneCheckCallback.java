/*
 * Detection callback for the old-phone side. It ignores progress and detection events and reports
 * stopped once the activity has received a share packet.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.listener.DetectionListener;

class OldPhoneCheckCallback implements DetectionListener {
	final SelectPhoneActivity activity;

	OldPhoneCheckCallback(SelectPhoneActivity selectPhoneActivity) {
		this.activity = selectPhoneActivity;
	}

	@Override
	public void onProgressChanged() {
	}

	@Override
	public void onDetected() {
	}

	@Override
	public boolean isStopped() {
		return this.activity.packetReceived;
	}
}

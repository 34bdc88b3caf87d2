/*
 * Detection callback for the new-phone search. A detection is handed to the UI thread, and the
 * search counts as stopped once the activity's ipReceiver is null.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.listener.DetectionListener;

class NewPhoneSearchCallback implements DetectionListener {
	final SelectPhoneActivity activity;

	NewPhoneSearchCallback(SelectPhoneActivity act) {
		this.activity = act;
	}

	@Override
	public void onProgressChanged() {
	}

	@Override
	public void onDetected() {
		activity.runOnUiThread(new NewPhoneFoundTask(this));
	}

	@Override
	public boolean isStopped() {
		return this.activity.ipReceiver == null;
	}
}

/*
 * Runnable that asks the phone-selection activity to start its IP broadcast again.
 */
package com.talletia.backup.activity.changephone;

class IpBroadcastRetryTask implements Runnable {
	final SelectPhoneActivity activity;

	IpBroadcastRetryTask(SelectPhoneActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		this.activity.startIpBroadcast();
	}
}

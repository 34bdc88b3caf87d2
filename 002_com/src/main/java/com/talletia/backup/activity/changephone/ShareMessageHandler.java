/*
 * Handler that routes share messages to the phone-selection activity: code 257 means scan results
 * are ready, 259 means Wi-Fi is connected, 260 is only logged, and other codes are ignored.
 */
package com.talletia.backup.activity.changephone;

import android.os.Handler;
import android.os.Message;

class ShareMessageHandler extends Handler {
	final SelectPhoneActivity activity;

	ShareMessageHandler(SelectPhoneActivity act) {
		// The no-argument super() binds the handler to the looper of the thread that constructs
		// it.
		super();
		this.activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 257:
			System.out.println("callbackmsg ---- scan wifi list ready");
			this.activity.onScanResultsReady();
			break;
		case 259:
			System.out.println("callbackmsg ---- wifi connected!");
			this.activity.onWifiConnected();
			break;
		case 260:
			System.out.println("callbackmsg ---- ap established");
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}

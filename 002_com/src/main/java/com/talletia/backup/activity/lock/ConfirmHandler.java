/*
 * On message 100 from LoginRunnable, dismisses the spinner and applies the login result; the
 * message is ignored while the activity is finishing.
 */
package com.talletia.backup.activity.lock;

import android.os.Handler;
import android.os.Message;

class ConfirmHandler extends Handler {
	final AccountConfirmDialog owner;

	ConfirmHandler(AccountConfirmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// 100: login attempt finished
		if (!owner.activity.isFinishing() && msg.what == 100) {
			owner.progressDialog.dismiss();
			owner.onLoginResult();
		}
	}
}

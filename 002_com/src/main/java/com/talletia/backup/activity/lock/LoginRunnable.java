/*
 * Runs the blocking login on its own thread, then sends message 100 so that ConfirmHandler applies
 * the result.
 */
package com.talletia.backup.activity.lock;

import android.os.Message;

class LoginRunnable implements Runnable {
	final AccountConfirmDialog owner;

	LoginRunnable(AccountConfirmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 100;
		owner.doLogin();
		owner.handler.sendMessage(msg);
	}
}

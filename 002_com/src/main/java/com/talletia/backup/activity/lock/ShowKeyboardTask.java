/*
 * Opens the soft keyboard for the dialog's password field. Although it is a TimerTask, it is
 * posted to the dialog's Handler as a Runnable, so it runs on that handler's thread.
 */
package com.talletia.backup.activity.lock;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	final AccountConfirmDialog owner;

	ShowKeyboardTask(AccountConfirmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		InputMethodManager inputManager = (InputMethodManager) owner.passwordInput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(owner.passwordInput, 0);
	}
}

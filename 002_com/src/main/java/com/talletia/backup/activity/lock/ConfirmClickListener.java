/*
 * On each OK click, shows the spinner, stores it in the dialog for later dismissal, and starts a
 * new login thread.
 */
package com.talletia.backup.activity.lock;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final AccountConfirmDialog owner;

	ConfirmClickListener(AccountConfirmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.progressDialog = owner.createProgressDialog();
		new Thread(new LoginRunnable(owner)).start();
	}
}

/*
 * Called once the upload finishes: it prints a success line, exits the application through the
 * reporter and cancels the progress dialog shown by sendReport.
 */
package com.talletia.crashreport;

import android.app.ProgressDialog;

import java.util.Map;

class SendCompleteCallback implements ReportCallback {
	final CrashReporter owner;
	private final ProgressDialog progressDialog;

	SendCompleteCallback(CrashReporter owner, ProgressDialog progressDialog) {
		this.owner = owner;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onSent(Map arg0) {
		System.out.println("send successfully!");
		owner.exitApp();
		progressDialog.cancel();
	}
}

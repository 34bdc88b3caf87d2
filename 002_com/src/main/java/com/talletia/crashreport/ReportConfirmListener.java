/*
 * Handles the report button of the crash prompt: it sends the user to the home screen, then starts
 * the upload behind a progress dialog.
 */
package com.talletia.crashreport;

import android.content.DialogInterface;

class ReportConfirmListener implements DialogInterface.OnClickListener {

	ReportConfirmListener(ReportPromptThread owner) {
		this.owner = owner;
	}

	final ReportPromptThread owner;

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.owner.goHome();
		// Send the report.
		owner.owner.sendReport();
	}
}

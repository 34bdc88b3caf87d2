/*
 * Handles the negative button of the crash prompt by reaching the reporter through the prompt
 * thread and exiting the application.
 */
package com.talletia.crashreport;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	ExitClickListener(ReportPromptThread owner) {
		this.owner = owner;
	}

	final ReportPromptThread owner;

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.owner.exitApp();
	}
}

/*
 * Started by the crash reporter to show the non-cancelable report prompt, whose two buttons lead
 * either to uploading or to exiting.
 */
package com.talletia.crashreport;

import android.app.AlertDialog;
import android.os.Looper;

/**
 * Shows the report prompt on its own looper thread.
 */
class ReportPromptThread extends Thread {
	final CrashReporter owner;

	ReportPromptThread(CrashReporter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// A plain thread has no Looper, which the dialog needs; loop() then blocks here to
		// dispatch the button clicks.
		Looper.prepare();
		new AlertDialog.Builder(owner.context)
				.setCancelable(false).setMessage(CrashReporter.PROMPT_MESSAGE)
				.setPositiveButton(CrashReporter.REPORT_BUTTON, new ReportConfirmListener(this))
				.setNegativeButton(CrashReporter.CANCEL_BUTTON, new ExitClickListener(this))
				.show();
		Looper.loop();
	}
}

/*
 * Installed as the default uncaught-exception handler: it turns the throwable into a JSON
 * exception report, stores it, then asks the reporter to prompt for upload.
 */
package com.talletia.crashreport;

import com.talletia.feedback.sdk.InstallHelper;
import com.talletia.feedback.cache.DatabaseStore;
import com.talletia.feedback.cache.ProviderStore;
import com.talletia.feedback.stats.crashreport.report.ExceptionReport;

class UncaughtHandler implements java.lang.Thread.UncaughtExceptionHandler {
	final CrashReporter owner;

	UncaughtHandler(CrashReporter owner) {
		this.owner = owner;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StackTraceElement[] trace = ex.getStackTrace();
		// An empty stack trace gets a placeholder frame, so the report shows a null file name and
		// line -1 instead of failing on index 0.
		StackTraceElement errorTarget  = trace.length > 0 ? trace[0] : new StackTraceElement("", "", null, -1);
		StringBuffer buf = owner.stackTraceToString(ex);

		ExceptionReport report = new ExceptionReport("1",String.format("[%s]:%s[%s](%s) {%s}",
				 ex.toString(), errorTarget.getFileName(), errorTarget.getLineNumber(), errorTarget.getMethodName(), buf));

		String content = report.toJsonString();
		System.out.println("crash data="+content);

		// The report goes to the provider store when data for the feedback package is present,
		// otherwise to the local database store.
		if(InstallHelper.isAppDataPresent("com.talletia.feedback")){
			new ProviderStore().insert(content);
		} else {
			new DatabaseStore().insert(content);
		}

		// promptReport starts the dialog thread and returns true for every non-null throwable, so
		// the previously installed handler only runs when it returns false.
		if (!owner.promptReport(ex) && CrashReporter.defaultHandler != null) {
			CrashReporter.defaultHandler.uncaughtException(thread, ex);
		}
	}
}

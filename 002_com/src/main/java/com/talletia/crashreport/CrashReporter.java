package com.talletia.crashreport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.talletia.feedback.sdk.InstallHelper;
import com.talletia.feedback.cache.DatabaseStore;
import com.talletia.feedback.cache.ProviderStore;
import com.talletia.feedback.stats.crashreport.report.ExceptionReport;

/**
 * Installs an uncaught exception handler that stores crash reports and offers to upload them.
 */
public class CrashReporter {
	static String PROMPT_MESSAGE = "应用出现异常，是否上报?(建议wifi环境下上报)";
	private static String DIALOG_TITLE = "应用异常信息";
	static String REPORT_BUTTON = "上报异常";
	static String CANCEL_BUTTON = "取消";
	private static CrashReporter INSTANCE = new CrashReporter();
	/**
	 * This is captured when the class loads, before init installs UncaughtHandler. So init(false)
	 * restores the handler that was in place earlier.
	 */
	final static Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();
	Context context;

	private CrashReporter() {
	}

	protected synchronized static CrashReporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns false only for a null throwable. Otherwise the prompt runs on its own thread, not
	 * the crashing one.
	 */
	final boolean promptReport(Throwable ex) {
		if (ex != null) {
			new ReportPromptThread(this).start();
			return true;
		} else {
			return false;
		}
	}

	final void exitApp() {
		// The dialog is dismissed. We need to exit from current application.
		// Instead of finishing one activity, we go back home screen, so the other activities have chances to exit.
		goHome();
		// Going home first lets the other activities leave the screen before the process is
		// killed.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	final void goHome() {
		// Go back home screen.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(home);
	}

	final void sendReport() {
		// Show a progress dialog before sending the report.
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, "正在上报，请稍等...", true, false);
		// Send the report quietly and exit the application after that.
		ZteStatisticsInit.registerCallback(new SendCompleteCallback(this, progressDialog));
	}

	protected void reportCrash(Throwable ex) {

		// Requires at least one stack frame. The first frame supplies the file, line and method
		// for the summary.
		StackTraceElement errorTarget  = ex.getStackTrace()[0];
		StringBuffer buf = stackTraceToString(ex);

		ExceptionReport report = new ExceptionReport("0",String.format("[%s]:%s[%s](%s) {%s}",
				ex.toString(), errorTarget.getFileName(), errorTarget.getLineNumber(), errorTarget.getMethodName(), buf));

		String content = report.toJsonString();

		// Reports go to the provider store when the feedback app's data is present, otherwise to
		// the local database.
		if(InstallHelper.isAppDataPresent("com.talletia.feedback")){
			new ProviderStore().insert(content);
		} else {
			new DatabaseStore().insert(content);
		}
	}

	protected void init(boolean enableReport, Context context){
		this.context = context;
		// Register the uncaught exception handler if needed.
		if (enableReport) {
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(this));
		} else {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	protected StringBuffer stackTraceToString(Throwable ex) {
		StringBuffer buf = new StringBuffer();
		StackTraceElement errorTarget[] = ex.getStackTrace();
		for (StackTraceElement e : errorTarget) {
			buf.append(" ");
			buf.append(e);
		}
		return buf;
	}
}

/*
 * Turns exceptions into JSON records and stores them, and on a crash asks the user whether to
 * upload them. setReportUncaughtExceptions installs CrashHandler as the process-wide default
 * handler, or restores the handler saved when the class loaded. It also keeps the context that the
 * dialogs and intents use, so it has to be called before any crash. On a crash the record is
 * stored first; then a thread with its own Looper shows a dialog. Confirming goes home, uploads
 * through ZTEException.sendCollectionInfo and ends the process in the callback; cancelling ends it
 * right away.
 */
package com.talletia.feedback.exception.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talletia.feedback.exception.sdk.comm.ConstantDefine;
import com.talletia.feedback.exception.sdk.db.ExcepDDM;
import com.talletia.feedback.exception.sdk.db.ExceptDao;
import com.talletia.feedback.exception.sdk.db.ProviderDao;
import com.talletia.feedback.exception.sdk.jsonstr.ExceptionPayload;
import com.talletia.feedback.exception.sdk.jsonstr.Payload;
import com.talletia.feedback.sdk.GeneralUtils;

import java.util.Map;

public class ExceptionModule {
	private Context mContext;
	private static String dialogmess = "应用出现异常，是否上报?(建议wifi环境下上报)";
	private static String dialogtitle = "应用异常信息";
	private static String dialogbtnok = "上报异常";
	private static String dialogbtncancel = "取消";

	private static ExceptionModule INSTANCE = new ExceptionModule();

	private ExceptionModule() {
	}

	protected static synchronized ExceptionModule getInstance() {
		return INSTANCE;
	}

	/**
	 * Captured at class load, before CrashHandler can be installed, so disabling restores whatever
	 * handler was active at that moment.
	 */
	private static final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * enable or disable catching of uncaught exceptions.
	 */
	protected void setReportUncaughtExceptions(boolean enabled, Context context) {
		// mContext is replaced on every call, whether reporting is being enabled or disabled.
		mContext = context;
		if (enabled) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		} else {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		}
	}

	protected void onError(Throwable ex) {
		StackTraceElement ste = ex.getStackTrace()[0];
		StringBuffer sb = printStackTrace(ex);
		// Produces text such as "[java.lang.X: msg]:Foo.java[42](bar) { a.B.c(B.java:3) ...}" from
		// the top frame plus the full trace.
		String info = String.format("[%s]:%s[%s](%s) {%s}", ex.toString(),
				ste.getFileName(), ste.getLineNumber(), ste.getMethodName(), sb);
		// Type "0" marks errors passed in through onError; uncaught crashes are stored with "1".
		Payload payload = new ExceptionPayload("0", info);
		String value = payload.getAsJSON();
		// If the com.talletia.feedback package is installed, the record goes through ProviderDao,
		// otherwise it is stored locally with ExceptDao.
		if (GeneralUtils.isInstallByread("com.talletia.feedback")) {
			ExcepDDM exd = new ProviderDao();
			exd.insertExcept(value);
		} else {
			ExceptDao etd = new ExceptDao();
			etd.insertExcept(value);
		}
	}

	/**
	 * 处理Crash, 弹出对话框询问是否上报异常.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// Returning false lets CrashHandler fall back to the saved default handler.
		if (ex == null) {
			return false;
		} else {
			new Thread() {
				public void run() {
					// The dialog is built off the main thread, which needs a Looper; Looper.loop
					// keeps this thread alive so the button clicks can be dispatched.
					Looper.prepare();
					try {
					new AlertDialog.Builder(mContext)
							.setCancelable(false)
							.setMessage(dialogmess)
							.setPositiveButton(dialogbtnok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											goToBackground();
											sendExToServer();
										}
									})
							.setNegativeButton(dialogbtncancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											exitApp();
										}
									}).show();
					} catch (RuntimeException e) {
						// The dialog needs an activity context, so end the process here instead.
						exitApp();
						return;
					}
					Looper.loop();
				};
			}.start();
			// Returns as soon as the thread starts, before the user answers, so the default
			// handler is not called for this crash.
			return true;
		}
	}

	private void exitApp() {
		goToBackground();
		// Goes to the home screen first so the task is hidden, then ends the process.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	private void goToBackground() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is required when mContext is not an activity, for example an application
		// context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		mContext.startActivity(i);
	}

	private void sendExToServer() {
		// Indeterminate progress dialog that the user cannot cancel while the upload runs.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext,
				null, "正在上报，请稍等...", true, false);
		ZTEException.sendCollectionInfo(new ExceptionSendResult() {

			@Override
			public void result(
					Map<ConstantDefine.RecordType, ConstantDefine.RESULT> resultMap) {
				System.out.println("send successfully!");
				// The result map is not inspected; the process ends whatever the upload outcome
				// was.
				exitApp();
				progressDialog.cancel();
			}

		});

	}

	/**
	 * UncaughtExceptionHandler：线程未捕获异常控制器 如果程序出现了未捕获异常默认情况下则会出现强行关闭对话框 实现该接口并注册为程序中的默认未捕获异常处理
	 * 这样当未捕获异常发生时，就可以做些异常处理操作 例如：收集异常信息，发送错误报告 等。
	 * 
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StackTraceElement[] trace = ex.getStackTrace();
			// An empty trace gets a placeholder frame with a null file and line -1, so the format
			// below still has values.
			StackTraceElement ste = trace.length > 0 ? trace[0] : new StackTraceElement("", "", null, -1);
			StringBuffer sb = printStackTrace(ex);
			String info = String.format("[%s]:%s[%s](%s) {%s}", ex.toString(),
					ste.getFileName(), ste.getLineNumber(), ste.getMethodName(),
					sb);
			Payload payload = new ExceptionPayload("1", info);
			String value = payload.getAsJSON();
			System.out.println("crash data="+value);
			// The record is stored before the dialog appears, so it survives even if the user
			// cancels and the process is killed.
			if (GeneralUtils.isInstallByread("com.talletia.feedback")) {
				ExcepDDM exd = new ProviderDao();
				exd.insertExcept(value);
			} else {
				ExceptDao etd = new ExceptDao();
				etd.insertExcept(value);
			}
			// The saved handler is only invoked when handleException declines and a handler
			// existed at class load.
			if (!handleException(ex) && mDefaultHandler != null) {
				// 如果用户没有处理则让系统默认的异常处理器来处理
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}

	protected StringBuffer printStackTrace(Throwable ex) {
		// Each frame is appended with a leading space, for example " a.B.c(B.java:3)
		// a.D.e(D.java:9)".
		StackTraceElement[] stack = ex.getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (StackTraceElement s : stack) {
			sb.append(" ");
			sb.append(s);
		}
		return sb;
	}
}

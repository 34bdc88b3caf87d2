/*
 * Lets the app act as the system's default SMS app for the duration of an SMS restore, then hands
 * that role back. A hidden platform class is looked up by reflection, both to decide once at class
 * load whether the default-app mechanism exists and to read the current default package. A restore
 * flow calls showGetSmsWarning, whose confirm button leads to setBackupDefaultSms. That method
 * turns on the relay components, saves the previous default in a static field and asks the system
 * to switch. Afterwards checkResetDefaultSms either asks the user to switch back to the saved
 * package or, once another app is default, turns the relay components off.
 */
package com.talletia.backup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;

import java.lang.reflect.Method;

/**
 * 4.4 短信读取权限问题处理
 */
public class DefaultSmsUtil {

	/**
	 * Computed once when the class is loaded and never recomputed; false means the platform has no
	 * default-SMS mechanism, so every check below treats this app as already able to restore.
	 */
	private static boolean bNeedSetDefaultSms = initNeedSetDefaultSms();

	/**
	 * Held only in memory. It is null until setBackupDefaultSms runs in this process, and
	 * resetDefaultSms then falls back to a fixed package.
	 */
	private static String lastDefaultSmsApp = null;

	private final static String ACTION_CHANGE_DEFAULT = "android.provider.Telephony.ACTION_CHANGE_DEFAULT";
	private static final String EXTRA_PACKAGE_NAME = "package";
	/**
	 * Callers must match this code in onActivityResult to see whether the user accepted the
	 * switch.
	 */
	public static final int DEFAULT_SMS_REQUEST_CODE = 0;

	public static boolean needSetDefaultSms() {
		return bNeedSetDefaultSms;
	}

	public static String getLastDefaultSmsApp() {
		return lastDefaultSmsApp;
	}

	// 判断 当前应用是否是默认短信应用
	public static boolean isSmsDefaultApp() {
		boolean isDefault = true;
		// When the mechanism is absent the method returns true without querying, so callers skip
		// the switch entirely.
		if (needSetDefaultSms()) {
			String currentPackage = BackupApplication.getContext().getPackageName();
			String defaultPackage = getDefaultSmsPackage();
			// If getDefaultSmsPackage fails it returns null, so the comparison is false and the
			// app is reported as not default.
			if (currentPackage.equals(defaultPackage)) {
				isDefault = true;
			} else {
				isDefault = false;
			}
		}
		return isDefault;
	}


	// 设置本应用为默认短信应用
	public static boolean setBackupDefaultSms( Activity activity) {
		boolean result = false;
		if (activity == null) {
			return false;
		} else {
			// 恢复短信前将中转短信的广播接收器组件enable
			setSmsActionEnable(true);
			// Captured before the request is sent, so the value is the app that was default before
			// this one.
			lastDefaultSmsApp = getDefaultSmsPackage();
			Intent intent = new Intent(ACTION_CHANGE_DEFAULT);
			intent.putExtra(EXTRA_PACKAGE_NAME, BackupApplication.getContext().getPackageName());
			activity.startActivityForResult(intent, DEFAULT_SMS_REQUEST_CODE);
			result = true;
		}
		return result;
	}

	/**
	 * 检测是否需要恢复默认的短信应用
	 * @param activity
	 */
	public static void checkResetDefaultSms(Activity activity) {
		if (!needSetDefaultSms()) {
			return;
		}
		String defaultApp = getDefaultSmsPackage();
		// While this app is still the default, the user is asked to restore the previous default;
		// otherwise the relay components are disabled.
		if (defaultApp != null && defaultApp.equals(BackupApplication.getContext().getPackageName())) {
			showResetDefaultSmsWarning(activity);
		} else {
			// Once another app holds the default role, the relay components are no longer needed
			// and are switched off.
			setSmsActionEnable(false);
		}
	}

	/**
	 * 显示获取短信读取权限的提示框
	 * */
	public static void showGetSmsWarning(final Activity activity) {
		final DialogConfirm dialog = new DialogConfirm(activity, R.layout.dialog_custom, activity
				.getString(R.string.Account_mgr_Attention), activity.getString(R.string.restoreSmsWarning), false, true);
		// Only the confirm button gets a listener here; accepting dismisses the dialog and starts
		// the switch to this app.
		final View confirm = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick( View v) {

				dialog.dismiss();
				setBackupDefaultSms(activity);
			}
		});
	}

	/**
	 * 获取默认短信应用
	 * @return
	 */
	public static String getDefaultSmsPackage() {
		String result = null;
		try {
			Class classRef = Class.forName("com.android.internal.telephony.SmsApplication");
			Method method = classRef.getMethod("getDefaultSmsApplication", Context.class, boolean.class);
			// The static method is invoked with a null receiver; the false argument is passed as
			// the method's second boolean parameter.
			ComponentName appName = (ComponentName) method.invoke(null, new Object[]{BackupApplication.getContext(),
					false});
			if (appName != null) {
				result = appName.getPackageName();
			}

		} catch (NoSuchMethodException e) {
			// Any reflection failure is only logged, so the method returns null, the same as when
			// no default app is set.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 对ForDefaultSmsActivity，Android44SmsReceiver，Android44WapPushReceiver，Android44SmsMmsService组件enable或disable
	 * @param enable
	 */
	public static void setSmsActionEnable(boolean enable) {
		setComponentEnable(enable, "com.talletia.backup.view_blueBG.ForDefaultSmsActivity");
		setComponentEnable(enable, "com.talletia.backup.service.Android44SmsReceiver");
		setComponentEnable(enable, "com.talletia.backup.service.Android44WapPushReceiver");
		setComponentEnable(enable, "com.talletia.backup.service.Android44SmsMmsService");
	}

	/**
	 * 显示恢复默认应用的提醒框
	 * @param activity
	 */
	private static void showResetDefaultSmsWarning(final Activity activity) {
		if (activity == null) {
			return;
		} else {
			AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.Account_mgr_Attention)
					.setMessage(R.string.defaultSmsAppWarning)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which) {
							dialog.dismiss();
							resetDefaultSms(activity);
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * 恢复默认应用
	 * @param activity
	 */
	private static void resetDefaultSms(Activity activity) {
		if (activity == null) {
			return;
		} else {
			// If the saved package is unknown or has been uninstalled, the fixed fallback package
			// is tried instead.
			if (lastDefaultSmsApp == null || !CommonFunctions.isPakInstalled(lastDefaultSmsApp)) {
				lastDefaultSmsApp = "com.android.mms";
			}
			if (CommonFunctions.isPakInstalled(lastDefaultSmsApp)) {
				Intent intent = new Intent(ACTION_CHANGE_DEFAULT);
				intent.putExtra(EXTRA_PACKAGE_NAME, lastDefaultSmsApp);
				activity.startActivity(intent);
			} else {
				// When neither package is installed, the user is sent to the wireless settings
				// screen rather than a change-default request.
				activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		}
	}

	/**
	 * 判断是否是android4.4及以上版本
	 * @return
	 */
	private static boolean initNeedSetDefaultSms() {
		boolean result = false;
		try {
			Class classRef = Class.forName("com.android.internal.telephony.SmsApplication");
			Method method = classRef.getMethod("getDefaultSmsApplication", Context.class, boolean.class);
			// getMethod throws instead of returning null, so reaching this line means the method
			// exists and the result is true.
			if (method != null) {
				result = true;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 对组件进行enable或disable
	 * @param bOpen
	 * @param componentName
	 */
	private static void setComponentEnable(boolean bOpen, String componentName) {
		PackageManager pm;
		try {
			pm = BackupApplication.getContext().getPackageManager();
			// Components are resolved under "com.talletia.backup.mmi", not under the running context's
			// package name.
			ComponentName cn = new ComponentName("com.talletia.backup.mmi", componentName);

			// The setting is read first and written only when it differs, so repeated calls with
			// the same flag make no change. DONT_KILL_APP keeps the running process alive when the
			// state changes.
			int setFlag = bOpen ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

			int nowSetFlag = pm.getComponentEnabledSetting(cn);
			if (nowSetFlag != setFlag) {
				pm.setComponentEnabledSetting(cn, setFlag, PackageManager.DONT_KILL_APP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

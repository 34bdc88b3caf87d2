/*
 * Static entry point to the exception SDK. Initialization fills GlobalInfo with app, device and
 * network details once per process, then installs ExceptionModule's crash handler; the URL variant
 * also points GlobalInfo.URL_BASE at the given server. Every entry locks on the shared sync array,
 * so initialization, table reset, uploads and error recording do not interleave.
 * sendCollectionInfo passes the callback to PayloadManager, and clear resets the tables through
 * DBHelper.
 */
package com.talletia.feedback.exception.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talletia.feedback.exception.sdk.comm.ConstantDefine;
import com.talletia.feedback.exception.sdk.comm.PayloadManager;
import com.talletia.feedback.exception.sdk.db.DBHelper;
import com.talletia.feedback.exception.sdk.util.Constants;
import com.talletia.feedback.exception.sdk.util.Util;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class ZTEException {
	private static Context appContext = null;

	/**
	 * Zero-length array used only as the lock object.
	 */
	protected static final Byte[] sync = new Byte[0];

	private ZTEException() {

	}

	public static void init(final Activity context) {
		synchronized (sync) {
			// Only the application context is kept statically, while the passed context goes to
			// ExceptionModule for its dialogs.
			appContext = context.getApplicationContext();
			init();
			ExceptionModule.getInstance().setReportUncaughtExceptions(
					true, context);
		}

	}

	public static void init(Context context, String url) {
		synchronized (sync) {
			appContext = context.getApplicationContext();
			init();
			ExceptionModule.getInstance().setReportUncaughtExceptions(
					true, context);
			// Set after init, so the URL overrides ConstantDefine.defualtUrl on each call, even
			// when init returned early.
			GlobalInfo.URL_BASE = url;
		}

	}

	/**
	 * Reset the database tables
	 */
	protected static void clear() {
		synchronized (sync) {
			DBHelper helper = DBHelper.getInstance();
			// Calls onUpgrade directly on the writable database with versions 1 and 1, outside any
			// real version change.
			helper.onUpgrade(helper.getWritableDatabase(), 1, 1);
		}
	}

	protected static void sendCollectionInfo(
			final ExceptionSendResult csr) {
		synchronized (sync) {
			PayloadManager.getInstance().ensureRunning(csr);
		}
	}

	/**
	 * Initialize global device and application info
	 */
	private static void init() {

		// Assigned before the initialized check, so a repeated call still refreshes the context.
		GlobalInfo.context = appContext;
		String uid = null;
		// Check if already initialized
		if (GlobalInfo.initialized) {
			Log.v("Already initialized...");
			return;
		}

		Log.v("Initializing...");

		GregorianCalendar gc = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
		gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
		// Milliseconds are divided by 1000 so criterion holds seconds for this fixed GMT instant.
		GlobalInfo.criterion = gc.getTimeInMillis() / 1000;

		// Get appid
		try {
			ApplicationInfo ai = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				if (ai.metaData.containsKey("appuid")) {
					uid = ai.metaData.getString("appuid");
				}
			}
		} catch (Exception e) {
			Log.e("Unexpected error while reading application info.", e);
		}

		final String errorString = "No ZTEStatistics appid specified. Please make sure you have specified your appid in your AndroidManifest.xml";
		// A missing or empty "appuid" entry is only logged; initialization continues with that
		// appid.
		if (uid == null || uid.equals("")) {
			Log.e(errorString);
		}

		// If any call here throws, the remaining fields in this block stay unset, but
		// initialization still completes.
		try {
			GlobalInfo.appid = uid;
			GlobalInfo.model = android.os.Build.MODEL;
			GlobalInfo.os_version = android.os.Build.VERSION.RELEASE;
			GlobalInfo.os_id = android.os.Build.DISPLAY;
			GlobalInfo.manufacturer = android.os.Build.MANUFACTURER;
			GlobalInfo.brand = android.os.Build.BRAND;
			GlobalInfo.device = android.os.Build.DEVICE;
			GlobalInfo.build = android.os.Build.VERSION.INCREMENTAL;
			TelephonyManager tm = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			GlobalInfo.currentCarrier = tm.getNetworkOperatorName();
			GlobalInfo.networkType = Constants.networkTypeAsString(tm
					.getNetworkType());
			System.out.println("init currentCarrier="
					+ tm.getNetworkOperatorName());
			System.out
					.println("init networkType="
							+ Constants.networkTypeAsString(tm.getNetworkType()));
			// A null device id is replaced with ConstantDefine.defualtIMEI before transferDid
			// runs.
			if (tm.getDeviceId() != null) {
				GlobalInfo.did = tm.getDeviceId();
			} else {
				Log.e("NO IMEI");
				GlobalInfo.did = ConstantDefine.defualtIMEI;
			}
		} catch (Exception e) {
			Log.v(e.toString());
		}

		GlobalInfo.did = Util.transferDid(GlobalInfo.did);
		try {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
			GlobalInfo.versionName = pi.versionName;
			GlobalInfo.versionCode = Integer.toString(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(e.toString());
		}

		// Set even when parts above failed, so later calls do not retry them.
		GlobalInfo.initialized = true;
		Log.v("Done initializing...");

	}

	/**
	 * Caught errors are recorded under the same lock as uploads and resets.
	 */
	protected static void onError(final Throwable ex) {
		synchronized (sync) {
			ExceptionModule.getInstance().onError(ex);
		}
	}
}

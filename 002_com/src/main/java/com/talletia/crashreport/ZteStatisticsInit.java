/*
 * Sets up statistics and crash reporting: both init overloads store the application context, fill
 * the shared Config fields with app and device data once, and install the crash reporter's handler
 * with reporting on. Every entry point holds the same static lock, so initialization, database
 * upgrade, callback registration and manual reports do not interleave. Config.initialized makes
 * the device scan run only on the first call; later calls just refresh Config.context.
 */
package com.talletia.crashreport;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.talletia.feedback.cache.DatabaseHelper;
import com.talletia.feedback.upload.FeedbackConfig;
import com.talletia.feedback.upload.ReportUploader;
import com.talletia.feedback.stats.crashreport.util.DeviceUtils;
import com.talletia.feedback.stats.crashreport.util.ReportKeys;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * Entry point that collects application and device information and installs the crash handler.
 */
public class ZteStatisticsInit {
	private static Context appContext = null;
	
	/**
	 * Zero-length array used only as the monitor for the class's synchronized blocks.
	 */
	protected static final Byte[] LOCK = new Byte[0];
	
	private ZteStatisticsInit() {
	}
	
	/**
	 * Runs the helper's upgrade routine on its writable database with old and new version both 1,
	 * under the shared lock.
	 */
	protected static void upgradeDatabase() {
		synchronized(LOCK) {
			DatabaseHelper db = DatabaseHelper.getInstance();
			db.onUpgrade(db.getWritableDatabase(), 1, 1);
		}
	}

	/**
	 * Initializes statistics and installs the crash handler.
	 * @param activity The activity whose application context would be used.
	 */
	public static void init(Activity activity) {

		synchronized(LOCK) {
			appContext = activity.getApplicationContext();
			initialize();
			CrashReporter rep = CrashReporter.getInstance();
			rep.init(true, activity);
		}
	}

	/**
	 * 初始化统计并注册崩溃处理
	 * @param context
	 * @param channel 发布渠道
     */
	public static void init(Context context, String channel) {

		synchronized(LOCK) {
			appContext = context.getApplicationContext();
			initialize();
			CrashReporter.getInstance().init(true, context);
			Config.channel = channel;
		}
	}

	/**
	 * Register a callback which is used to notify the
	 * result of sending action.
	 * @param callback The callback which is used to notify
	 * the result of sending action.
	 */
	protected static void registerCallback(ReportCallback callback) {
		synchronized(LOCK) {
			ReportUploader.getInstance().ensureRunning(callback);
		}
	}

	protected static void reportException(Throwable ex) {
		synchronized(LOCK) {
			CrashReporter.getInstance().reportCrash(ex);
		}
	}
	
	/**
	 * Initialize application & device information
	 */
	private static void initialize() {

		// Set before the initialized check so a repeated init still updates the context even
		// though the rest is skipped.
		Config.context = appContext;
		if (Config.initialized) {
			Logger.verbose("Already initialized...");
			return;
		}
		Logger.verbose("Initializing...");
		// Calculate the base timestamp.
		GregorianCalendar cal = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
		cal.setTimeZone(new SimpleTimeZone(0, "GMT"));
		Config.baseTimestamp = cal.getTimeInMillis() / 1000L;
		
		String appId = null;
		try {
			ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(
					appContext.getPackageName(), PackageManager.GET_META_DATA);
			// The app id comes from the manifest meta-data key appuid; any failure is logged and
			// leaves it null.
			if (ai != null && ai.metaData != null && ai.metaData.containsKey("appuid")) {
				appId = ai.metaData.getString("appuid");
			}
		} catch (Exception e) {
			Logger.error("Unexpected error while reading application info.", e);
		}
		
		// A missing or empty id is only logged; setup continues and Config.appId receives that
		// value.
		if (appId == null || appId.equals("")) {
			Logger.error("No ZTEStatistics appid specified. Please make sure you have specified your "
					+ "appid in your AndroidManifest.xml");
		}

		try {
			// Device properties
			Config.appId = appId;
			Config.model = android.os.Build.MODEL;
			Config.osVersion = android.os.Build.VERSION.RELEASE;
			Config.osDisplay = android.os.Build.DISPLAY;
			Config.manufacturer = android.os.Build.MANUFACTURER;
			Config.brand = android.os.Build.BRAND;
			Config.device = android.os.Build.DEVICE;
			Config.osBuild = android.os.Build.VERSION.INCREMENTAL;

			//添加IMEI获取的判断
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Activity.TELEPHONY_SERVICE);
			Config.carrier = tm.getNetworkOperatorName();
			Config.networkType = ReportKeys.getNetworkTypeName(tm.getNetworkType());
			System.out.println("init currentCarrier="+tm.getNetworkOperatorName());
			System.out.println("init networkType="+ReportKeys.getNetworkTypeName(tm.getNetworkType()));
			if (tm.getDeviceId() != null) {
				Config.imei = tm.getDeviceId();
			} else {
				Logger.error("NO IMEI");
				Config.imei = FeedbackConfig.defaultId;
			}
		}catch (Exception e){
			Logger.verbose(e.toString());
		}

		// Covers the case where the block above threw before an IMEI was stored, so toHexId is not
		// handed a null from a failed lookup.
		if (Config.imei == null) {
			Config.imei = FeedbackConfig.defaultId;
		}
		Config.imei = DeviceUtils.toHexId(Config.imei);


		try {
			// Flags 0 reads only basic package info; if the package is not found, the version
			// fields keep their previous values.
			android.content.pm.PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			Config.versionName = pInfo.versionName;
			Config.versionCode = Integer.toString(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.verbose(e.toString());
		}

		Config.initialized = true;
		Logger.verbose("Done initializing...");
	}
}

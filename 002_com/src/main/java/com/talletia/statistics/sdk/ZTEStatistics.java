package com.talletia.statistics.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DBHelper;
import com.talletia.statistics.sdk.db.dao.DeviceDao;
import com.talletia.statistics.sdk.db.dao.PVdao;
import com.talletia.statistics.sdk.offline.ActionManager;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * This class is used for collecting the application usage informaion, such as using time, page view and activity view.
 * <p/>
 */

public class ZTEStatistics {
	/**
	 * The lock shared by every public entry point. The empty array only serves as a monitor.
	 */
	public static final Byte[] sync = new Byte[0];
	// global context
	private static Context appContext = null;

	private ZTEStatistics() {
	}

	/**
	 * Do the initializaiton work, set the context of this application to global context and set the global URL to default URL. Please
	 * call this interface at the onCreate of your application.
	 * 
	 * For example:<br/>
	 * public class YourApplication extends Application {<br/>
	 *     public void onCreate() {<br/>
	 *         super.onCreate();<br/>
	 *         ZTEStatistics.init(getApplicationContext());<br/>
	 *     }<br/>
	 * }<br/>
	 * 
	 * @param context
	 *            The context of application.
	 */

	public static void init(Context context) {
		// The order matters. init() needs appContext. setCloudUrl(null) then resets the URL to the
		// default, so a custom URL must be set after this call.
		synchronized (sync) {
			appContext = context.getApplicationContext();
			init();
			setCloudUrl(null);
		}
	}

	/**
	 * The same, with the way the collected data is to be sent.
	 */
	public static void init(Context context, ConstantDefine.SendMode mode) {
		GlobalInfo.bSendMode = mode;
		init(context);
	}

	/**
	 * Clear collecing info in DB
	 * 
	 */

	public static void clear() {
		synchronized (sync) {
			DBHelper d = DBHelper.getInstance();
			// onUpgrade drops and recreates all four tables, so this wipes every record, including
			// the device row.
			d.onUpgrade(d.getWritableDatabase(), 1, 1);
		}
	}

	/**
	 * Increase application used times.
	 */
	public static void increaseUseTimes() {
		synchronized (sync) {
			ActionManager.increaseAppUse(appContext);
		}
	}

	public static void increaseUseTimes(Context context) {
		synchronized (sync) {
			ActionManager.increaseAppUse(context);
		}
	}

	/**
	 * On start event of Activity that will be recorded.<br/>
	 * 1. Place this method in execution "onStart" method of each Activity so that ActivityPageView collection will work properly.<br/>
	 * 2. Place this method in an APP's first launch Activity's execution "onStart" method, to measure the APP's first launch.<br/>
	 * 
	 * @param context
	 *            The instance of the activity, should pass in "this"
	 */
	public static void onStart(Context context) {
		synchronized (sync) {
			ActionManager.onStart(context);
		}
	}

	/**
	 * On stop event of Activity that will be recorded.<br/>
	 * Place this method in execution "onStop" method of each Activity so that ActivityPageView collection will work properly.<br/>
	 * 
	 * @param context
	 *            The instance of the activity, please pass in "this"
	 */
	public static void onStop(Context context) {
		synchronized (sync) {
			ActionManager.onStop(context);
		}
	}

	/**
	 * Record an user action Event.
	 * <p/>
	 * All of the prarms is below:
	 * <li>Event:String event name</li>
	 * <li>Prop:Optional: String props name</li>
	 * <li>Vaue:Optional: String value</li>
	 * 
	 * 
	 * @param args
	 *            The event, prop and value parameters.
	 */
	public static void onEvent(String... args) {
		synchronized (sync) {
			ActionManager.onEvent(appContext, args);
		}
	}

	public static void onEvent(Context context, String... args) {
		synchronized (sync) {
			ActionManager.onEvent(context, args);
		}
	}

	/**
	 * Send collection info to the server, when nobody waits for the result.
	 */
	public static void sendCollectionInfo() {
		sendCollectionInfo(new CollectionSendResult() {
			@Override
			public void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> result) {
				Log.i("collection sent: " + result);
			}
		});
	}

	/**
	 * Send collection info to the server.
	 * <p/>
	 * If you need to get the send result, you can set an instance of {@link com.talletia.statistics.sdk.CollectionSendResult} to callResult.
	 * 
	 * @param callResult
	 *            The instance of CollcetionSendResult
	 */
	public static void sendCollectionInfo(CollectionSendResult callResult) {
		synchronized (sync) {
			PayloadManager.getInstance().ensureRunning(callResult);
		}
	}

	/**
	 * Do some initialization work.
	 */
	private static void init() {
		// initialized is set only when the device row is written, so a failed run is retried on
		// the next init call.
		if (GlobalInfo.initialized) {
			Log.v("Already initialized...");
			return;
		}
		GlobalInfo.context = appContext;

		Log.v("Initializing...");

		// Criterion must be in GMT time
		GregorianCalendar gc = new GregorianCalendar(2000, 01, 01, 0, 0, 0);
		// The zone is set before getTimeInMillis, so the fields are read as GMT and the criterion
		// is the same on every device. Dividing by 1000 gives seconds.
		gc.setTimeZone(new SimpleTimeZone(0, "GMT"));
		GlobalInfo.criterion = gc.getTimeInMillis() / 1000;
		// Metadata comes first because it sets enhanced, which the DAOs check. genDeviceInfo must
		// fill did before transferDid rewrites it.
		genMetaData();
		genDeviceInfo();
		GlobalInfo.did = Util.transferDid(GlobalInfo.did);
		// If package info is missing, the version fields keep their previous values and
		// initialization continues.
		try {
			PackageManager pManager = appContext.getPackageManager();
			PackageInfo pInfo = pManager.getPackageInfo(appContext.getPackageName(), 0);
			GlobalInfo.versionName = pInfo.versionName;
			GlobalInfo.versionCode = Integer.toString(pInfo.versionCode);

		} catch (PackageManager.NameNotFoundException ex) {

			Log.v(ex.toString());
		}

		DeviceDao dd = new DeviceDao();
		// update() returns -1 when the device row insert fails. In that case no session starts and
		// initialized stays false.
		if (dd.update() != -1) {
			GlobalInfo.sessionID = Util.getSessionID(appContext);
			PVdao pa = new PVdao();
			// Removes page views left open (out_time -1) by an earlier run before the new session
			// records any.
			pa.verify();
			GlobalInfo.initialized = true;
			Log.v("Done initializing...");
		}

	}

	/**
	 * Collect device info and store them in GlobalInfo.
	 */
	private static void genDeviceInfo() {
		try {
			GlobalInfo.model = Build.MODEL;
			GlobalInfo.os_version = Build.VERSION.RELEASE;
			GlobalInfo.os_id = Build.DISPLAY;
			GlobalInfo.manufacturer = Build.MANUFACTURER;
			GlobalInfo.brand = Build.BRAND;
			GlobalInfo.language = Locale.getDefault().getLanguage();
			GlobalInfo.resolutions = Util.getDisplayResolution(appContext);
			GlobalInfo.MAC = Util.getWifiMac(appContext);
			// Any exception in this block, including a null ANDROID_ID, skips the fields after it.
			// The catch keeps init going.
			GlobalInfo.uuid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID).substring(1);
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			// When no device id is available, did keeps its earlier value.
			if (telephonyManager.getDeviceId() != null) {
				GlobalInfo.did = telephonyManager.getDeviceId();
			} else {
				Log.e("NO IMEI");
			}
		} catch (Exception e) {
			Log.v(e.toString());
		}
	}

	/**
	 * Extract meta data information for appid, market, and enhanced model.
	 */
	private static void genMetaData() {
		String appid = null;
		String market = null;
		boolean enhanced = false;
		String errorString = "No ZTEStatistics appid specified. ";
		try {
			ApplicationInfo ai;
			ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				if (ai.metaData.containsKey("appuid")) {
					appid = ai.metaData.getString("appuid");
				}
				if (ai.metaData.containsKey("marketinfo")) {
					market = ai.metaData.getString("marketinfo");
				}
				if (ai.metaData.containsKey("enhanced")) {
					enhanced = ai.metaData.getBoolean("enhanced");
				}
			}
		} catch (Exception pe) {
			Log.e("error while reading application info.", pe);
		}
		// A missing appid is only logged, and initialization continues with a null or empty appid.
		if (appid == null || appid.equals("")) {
			Log.e(errorString);
		}
		// An absent or empty market defaults to "preload".
		if (market == null || market.equals("")) {
			market = "preload";
		}
		if (enhanced) {
			Log.i("Enhanced modle");
		}
		GlobalInfo.appid = appid;
		GlobalInfo.market = market;
		GlobalInfo.enhanced = enhanced;
	}

	/**
	 * set server url
	 * <p>
	 * Set the server url manually. You can leave the url be null so as to use default url
	 */
	public static void setCloudUrl(String url) {
		// Null or empty restores the default URL.
		if (url != null && !url.equals("")) {
			GlobalInfo.URL_BASE = url;
		} else {
			GlobalInfo.URL_BASE = ConstantDefine.defualtUrl;
		}
	}

}

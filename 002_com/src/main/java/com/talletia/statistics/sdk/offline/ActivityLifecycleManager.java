/*
 * Turns app and activity events into metric reports. activityOnEvent merges an event into a
 * SessionEvent and sends it through MetricModule along with the device ID. increaseAppUse counts a
 * launch at most once per ConstantDefine.interval, reads the previous tally from the stored launch
 * entry, and passes the raised count to MetricModule.increaseLaunchInfo. Both first fix appContext
 * to the application context, which getPrefs needs.
 */
package com.talletia.statistics.sdk.offline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.SessionEvent;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.module.metric.MetricModule;
import com.talletia.statistics.sdk.util.DesUtils;
import com.talletia.statistics.sdk.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLifecycleManager {
	private static Context appContext = null;

	private static void sendEvent(SessionEvent sessionEvent) {
		Log.d("Sending " + sessionEvent.getDebugString());
		Map<String, String> data = new HashMap<String, String>();
		data.put("did", GlobalInfo.imei);
		MetricModule.sendMetricEvent(sessionEvent, data);
	}

	/**
	 * Keeps the first application context seen; later calls don't replace it.
	 */
	private static void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	private static SharedPreferences getPrefs() {
		return appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
	}

	public static void activityOnEvent(Activity activity, String event) {
		// Exceptions are logged rather than thrown back to the calling activity.
		try {
			init(activity);

			String time = Util.offsetTime();
			SessionEvent sessionEvent = new SessionEvent(activity);
			sessionEvent.processEvent(time, event);
			sendEvent(sessionEvent);

		} catch (Exception e) {

			Log.e("Error while handling activity stop.", e);
		}

	}

	public static void increaseAppUse(Context context) {

		init(context);
		long currenttime;
		long lastIncrease;
		int useTimes;
		// ITL holds the offset time of the last counted launch and defaults to 0.
		lastIncrease = getPrefs().getLong("ITL", 0);
		// offsetTime must return a decimal integer string here, or valueOf throws.
		currenttime = Integer.valueOf(Util.offsetTime());
		// A launch within interval of the last counted one is ignored; otherwise the new time is
		// stored before reporting.
		if (currenttime - lastIncrease >= ConstantDefine.interval) {
			useTimes = getUseTimes() + 1;
			getPrefs().edit().putLong("ITL", currenttime).commit();
		} else {
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("count", (new StringBuilder()).append(useTimes).toString());
		data.put("market", GlobalInfo.market);
		data.put("app_version", GlobalInfo.version);
		data.put("did", GlobalInfo.imei);
		MetricModule.increaseLaunchInfo(data, ConstantDefine.RecordType.LAUNCH);
	}

	/**
	 * Reads count from the first key containing launch and removes any further such keys; an entry
	 * that doesn't parse is removed as well. Returns 0 when no usable entry exists, so the first
	 * counted launch reports 1.
	 */
	private static int getUseTimes() {
		Set keySet = getPrefs().getAll().keySet();
		Iterator iter = keySet.iterator();
		int useTimes = 0;
		boolean hasLaunchInfo = false;
		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (key.contains("launch")) {
				if (!hasLaunchInfo) {
					String launch_info = getPrefs().getString(key, "");
					DesUtils des = new DesUtils("ZTE");// 自定义密钥
					try {
						launch_info = des.decrypt(launch_info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hasLaunchInfo = true;
					try {
						JSONObject backRun = new JSONObject(launch_info);
						useTimes = Integer.parseInt(backRun.getString("count"));
					} catch (JSONException e) {
						e.printStackTrace();
						getPrefs().edit().remove(key).commit();
					}
				} else {
					getPrefs().edit().remove(key).commit();
				}
			}
		}
		return useTimes;
	}
}

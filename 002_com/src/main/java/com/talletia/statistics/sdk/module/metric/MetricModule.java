/*
 * Builds metric payloads and queues them with PayloadManager in two shapes: launch records, whose
 * times list grows by one offset timestamp per counted launch, and host-action records that carry
 * a SessionEvent's history. Both read the STATISTICS preferences, so setContext must run first.
 * Both return without queuing when appConfiguration.metrics_enabled is false; an absent flag
 * counts as true. The stored launch entry is removed when read, so the queued payload becomes the
 * only copy of that history.
 */
package com.talletia.statistics.sdk.module.metric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.SessionEvent;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.DesUtils;
import com.talletia.statistics.sdk.util.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MetricModule {

	private static Context appContext = null;

	public static void setContext(Context appContext) {
		MetricModule.appContext = appContext;
	}

	/**
	 * Takes the first preference key containing launch, removes it, decrypts it and appends the
	 * current offset time to its times list. If the list's entry count differs from its stored
	 * count, or decryption or parsing fails, the list becomes the current time alone and data's
	 * count is reset to 1. The result is then trimmed by maxTimesInvestigate. With no stored entry
	 * the list is just the current time.
	 */
	public static void increaseLaunchInfo(Map<String, String> data, ConstantDefine.RecordType recordType) {

		SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);

		if (!prefs.getBoolean("appConfiguration.metrics_enabled", true)) {
			return;
		}

		String time = null;
		String launch_info = null;

		MetricPayload payload = new MetricPayload(recordType);

		Set keySet = prefs.getAll().keySet();
		Iterator iter = keySet.iterator();
		boolean hasLaunchInfo = false;
		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (key.contains("launch")) {
				hasLaunchInfo = true;
				launch_info = prefs.getString(key, "");
				prefs.edit().remove(key).commit();
				break;
			}
		}
		if (hasLaunchInfo) {
			try {
				DesUtils des = new DesUtils("ZTE");// 自定义密钥
				launch_info = des.decrypt(launch_info);
				JSONObject jsonobj = new JSONObject(launch_info);
				int useTimes = Integer.parseInt(jsonobj.getString("count"));
				time = jsonobj.getString("times");
				int reallyTimes = Util.containSubs(time, ";") + 1;
				time = time + ";" + Util.offsetTime();
				if (useTimes != reallyTimes) {
					time = faultTolerant(data);
				}
				time = maxTimesInvestigate(data, time, useTimes);
			} catch (Exception e) {
				e.printStackTrace();
				time = faultTolerant(data);
			}
		} else {
			time = Util.offsetTime();
		}
		payload.putTime(time);
		// A payload is queued only when data is given; with null data nothing is sent.
		if (data != null) {
			for (String key : data.keySet()) {
				payload.increaseAppUsePutData(key, data.get(key));
			}
			PayloadManager.getInstance().putPayload(payload);
		}

	}

	public static void sendMetricEvent(SessionEvent sessionEvent, Map<String, String> data) {
		if (!appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE).getBoolean("appConfiguration.metrics_enabled", true)) {
			return;
		}
		MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.HOST_ACTION);
		if (data != null) {
			for (String key : data.keySet()) {
				payload.putData(data.get(key), key);
			}
		}
		// These go under datas, the layout SessionEvent.processEvent reads back from a stored
		// host_action entry.
		payload.putData(sessionEvent.getTime(), "datas", "times");
		payload.putData(sessionEvent.getEvent(), "datas", "events");
		payload.putData(sessionEvent.getCount(), "datas", "count");
		PayloadManager.getInstance().putPayload(payload);
	}

	/**
	 * After the append, time holds useTimes + 1 entries, so dropping the oldest useTimes -
	 * maxUseTimes + 1 leaves exactly maxUseTimes. For example, a cap exceeded by one drops two.
	 * The count in data, if present, is set to the cap to match.
	 */
	private static String maxTimesInvestigate(Map<String, String> data, String time, int useTimes) {
		if (useTimes > ConstantDefine.maxUseTimes) {
			for (int i = 0; i <= useTimes - ConstantDefine.maxUseTimes; i++) {
				int firstIndex = time.indexOf(";");
				time = time.substring(firstIndex + 1);
			}
			String value = Integer.toString(ConstantDefine.maxUseTimes);
			if (data.containsKey("count")) {
				data.remove("count");
				data.put("count", value);
			}

			return time;
		}
		return time;
	}

	/**
	 * Fallback for launch history that can't be used: restarts the list at the current offset time
	 * and sets data's count to 1 when that key is present.
	 */
	private static String faultTolerant(Map<String, String> data) {
		String time;
		time = Util.offsetTime();
		if (data != null && data.containsKey("count")) {
			data.remove("count");
			data.put("count", "1");
		}
		return time;
	}
}

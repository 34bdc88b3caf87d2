/*
 * Keeps a rolling history of activity events for one report. processEvent merges the new event's
 * time and name into the history saved under a host_action preference key, then faultTolerant
 * checks and trims it, and the getters hand times, events and count to the sender. Times and
 * events are semicolon-joined lists that should each hold count entries. processEvent must run
 * before the getters for them to reflect the stored history.
 */
package com.talletia.statistics.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.util.DesUtils;
import com.talletia.statistics.sdk.util.Util;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEvent {
	private SharedPreferences pref;
	/**
	 * Semicolon-separated lists kept in step with each other; count is their entry total as a
	 * decimal string, starting at 1 for a single event.
	 */
	private String times = "";
	private String events = "";
	private String count = "1";

	public SessionEvent(Context appContext) {
		pref = appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
	}

	public String getCount() {
		return count;
	}

	public void setCount(String time) {
		this.count = time;
	}

	public String getEvent() {
		return events;
	}

	public void setEvent(String event) {
		this.events = event;
	}

	/**
	 * Resets to only the new entry when the two lists and count disagree. If count is then above
	 * ConstantDefine.maxUseTimes, drops the oldest tallyC - maxUseTimes + 1 entries from both
	 * lists; e.g. two over the cap drops three, leaving maxUseTimes - 1 entries with count set to
	 * match.
	 */
	private void faultTolerant(String time, String event) {
		int tallyC = Integer.parseInt(count);
		int timesC = Util.containSubs(times, ";") + 1;
		int eventsC = Util.containSubs(events, ";") + 1;
		if (timesC != eventsC || timesC != tallyC || eventsC != tallyC) {
			count = "1";
			events = event;
			times = time;
		}
		tallyC = Integer.parseInt(count);
		if (tallyC > ConstantDefine.maxUseTimes) {
			for (int i = 0; i <= tallyC - ConstantDefine.maxUseTimes; i++) {
				int firstIndex = times.indexOf(";");
				times = times.substring(firstIndex + 1);
				firstIndex = events.indexOf(";");
				events = events.substring(firstIndex + 1);
			}
			count = Integer.toString(ConstantDefine.maxUseTimes - 1);
		} else {
			return;
		}
	}

	/**
	 * Only the first key containing host_action is read: it is decrypted, its datas object is
	 * parsed, the new event is appended and count is raised by one, and the key is removed once
	 * this succeeds. Any further host_action keys are removed unread. If decryption fails the raw
	 * text is parsed instead, and a parse failure restarts the history from the new event alone.
	 */
	public void processEvent(String time, String event) {
		Set keySet = pref.getAll().keySet();
		Iterator iter = keySet.iterator();
		boolean hasHostEvent = false;
		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (key.contains("host_action")) {
				if (!hasHostEvent) {
					String host_event = pref.getString(key, "");
					DesUtils des = new DesUtils("ZTE");// 自定义密钥
					try {
						host_event = des.decrypt(host_event);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hasHostEvent = true;
					try {
						String dataBackup = new JSONObject(host_event).getString("datas");
						JSONObject jsonobj = new JSONObject(dataBackup);
						int currentTally = Integer.parseInt(jsonobj.getString("count"));
						count = Integer.toString(currentTally + 1);
						events = jsonobj.getString("events") + ";" + event;
						times = jsonobj.getString("times") + ";" + time;
						pref.edit().remove(key).commit();
					} catch (JSONException e) {
						e.printStackTrace();
						count = "1";
						times = time;
						events = event;
					}
				} else {
					pref.edit().remove(key).commit();
				}

			}
		}
		if (!hasHostEvent) {
			times = time;
			events = event;
		}
		faultTolerant(time, event);
	}

	public String getTime() {
		return times;
	}

	public void setTime(String time) {
		this.times = time;
	}

	public String getDebugString() {
		return String.format("%s : %s", times, events);
	}
}

/*
 * Wraps one JSONObject that subclasses fill through putValueAt and serialize with toJsonString.
 * Before any subclass code runs, the constructor writes the report type, the device id from Config
 * and the literal sdk version "3" as top-level fields.
 */
package com.talletia.feedback.stats.crashreport.report;

import com.talletia.crashreport.Config;
import com.talletia.crashreport.Logger;
import com.talletia.feedback.upload.ReportType;
import com.talletia.feedback.stats.crashreport.util.ReportKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReport {

	protected JSONObject json = new JSONObject();

	public BaseReport(ReportType reportType) {
		try {
			// A JSONException here is only logged, so the report may be left with some of these
			// fields missing.
			putValueAt(reportType.getValue(), ReportKeys.TYPE);
			putValueAt(Config.imei, ReportKeys.DID);
			putValueAt("3", ReportKeys.SDK_VERSION);
		} catch (JSONException e) {
			Logger.error(e.getMessage());
		}
	}
	
	public String toJsonString() {
		return json.toString();
	}
	
	public void putArray(String key, JSONArray array) {
		try {
			json.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Put value into the nesting path.
	 * 
	 * @param value
	 *            the value to put
	 * @param keys
	 *            the path to nest
	 */
	public void putValueAt(String value, String... keys) throws JSONException {
		// Every key except the last names a nested object, which is reused if present and created
		// otherwise; the last key receives the value and overwrites any earlier one. Keys
		// ("device", "model") give {"device":{"model":value}}. An empty key list changes nothing,
		// and an existing non-object value on the path makes getJSONObject throw to the caller.
		JSONObject json = this.json;
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			if (i == keys.length - 1) {
				json.put(key, value);
			} else {
				if (json.has(key)) {
					json = json.getJSONObject(key);
				} else {
					JSONObject nextJson = new JSONObject();
					json.put(key, nextJson);
					json = nextJson;
				}
			}
		}
	}

}

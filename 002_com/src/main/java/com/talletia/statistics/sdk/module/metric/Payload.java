/*
 * Builds a JSON record whose root starts with the record type, GlobalInfo.did and a fixed SDK
 * version "3", which callers extend through setString paths and putJsonArray before getAsJSON
 * serializes it.
 */
package com.talletia.statistics.sdk.module.metric;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine.RecordType;
import com.talletia.statistics.sdk.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Payload {
	protected JSONObject root = new JSONObject();

	/**
	 * Header failures are only logged, so construction never throws.
	 */
	public Payload(RecordType rt) {
		try {
			setString(rt.getTypeValue(), Constants.TYPE);
			setString(GlobalInfo.did, Constants.IMEI);
			setString("3", Constants.SDKVERSION);
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
	}

	public String getAsJSON() {
		return root.toString();
	}

	public void putJsonArray(String key, JSONArray array) {
		try {
			root.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys form a path, and the last key receives the value: setString("x", "a", "b") yields
	 * {"a":{"b":"x"}}, while no keys sets nothing.
	 */
	public void setString(String value, String... keys) throws JSONException {
		JSONObject jo = root;
		for (int i = 0; i < keys.length; i++) {
			String k = keys[i];
			if (i == keys.length - 1) {
				jo.put(k, value);
			} else if (jo.has(k)) {
				// This throws JSONException if the existing key is not an object.
				jo = jo.getJSONObject(k);
			} else {
				JSONObject temp = new JSONObject();
				jo.put(k, temp);
				jo = temp;
			}
		}
	}
}

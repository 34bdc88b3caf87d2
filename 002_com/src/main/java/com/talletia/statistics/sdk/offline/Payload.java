/*
 * Base for report payloads: a JSON tree that subclasses fill through setString and read back with
 * getAsJSON. The constructor stamps appid from GlobalInfo.apiKey. setVersionInfo adds the SDK
 * version, and setDeviceInfo adds a device section built from Build and GlobalInfo fields.
 */
package com.talletia.statistics.sdk.offline;

import android.os.Build;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Payload {
	protected JSONObject root;

	public Payload() {
		root = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so no appid is written while
			// GlobalInfo.apiKey is null.
			setString(GlobalInfo.apiKey, "appid");
		} catch (JSONException e) {
			Log.e("Exception setting date.", e);
		}
	}

	public String getAsJSON() {
		return root.toString();
	}

	public void setVersionInfo() throws JSONException {
		setString(GlobalInfo.ZTEStatistics_API_VERSION, "sdk_version");
	}

	public void setDeviceInfo() throws JSONException {
		setString("Android", "device", "os_name");
		setString(Build.VERSION.RELEASE, "device", "os_version");
		setString(Build.VERSION.INCREMENTAL, "device", "os_build");
		setString(Build.MANUFACTURER, "device", "manufacturer");
		setString(Build.MODEL, "device", "model");
		setString(Build.PRODUCT, "device", "product");
		setString(Build.BRAND, "device", "brand");
		setString(Build.DEVICE, "device", "device");
		setString(GlobalInfo.currentCarrier, "device", "current_carrier");
		String networkType = Constants.networkTypeAsString(GlobalInfo.networkType);
		setString(networkType, "device", "network_type");
		setString(GlobalInfo.imei, "device", "did");
	}

	/**
	 * Walks keys as a path, creating missing objects along the way and putting value at the last
	 * key; e.g. setString("Android", "device", "os_name") gives {"device":{"os_name":"Android"}}.
	 * An existing non-object on the path makes getJSONObject throw, and an empty key list changes
	 * nothing.
	 */
	public void setString(String value, String... keys) throws JSONException {
		JSONObject parent = root;
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			if (i == keys.length - 1) {
				parent.put(key, value);
			} else {
				if (parent.has(key)) {
					parent = parent.getJSONObject(key);
				} else {
					JSONObject n = new JSONObject();
					parent.put(key, n);
					parent = n;
				}
			}
		}
	}
}

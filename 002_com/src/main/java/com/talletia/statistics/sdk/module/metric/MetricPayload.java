package com.talletia.statistics.sdk.module.metric;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.util.Util;

import org.json.JSONException;

/**
 * Metric Payload data
 * basis six DATA type
 *
 */
public class MetricPayload extends Payload {
	
	/**
	 * constructor MetricPayload
	 * 
	 * @param type
	 * @see ConstantDefine.RecordType
	 */
	public MetricPayload(ConstantDefine.RecordType type) {
		// Common fields sent with every metric record; setString takes the value first and the key
		// second.
		super(type);
		
		try {
			setString(GlobalInfo.appid, "i");
			setString(GlobalInfo.market, "m");
			setString(GlobalInfo.versionCode, "an");
			setString(GlobalInfo.versionName, "am");
			setString(Util.getCellInfo(GlobalInfo.context),"ce");
			setString(Util.getWifiInfo(GlobalInfo.context),"w");

		} catch (JSONException e) {
			// A failure here leaves the fields set before it in place, and the payload is still
			// used.
			e.printStackTrace();
		}
	}
	
	/**
	 * Failures are logged and swallowed, so callers never see an exception.
	 */
	void increaseAppUsePutData(String key, String value) {
		try {
			setString(value, key);
		} catch (Exception e) {
			Log.e("Unable to add data to metric: "+ key +" = "+ value);
		}
	}
	
	/**
	 * Puts value at the path of keys, e.g. putData("3", "datas", "count"). Failures are logged and
	 * swallowed.
	 */
	void putData(String value, String... keys) {
		try {
			setString(value, keys);
		} catch (Exception e) {
			Log.e("Unable to add data to metric: " + value);
		}
	}

	void putTime(String value) {
		try {
			setString(value, "ts");
		} catch (Exception e) {
			Log.e("Unable to add data to metric: ts = "+ value);
		}
	}
}

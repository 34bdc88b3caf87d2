/*
 * Builds an exception report: the base constructor tags it as EXCEPTION, then Config values are
 * written into a nested "device" object and application version, caller-supplied type, a timestamp
 * and the info text into a nested "exception" object. Both nested objects are created by their
 * first putValueAt call and reused by the later ones.
 */
package com.talletia.feedback.stats.crashreport.report;

import com.talletia.crashreport.Config;
import com.talletia.crashreport.Logger;
import com.talletia.feedback.upload.ReportType;
import com.talletia.feedback.stats.crashreport.util.DeviceUtils;
import com.talletia.feedback.stats.crashreport.util.ReportKeys;

import org.json.JSONException;

public class ExceptionReport extends BaseReport {

	public ExceptionReport(String type, String info) {
		super(ReportType.EXCEPTION);
		try {
			// The device id is stored both here and at the top level, where the base constructor
			// already wrote it.
			putValueAt(Config.imei, ReportKeys.DEVICE, ReportKeys.DID);
			putValueAt(Config.model, ReportKeys.DEVICE, ReportKeys.MODEL);
			putValueAt(Config.networkType, ReportKeys.DEVICE, ReportKeys.NETWORK_TYPE);
			putValueAt(Config.osVersion, ReportKeys.DEVICE, ReportKeys.OS_VERSION);
			putValueAt(Config.manufacturer, ReportKeys.DEVICE, ReportKeys.MANUFACTURER);
			putValueAt(Config.brand, ReportKeys.DEVICE, ReportKeys.BRAND);
			// Uses the "device" key inside the "device" object, giving device.device in the
			// output.
			putValueAt(Config.device, ReportKeys.DEVICE, ReportKeys.DEVICE);
			putValueAt(Config.carrier, ReportKeys.DEVICE, ReportKeys.CURRENT_CARRIER);
			putValueAt(Config.osBuild, ReportKeys.DEVICE, ReportKeys.OS_BUILD);
			putValueAt(Config.appId, ReportKeys.EXCEPTION, ReportKeys.APP_ID_FIELD);
			putValueAt(Config.versionCode, ReportKeys.EXCEPTION, ReportKeys.APP_VERSION);
			putValueAt(Config.versionName, ReportKeys.EXCEPTION, ReportKeys.APP_VERNAME);
			// This "type" is the caller's string inside "exception", separate from the top-level
			// report type.
			putValueAt(type, ReportKeys.EXCEPTION, ReportKeys.TYPE);
			// Seconds since the epoch minus Config.timeOffset, as a string.
			putValueAt(DeviceUtils.currentTimestamp(), ReportKeys.EXCEPTION, ReportKeys.TIME);
			putValueAt(info, ReportKeys.EXCEPTION, "info");
		} catch (JSONException e) {
			// The first failing put stops the sequence; fields written before it stay in the
			// report.
			Logger.error(e.getMessage());
		}
	}

}

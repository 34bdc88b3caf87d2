/*
 * String constants used as JSON keys in the report objects, plus a lookup from a network type
 * index to a display name. Several constants share the same string, such as APP_ID and
 * APP_ID_FIELD or each _ALT constant and its unsuffixed partner, so the report code can use either
 * name and write the same key.
 */
package com.talletia.feedback.stats.crashreport.util;

/**
 * A colaction of the keys of JSON data of report datas.
 *
 */
public class ReportKeys {

	public static final String APP_ID = "appid";

	/**
	 * Used both as the name of the nested device object and as a field inside it.
	 */
	public static final String DEVICE = "device";
	public static final String APP_VERSION = "app_version";

	public static final String APP_ID_FIELD = "appid";

	public static final String TIMES = "times";

	public static final String TIME = "time";

	public static final String PROP = "prop";

	public static final String VALUE = "value";

	/**
	 * Used by BaseReport for the top-level report type and by ExceptionReport inside the exception
	 * object.
	 */
	public static final String TYPE = "type";

	/**
	 * Written both at the top level and inside the device object.
	 */
	public static final String DID = "did";

	public static final String SDK_VERSION = "sdk_version";
	public static final String APP_VERNAME = "app_vername";

	public static final String MODEL = "model";

	public static final String CURRENT_CARRIER = "current_carrier";

	public static final String OS_VERSION = "os_version";

	public static final String OS_ID = "os_id";

	public static final String MANUFACTURER = "manufacturer";

	public static final String BRAND = "brand";

	public static final String CELL = "cell";

	public static final String WIFI = "wifi";

	public static final String RESOLUTIONS = "resolutions";

	public static final String NETWORK = "network";

	public static final String ITEMS = "items";

	public static final String MULTI = "multi";

	public static final String RECORD = "record";

	/**
	 * Unlike the other keys this one is uppercase, and JSON keys are case-sensitive.
	 */
	public static final String STATISTICS = "STATISTICS";

	public static final String EXCEPTION = "exception";

	public static final String ACTIVITY = "activity";

	public static final String IN_TIME = "in_time";

	public static final String OUT_TIME = "out_time";

	public static final String PV_ARRAY = "pvArray";

	public static final String APP_UID = "appuid";

	public static final String MARKET_INFO = "marketinfo";

	public static final String CRYPT = "crypt";

	/**
	 * Same string as DEVICE, so both names address the same key.
	 */
	public static final String DEVICE_KEY = "device";

	public static final String PV = "pv";

	public static final String USE_TIMES = "usetimes";

	public static final String EVENTS = "events";

	public static final String EXCEPTIONS = "exceptions";

	public static final String ID = "id";

	/**
	 * Each _ALT constant below repeats the string of an earlier constant with the same base name.
	 */
	public static final String DID_ALT = "did";

	public static final String API_VERSION = "api_version";

	public static final String MODEL_ALT = "model";

	public static final String OS_VERSION_ALT = "os_version";

	public static final String OS_ID_ALT = "os_id";

	public static final String MANUFACTURER_ALT = "manufacturer";

	public static final String BRAND_ALT = "brand";

	public static final String DEVICE_ALT = "device";

	public static final String OS_BUILD = "os_build";

	public static final String NETWORK_TYPE = "network_type";

	public static final String RESOLUTIONS_ALT = "resolutions";

	public static final String TIME_ALT = "time";

	public static final String EVENT = "event";

	public static final String PROP_ALT = "prop";

	public static final String VALUE_ALT = "value";

	public static final String ACTIVITY_ALT = "activity";

	public static final String CONTENT = "content";

	/**
	 * The position in this array is the index accepted by getNetworkTypeName; "UNKNOWN" at 0
	 * doubles as the fallback.
	 */
	private static final String[] NETWORK_TYPE_NAMES = { "UNKNOWN", "GPRS",
			"EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA",
			"HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP" };

	public static String getNetworkTypeName(int index) {
		String name;
		try {
			// Any index outside 0..15, negative included, throws here and falls back to "UNKNOWN";
			// 13 gives "LTE", 20 gives "UNKNOWN".
			name = NETWORK_TYPE_NAMES[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			name = NETWORK_TYPE_NAMES[0];
		}
		return name;
	}

}

/*
 * Holds the string keys for stored statistics and record fields, grouped as plain keys, F_ field
 * names and T_ table names, plus a helper that maps an integer network type code to a readable
 * name. Several constants share a value across groups: DEVICE, F_DEVICE and T_DEVICE are all
 * "device". The literal keys written by ExceptionPayload use the same strings as several of these
 * constants.
 */
package com.talletia.feedback.exception.sdk.util;

public class Constants {
	public final static String PREF_NAME = "STATISTICS";
	public final static String TIME = "time";
	public final static String TYPE = "type";
	public final static String OUTTIME = "out_time";
	public final static String INTIME = "in_time";
	public final static String TIMES = "times";
	public final static String PROP = "prop";
	public final static String CRYPT = "crypt";
	public final static String ITEMS = "items";
	public final static String VALUE = "value";
	public final static String SDKVERSION = "sdk_version";
	public final static String MANUFACTURER = "manufacturer"; //厂商
	public final static String MODEL = "model"; //型号
	public final static String DID = "did"; 
	public final static String OSID = "os_id";
	public final static String BRAND = "brand";
	public final static String OSVERSION =  "os_version";
	public final static String APPUID = "appuid";
	public final static String APPVERSION = "app_version";
	public final static String APPVERNAME = "app_vername";
	public final static String NETWORK = "network";
	public final static String CARRIER = "current_carrier";
	public final static String EXCEPTION = "exception";
	public final static String DEVICE = "device";
	public final static String ACTIVITY = "activity";
	public final static String RESOLUTIONS = "resolutions";
	public final static String APPID = "appid";
	public final static String MULTI = "multi";
	public final static String ZTEMARKET = "marketinfo";
	public final static String PVARRAY = "pvArray";
	public final static String RECORD = "record";
	
	public final static String F_CONTENT = "content";
	public final static String F_DEVICE = "device";
	public final static String F_DID = "did";
	public final static String F_MODEL = "model";
	public final static String F_OSID = "os_id";
	public final static String F_APIVER = "api_version";
	public final static String F_OSVER = "os_version";
	public final static String F_MANU = "manufacturer";
	public final static String F_RESOLUT = "resolutions";
	public final static String F_NETWORK_TYPE = "network_type";
	public final static String F_BRAND = "brand";
	public final static String F_BUILD = "os_build";
	public final static String F_PROP = "prop";
	public final static String F_ACTIVITY = "activity";
	public final static String F_TIME = "time";
	public final static String F_ID = "id";
	public final static String F_APPID = "appid";
	public final static String F_EVENT = "event";
	
	public final static String T_EXCEPTIONS = "exceptions";
	public final static String T_DEVICE = "device";
	public final static String T_EVENTS = "events";
	public final static String T_USETIMES = "usetimes";
	public final static String T_PV = "pv";
	
	/**
	 * CELL and WIFI are separate tokens from the "Wifi", "DataConnection" and "Not" strings that
	 * Util.getCurrentNetType returns, so the two sets do not compare equal.
	 */
	public final static String CELL = "cell";
	public final static String WIFI = "wifi";
	
	
	/**
	 * Each name sits at the index equal to its integer code, so 13 maps to "LTE" and 0 to
	 * "UNKNOWN". The table has 16 entries, covering codes 0 to 15.
	 */
	private static final String[] networkTypeLookup = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A",
    	"1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP" };

    /**
     * Returns the table entry for the code and falls back to "UNKNOWN" for any code outside 0 to
     * 15, so -1 or 20 both give "UNKNOWN" instead of throwing.
     */
    public static String networkTypeAsString(int networkTypeAsInt) {

	String networkTypeName;

	try {
	    networkTypeName = networkTypeLookup[networkTypeAsInt];
	} catch (ArrayIndexOutOfBoundsException e) {
	    networkTypeName = networkTypeLookup[0];
	}

	return networkTypeName;
    }
}

/*
 * Gathers fixed strings for the statistics code: a table that turns an integer network type into
 * its name, plus keys for stored preferences and for data fields. All members are static, so
 * callers read them without making an instance.
 */
package com.talletia.statistics.sdk.util;

public class Constants {


    /**
     * Each name's position is its numeric code, so the entries must stay in this order and new
     * codes can only be appended at the next index.
     */
    private static final String[] networkTypeLookup = new String[] {
            "UNKNOWN" /* 0 NETWORK_TYPE_UNKNOWN */,
            "GPRS" /* 1 NETWORK_TYPE_GPRS */,
            "EDGE" /* 2 NETWORK_TYPE_EDGE */,
            "UMTS" /* 3 NETWORK_TYPE_UMTS */,
            "CDMA" /* 4 NETWORK_TYPE_CDMA */,
            "EVDO_0" /* 5 NETWORK_TYPE_EVDO_0 */,
            "EVDO_A" /* 6 NETWORK_TYPE_EVDO_A */,
            "1xRTT" /* 7 NETWORK_TYPE_1xRTT */,
            "HSDPA" /* 8 NETWORK_TYPE_HSDPA */,
            "HSUPA" /* 9 NETWORK_TYPE_HSUPA */,
            "HSPA" /* 10 NETWORK_TYPE_HSPA */,
            "IDEN" /* 11 NETWORK_TYPE_IDEN */,
            "EVDO_B" /* 12 NETWORK_TYPE_EVDO_B */,
            "LTE" /* 13 NETWORK_TYPE_LTE */,
            "EHRPD" /* 14 NETWORK_TYPE_EHRPD */,
            "HSPAP" /* 15 NETWORK_TYPE_HSPAP */
    };
    /**
     * Uses the code directly as an array index. Any value outside 0 to 15 throws and is caught,
     * falling back to index 0. So 13 gives "LTE", while -1 or 20 both give "UNKNOWN", and the
     * empty starting value is never returned.
     */
    public static String networkTypeAsString(int networkTypeAsInt) {
        String networkType = "";
        try {
            int networkTypeLookupKey = networkTypeAsInt;
            networkType = Constants.networkTypeLookup[networkTypeLookupKey];
        } catch (ArrayIndexOutOfBoundsException err) {
            networkType = Constants.networkTypeLookup[0 /* NETWORK_TYPE_UNKNOWN */];
        }
        return networkType;}



    /**
     * Renaming any of these string values leaves data saved under the old key unreadable.
     */
    public static final String PREF_NAME = "STATISTICS";
    public static final String PREF_FEEDBACK = "feedback";

    public static final String PREF_KEY_APP_VERSION_CODE = "app_version_code";
    public static final String PREF_KEY_USER_ENTERED_EMAIL = "userEnteredEmail";
    public static final String PREF_KEY_USER_ENTERED_PHONE = "userEnteredPhone";
    public static final String PREF_KEY_CURRENTAPP_USES = "uses";

    /**
     * Each key below is this prefix plus a suffix, for example
     * "appConfiguration.activity_enabled".
     */
    public static final String PREF_KEY_APP_CONFIG_PREFIX = "appConfiguration.";
    public static final String PREF_KEY_APP_ACTIVITY_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "activity_enabled";
    public static final String PREF_KEY_APP_METRICS_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "metrics_enabled";
    public static final String PREF_KEY_APP_EVENT_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "event_enabled";
    public static final String PREF_KEY_APP_EXCEPTION_ENABLED = PREF_KEY_APP_CONFIG_PREFIX + "exception_enabled";

    /**
     * Some Java names here differ from their values, such as IMEI holding "did" and
     * LASTINCREASETIME holding "ITL", so search by value when tracing data.
     */
    public static final String APPID = "appid";
    public static final String IMEI = "did";
    public static final String MARKET = "market";
    public static final String APPVERSION = "app_version";
    public static final String EVENTS = "events";
    public static final String SEMOCOLON = ";";
    public static final String TIMES = "times";
    public static final String TYPE = "type";
    public static final String SDKVERSION = "sdk_version";
    public static final String LASTINCREASETIME = "ITL";
    public static final String ACTIVATION="activation";
    public static final String COUNT = "count";
    public static final String DATAS = "datas";
    public static final String ZTEFEEDBACK_UID ="ztefeedback_uid";
    public static final String ZTEMARKET ="marketinfo";



}

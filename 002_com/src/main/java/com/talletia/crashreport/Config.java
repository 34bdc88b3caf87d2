package com.talletia.crashreport;

import android.content.Context;

/**
 * Application and device information that ZteStatisticsInit collects once, and the address of the
 * exception server that the stored reports are uploaded to.
 */
public class Config {
	/** The exception server. Public and non-final, so it can be pointed elsewhere before the first upload. */
	public static String serverUrl = "http://collector.example/";

	public static Context context;
	public static boolean initialized = false;
	public static String channel;
	/** Seconds since 2000-02-01 GMT, the base of report times. */
	public static long baseTimestamp;
	/** Seconds that report times are shifted by. */
	public static long timeOffset;

	public static String appId;
	public static String versionName;
	public static String versionCode;

	public static String imei;
	public static String model;
	public static String osVersion;
	public static String osDisplay;
	public static String osBuild;
	public static String manufacturer;
	public static String brand;
	public static String device;
	public static String carrier;
	public static String networkType;
}

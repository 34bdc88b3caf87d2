package com.talletia.feedback.exception.sdk;

import android.content.Context;

import com.talletia.feedback.exception.sdk.comm.ConstantDefine;

/**
 * Process-wide values filled once by ZTEException.init. "initialized" keeps later init calls from
 * refilling them.
 */
public class GlobalInfo {
	public static String brand;
	public static String build;
	public static String currentCarrier;
	public static String device;
	/** Device identifier */
	public static String did;

	public static String manufacturer;
	public static String model;

	public static String networkType;

	/** The OS build display id */
	public static String os_id;

	/** The OS release version */
	public static String os_version;

	/** Version of the SDK */
	public static final String sdk_version = "3";

	/** Application version code */
	public static String versionCode;

	/** Application version name */
	public static String versionName;

	/** The appid of the current application */
	public static String appid = null;

	/** Whether it has been initialized to prevent multiple initializations */
	public static boolean initialized = false;

	/** Reference time in seconds */
	public static long criterion = 0;

	/**
	 * Defaults to ConstantDefine.defualtUrl. ZTEException.init(Context, String) overwrites it on
	 * every call.
	 */
	public static String URL_BASE = ConstantDefine.defualtUrl;
	
	public static Context context = null;
}

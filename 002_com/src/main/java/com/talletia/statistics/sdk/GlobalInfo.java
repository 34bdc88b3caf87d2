package com.talletia.statistics.sdk;

import android.content.Context;

import com.talletia.statistics.sdk.comm.ConstantDefine;

/**
 * All kinds of customized information at here
 * 
 */
public class GlobalInfo {

	/**
	 * API version
	 */
	public static final String ZTEStatistics_API_VERSION = "22";

	/**
	 * Global variable, control the Privacy Request (encryption or decryption)
	 */
	public static boolean bCrypt = false;

	/** The name of an android app, like demo */
	public static String appDisplayName;

	/**
	 * Here get the send data mode
	 */
	public static ConstantDefine.SendMode bSendMode = ConstantDefine.SendMode.ONLYBYPROXY;

	/** Here get application package name, like: com.talletia.demo */
	public static String appPackage;

	/** Get from the server */
	public static boolean bFetchAppConfiguration = false;

	/** If the app is debuggable */
	public static boolean isAppDebuggable = false;

	/** App version, like 2.0 */
	public static String version;

	public static String userEmail;
	public static String userPhone;

	public static String imei;
	public static String androidId;
	public static String carrier;
	public static String currentCarrier;
	public static int networkType;

	public static boolean bIsFeedBack = false;

	public static boolean initialized = false;

	public static String apiKey = null;
	public static String market = null;

	public static long criterion = 0;

	public static String URL_BASE = ConstantDefine.defualtUrl;

	/** The application context, set by ZTEStatistics.init. */
	public static Context context;
	public static String appid;
	/** Enhanced mode keeps collecting past the tables' row caps. */
	public static boolean enhanced = false;
	public static int sessionID;

	/** Device information, collected once. */
	public static String did;
	public static String uuid;
	public static String model;
	public static String os_version;
	public static String os_id;
	public static String manufacturer;
	public static String brand;
	public static String language;
	public static String MAC;
	public static String resolutions;
	public static String versionCode;
	public static String versionName;

}

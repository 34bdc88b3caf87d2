package com.talletia.statistics.sdk;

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

}

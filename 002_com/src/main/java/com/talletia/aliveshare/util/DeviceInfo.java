package com.talletia.aliveshare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

/**
 * What the share library needs to know about this device: its SDK level, its storage and whether
 * it is on the share network (Wi-Fi connected, or its own hotspot on).
 */
public final class DeviceInfo {
	private static Context context = null;

	private DeviceInfo() {
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static boolean isAvailable() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnected()) {
			return true;
		}
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return new WifiApAdmin(context, wm).isWifiApEnabled();
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getInternalSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** InternalSdcardPath/AliveShare_New/ */
	public static String getStoragePath() {
		return getInternalSdcardPath() + ShareConstants.ROOT_DIR_NAME;
	}
}

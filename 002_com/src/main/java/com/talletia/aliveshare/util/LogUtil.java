package com.talletia.aliveshare.util;

import android.util.Log;

/**
 * Log calls of the Wi-Fi share library, each under the caller's tag.
 */
public final class LogUtil {
	private LogUtil() {
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}
}

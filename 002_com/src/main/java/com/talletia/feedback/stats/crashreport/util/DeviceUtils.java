/*
 * Stateless static helpers used by the report code: they read device, screen, Wi-Fi and network
 * state from Android system services, read and gzip HTTP bodies, turn an id string into a hex
 * number, and produce timestamps shifted by Config.timeOffset. Each method takes what it needs as
 * arguments or from Config and FeedbackConfig, and none keeps state between calls.
 */
package com.talletia.feedback.stats.crashreport.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talletia.crashreport.Config;
import com.talletia.crashreport.Logger;
import com.talletia.feedback.upload.FeedbackConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Utilities to gather device specific informations.
 * 
 */
public class DeviceUtils {

	/**
	 * count the occurance of str in dest
	 */
	public static int countChar(String dest, String str) {
		int count = 0;

		for (int i = 0; i < dest.length(); i++) {
			// Compares each one-character slice with str, so a str longer than one character never
			// matches; countChar("a.b.c", ".") returns 2.
			if (dest.subSequence(i, i + 1).equals(str)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Get time stamp in seconds, shifted by the configured offset
	 */
	public static String currentTimestamp() {
		// Milliseconds are divided by 1000 before the offset is subtracted, so the offset is
		// applied in whole seconds.
		return String
				.valueOf(new Date().getTime() / 1000 - Config.timeOffset);
	}

	public static String readStream(InputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		int i = -1;
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			// Copies 1024-byte chunks until read returns -1; the finally block closes the stream
			// even when a read fails.
			while ((i = is.read(buffer)) != -1) {
				os.write(buffer, 0, i);
			}
		} finally {
			is.close();
		}

		// Bytes are decoded with the platform default charset.
		return new String(os.toByteArray());
	}

	public static String toHexId(String id) {
		String hexId = null;
		try {
			char c = id.charAt(0);
			// first character is a hex letter: parse as hexadecimal
			if (c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f') {
				if (id.length() >= 15)
					id = id.substring(0, 14);
				hexId = Long.toHexString(2000000000000000000l
						+ Long.parseLong(id, 16));
			} else {
				if (id.length() >= 16)
					id = id.substring(0, 15);
				hexId = Long
						.toHexString(1000000000000000000l + Long.parseLong(id));
			}
		} catch (Exception e) {
			// Reached for a null or empty id and for characters the chosen radix rejects, such as
			// a hex id beginning with a digit; the decimal FeedbackConfig.defaultId is used
			// instead.
			hexId = Long.toHexString(1000000000000000000l
					+ Long.parseLong(FeedbackConfig.defaultId));
		}
		return hexId;
	}

	public static String readResponseBody(HttpResponse response) {
		String responseStr = null;
		// Returns null for a null response and also when reading fails.
		if (response != null) {
			try {
				responseStr = DeviceUtils.readStream(AndroidHttpClient
						.getUngzippedContent(response.getEntity()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseStr;
	}

	public static void setGzipEntity(Context context, String data,
			HttpPost request) {
		try {
			byte[] rawData = data.getBytes("UTF-8");

			/*
			 * set "Content-Encoding" to "gzip", if compress.
			 */
			if (rawData.length >= AndroidHttpClient
					.getMinGzipSize(context.getContentResolver())) {
				request.setHeader("Content-Encoding", "gzip");
			}
			request.setEntity(AndroidHttpClient.getCompressedEntity(rawData,
					context.getContentResolver()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True whenever any active network is reported, without checking whether it is connected.
		return manager != null && manager.getActiveNetworkInfo() != null;
	}

	/**
	 * Get WiFi BSSID
	 */
	public static String getBssid(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// A scan is requested before the connection info is read; a missing BSSID is returned as
		// an empty string.
		wifiManager.startScan();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getBSSID() != null ? wifiInfo.getBSSID() : "";
	}

	/**
	 * Get resolution of device screen
	 */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWM.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Formatted as width then height, e.g. "1080x1920".
		return width + "x" + height;
	}

	public static String getMacAddress2(Context context) {
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiMan.getConnectionInfo().getMacAddress();
	}

	/**
	 * Is current app in Foreground?
	 */
	public static boolean isAppInForeground(Context ctx) {
		ActivityManager mAm = (ActivityManager) ctx.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packName = ctx.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> procInfos = mAm.getRunningAppProcesses();
		if (procInfos != null) {
			for (RunningAppProcessInfo info : procInfos) {
				// Only a process named exactly like the package and marked IMPORTANCE_FOREGROUND
				// counts; a null process list gives false.
				if (info.processName.equals(packName)) {
					if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Get the class name of current running activity
	 */
	public static String getRunningActivityName(Context ctx) {
		String contextString = ctx.toString();
		String name = "";
		try {
			// Takes the text between the last '.' and the first '@' of the context's toString,
			// e.g. "com.example.MainActivity@1a2b" gives "MainActivity"; if '@' is missing or
			// comes before the last '.', substring throws and "" is returned.
			name = contextString.substring(contextString.lastIndexOf(".") + 1,
					contextString.indexOf("@"));
		} catch (Exception ex) {
			Logger.info("getRunningActivityName error " + ex.toString());
		}

		return name;
	}

	public static String getNetworkType(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is checked first, so a device connected on both reports "Wifi"; neither connected
		// gives "Not".
		if (wifiInfo != null
				&& wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
			return "Wifi";
		} else if (mobileInfo != null
				&& mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
			return "DataConnection";
		} else {
			return "Not";
		}
	}
}

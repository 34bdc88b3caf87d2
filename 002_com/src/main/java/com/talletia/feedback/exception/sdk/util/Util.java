/*
 * Static helpers that read device and app state through Android system services, build identifiers
 * and timestamps, and prepare HTTP bodies. No method keeps state between calls. offsetTime reads
 * GlobalInfo.criterion, and transferDid falls back to ConstantDefine.defualtIMEI.
 * setCompressedEntity and getIfCompressed form the two ends of an exchange: the first encodes an
 * outgoing UTF-8 body with optional gzip, and the second decodes a possibly gzipped reply through
 * streamToString.
 */
package com.talletia.feedback.exception.sdk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.exception.sdk.Log;
import com.talletia.feedback.exception.sdk.comm.ConstantDefine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class Util {

    public static boolean isNetworkConnectionPresent(Context context) {
        ConnectivityManager conn =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as an active NetworkInfo is reported, without looking at its state.
        // A missing ConnectivityManager counts as no network.
        return conn != null && conn.getActiveNetworkInfo() != null;
    }

    /**
     * 统计str中(不含最后一个字符)等于sub的单个字符的个数
     * @param str
     * @param sub
     * @return
     */
    public static int containSubs(String str, String sub) {
        int cnt = 0;
        // The loop stops at length minus one, so the last character is never counted, and a sub
        // longer than one character never matches. containSubs("a,b,", ",") checks "a", "," and
        // "b" and returns 1. An empty str returns 0.
        for (int i = 0; i < str.length() - 1; i++) {
            if (str.subSequence(i, i + 1).equals(sub)) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * @return 当前时间(秒)与GlobalInfo.criterion的差值
     */
    public static String offsetTime() {
        Date date = new java.util.Date();
        // Milliseconds are truncated to whole seconds before subtracting: now at 5000 s with
        // criterion 4000 gives "1000". A criterion later than now gives a negative value.
        long now_date = date.getTime() / 1000;
        long offset =  now_date - GlobalInfo.criterion;
        return String.valueOf(offset);
    }

    /**
     * @description 将设备号转换为16进制字符串，并加上固定偏移量
     * @param in_id
     * @return
     */
    public static String transferDid(String in_id) {
        long zero_year2004_4hex = 2000000000000000000L;
        long physical_id;
        String out_id = "";

        try {
        	char c = in_id.charAt(0);
            //首字符为十六进制字母时，按十六进制解析
            if ((c >= 65 && c <= 70) || (c >= 97 && c <= 102)) {
                if (in_id.length() >= 15) {
                    in_id = in_id.substring(0, 14);
                }
                physical_id = Long.parseLong(in_id, 0x10);
                physical_id += zero_year2004_4hex;
            } else { //否则按十进制解析
                if (in_id.length() >= 16) {
                    in_id = in_id.substring(0, 15);
                }
                physical_id = Long.parseLong(in_id);
                physical_id += 1000000000000000000L;
            }
            out_id = Long.toHexString(physical_id);
        } catch (Exception e) {
            physical_id = Long.parseLong(ConstantDefine.defualtIMEI)+ 1000000000000000000L;
            out_id = Long.toHexString(physical_id);
        }
        return out_id;
    }

    /**
     * @description get BSSID of the connected access point
     * @return
     */
    public static String getWifiInfo(Context context) {
        WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // A scan is requested before reading the connection info. The result is the BSSID of the
        // current access point, or "" when there is none.
        wifi_manager.startScan();
        WifiInfo wifiInfo = wifi_manager.getConnectionInfo();

        String mac_address = "";

        if (wifiInfo.getBSSID() != null) {
            mac_address = wifiInfo.getBSSID();
        }

        return mac_address;
    }

    /**
     * @result get mobile resolution
     * @return
     */
    public static String getDisplayResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windows = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windows.getDefaultDisplay();
        display.getMetrics(metrics);
        int width_pixels = metrics.widthPixels;
        int height_pixels = metrics.heightPixels;

        // Formatted as width then height in pixels, for example "720x1280".
        return String.valueOf(width_pixels) + "x" + String.valueOf(height_pixels);
    }

	/**
	 * Mac address
	 */
	public static String getWifiMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 附在Application中的检测是否运行在前台
	 * 
	 * @param context
	 * @return boolean 是否在前台运行
	 */
	public static boolean isAppOnForeground(Context context) {
		boolean isOnForeground = false;
		ActivityManager activityManager =
				(ActivityManager) context.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses =
				activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		// The process name must equal the package name exactly and its importance must be
		// IMPORTANCE_FOREGROUND.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}

	/**
	 * 检测当前正在运行的activity
	 * 
	 * @param contxt
	 * @return
	 */
	public static String getRunningActivityName(Context contxt) {

		String contxtString = contxt.toString();
		String runningActivity = "";
		try {

			// Takes the text between the last '.' and the first '@' of the context's toString, so
			// "a.b.MainActivity@1f" gives "MainActivity". With no '@', or with the last '.' after
			// it, substring throws and "" is returned.
			runningActivity =
					contxtString
							.substring(contxtString.lastIndexOf(".") + 1, contxtString.indexOf("@"));

		} catch (Exception e) {
			Log.i("getRunningActivityName error " + e.toString());
		}

		return runningActivity;
	}

	/**
	 * 获取当前网络类型: WIFI、数据连接或无连接
	 */
	public static String getCurrentNetType(Context context) {
		String netType = "";
		ConnectivityManager connectionManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the result is
		// "Wifi".
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			netType = "Wifi";
		} else if (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			netType = "DataConnection";
		} else {
			netType = "Not";
		}
		return netType;
	}

	public static String streamToString(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
		while (true) {
		int read = in.read(buffer);
		if (read == -1) {
			break;
		}
		baos.write(buffer, 0, read);
		}
		} finally {
		// The caller's stream is closed once reading ends; bytes are decoded with the
		// platform default charset.
		in.close();
		}
		return new String(baos.toByteArray());
	}

	/**
	 *
	 * @param ctx
	 * @param builder 一组char的字符串将被压缩
	 * @param httpPost
	 */
	public static void setCompressedEntity(Context ctx, String builder,
			HttpPost httpPost) {
		// An encoding or compression failure prints the stack trace and returns without setting an
		// entity on httpPost, though the gzip header may already be set by then.
		try {
			byte[] bytes = builder.getBytes("UTF-8");
			HttpEntity entity = null;
			// The gzip header is added only when the UTF-8 byte count reaches the configured
			// minimum gzip size.
			if (bytes.length >= AndroidHttpClient
					.getMinGzipSize(ctx.getContentResolver())) {
				httpPost.setHeader("Content-Encoding", "gzip");
			}
			entity = AndroidHttpClient.getCompressedEntity(bytes,
					ctx.getContentResolver());
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String getIfCompressed(HttpResponse response)
			  {
		String respString = null;
			// Returns null for a null response or when reading fails. Otherwise
			// getUngzippedContent unzips the body if needed and streamToString decodes it.
			if (response != null) {
			  InputStream in;
			try {
				in = AndroidHttpClient.getUngzippedContent(response.getEntity());
				respString = Util.streamToString(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
			return respString;
	}
}

/*
 * Static helpers shared by the statistics code: network and foreground checks, device and radio
 * details for payloads, time offsets and session ids, device-id conversion, and HTTP body
 * compression and decoding. offsetTime is the clock for stored records, in seconds from
 * GlobalInfo.criterion. Both session-id methods store such an offset under the "s" key in the
 * STATISTICS preferences. The HTTP helpers pair up: setCompressedEntity prepares a request body
 * and getIfCompressed reads a response body, gunzipping it when needed.
 */
package com.talletia.statistics.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * class description: Util<br>
 * generalization method
 * 
 *         
 */

public class Util {

	/**
	 * Test if client has connectivity
	 * 
	 * @return True if we have some sort of connectivity, otherwise false.
	 */
	public static boolean isNetworkConnectionPresent(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no ConnectivityManager the device is treated as offline; otherwise a non-null
		// active network counts, without checking its state.
		if (cm == null) {
			return false;
		}

		return cm.getActiveNetworkInfo() != null;
	}
	
	/**
	 * statistics string contain substring quantities
	 * 
	 * @param source
	 * @param sub
	 *            substring
	 * @return int
	 */
	public static int containSubs(String source, String sub) {
		// Each one-character slice is compared with sub, so only a one-character sub can match:
		// containSubs("a.b.c", ".") gives 2.
		int length = source.length();
		int result = 0;

		for (int i = 0; i < length; i++) {
			CharSequence character = source.subSequence(i, i + 1);

			if (character.equals(sub)) {
				result++;
			}
		}

		return result;
	}
	
	
	/**
	 * offset Time from the criterion to now, unit second
	 * @return
	 */
	public static String offsetTime() {
	    long current = new Date().getTime()/1000;  // UNIX timestamp naive method
	    
	    // Example: with criterion 1000 and a clock of 1090 seconds the result is "90".
	    long offsetTime = current - GlobalInfo.criterion;
	    
	    return String.valueOf(offsetTime);
	}
	
	
	/**
	 * transfer did, 
	 * int.max value = 2147483647, 
	 * long.max = 9223372036854775807
	 * hex id (starting with A-F) is cut to 14 chars, so add 2000000000000000000 
	 * decimal id (imei) is cut to 15 chars, so add 1000000000000000000
	 * @param did
	 * @return
	 */
	public static String transferDid(String did){
		// uuid is the fallback for an empty or unparsable id and for an id that parses to zero.
		String result = GlobalInfo.uuid;
		try{
			char first = did.charAt(0);
			long parsedDid = 0;
			// hex
			if( (first >= 'A' && first <= 'F') || (first >= 'a' && first <= 'f') ) {
				// hex range 14 char
				if(did.length() >= 15) did = did.substring(0, 14);
				
				// Keeping at most 14 hex digits holds the value below 16^14, so adding 2e18 cannot
				// overflow a long. For example, "abc" parses to 2748 and yields the hex of
				// 2000000000000002748.
				parsedDid = Long.parseLong(did, 16);
				parsedDid += 2000000000000000000L;
				result = Long.toHexString( parsedDid );
				
				if(parsedDid == 2000000000000000000L) result = GlobalInfo.uuid;
				
			}else{
				// dec range 15 char
				if(did.length() >= 16) did = did.substring(0, 15);
				
				// A decimal id keeps at most 15 digits, below 10^15, so adding 1e18 stays in
				// range, and "123" becomes the hex form of 1000000000000000123. An id starting
				// with another character, such as "g", lands here and throws, giving uuid.
				parsedDid = Long.parseLong(did);
				parsedDid += 1000000000000000000L;
				result = Long.toHexString( parsedDid );
				if(parsedDid == 1000000000000000000L) result = GlobalInfo.uuid;
			}
		}catch(Exception e){
			result = GlobalInfo.uuid;
		}
		
		
		return result;
	}
	
	   /**
     * get BSSID of the connected WIFI
     * @return return wifi BSSID, "-1" if none
     */
    public static String getWifiInfo(Context context) {

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        
        // A scan is requested before the connection is read; the BSSID comes from the current
        // connection, and "-1" means none is reported.
        wifiManager.startScan();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String result = "-1";

        if (wifiInfo.getBSSID() != null) {
            result = wifiInfo.getBSSID();
        }

        return result;
    }

    /**
     * get CellInfo Config
     * @return
     */
    public static String getCellInfo(Context context){

        String result = null;

        try {
            // Setting "" before any call means that unmatched network types and swallowed
            // exceptions, such as a short operator string, both return an empty string.
            result = "";

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            int phoneType = telephonyManager.getNetworkType();
            if (phoneType == TelephonyManager.NETWORK_TYPE_EDGE
                    || phoneType == TelephonyManager.NETWORK_TYPE_GPRS
                    || phoneType == TelephonyManager.NETWORK_TYPE_HSDPA) {
                // For EDGE, GPRS and HSDPA the first field takes the first three characters of the
                // network operator and the second field the next two, followed by the location's
                // LAC and CID. For example, operator "12345" gives "MCC=123;MNC=45;LAC=..;CID=..".
                GsmCellLocation telephonyManagerCellLocation = (GsmCellLocation) telephonyManager
                        .getCellLocation();
                if (telephonyManagerCellLocation != null) {
                    int mcc = telephonyManagerCellLocation.getLac();
                    String mnc = telephonyManager.getNetworkOperator()
                            .substring(0, 3);
                    String lac = telephonyManager.getNetworkOperator()
                            .substring(3, 5);
                    int cid = telephonyManagerCellLocation.getCid();
                    result = "MCC=" + mnc + ";MNC=" + lac + ";LAC=" + mcc
                            + ";CID=" + cid;
                }
            } else if (phoneType == TelephonyManager.NETWORK_TYPE_CDMA
                    || phoneType == TelephonyManager.NETWORK_TYPE_CDMA
                    || phoneType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || phoneType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || phoneType == TelephonyManager.NETWORK_TYPE_EVDO_0) {

                // CDMA types fill the fields from the operator prefix, the system id, the network
                // id and the base-station id, in that order.
                CdmaCellLocation telephonyManagerCellLocation = (CdmaCellLocation) telephonyManager
                        .getCellLocation();
                if (telephonyManagerCellLocation != null) {
                    int mcc = telephonyManagerCellLocation.getNetworkId();
                    String mnc = telephonyManager.getNetworkOperator()
                            .substring(0, 3);
                    String lac = String.valueOf(telephonyManagerCellLocation
                            .getSystemId());
                    int cid = telephonyManagerCellLocation.getBaseStationId();
                    result = "MCC=" + mnc + ";MNC=" + lac + ";LAC=" + mcc
                            + ";CID=" + cid;
                }
            }
        } catch (Exception e) {
            
        }

        return result;
    }
    
    /**
     * get display Resolution
     * @param context
     * 
     * @return  return size
     */
    public static String getDisplayResolution(Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Width and height come from the default display's metrics, giving a string such as
        // "720x1280".
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return "" + width + "x" + height;
    }
    
    /**
     * get wifiMac
     * @param context
     * @return
     */
    public static String getWifiMac(Context context){
        
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
	
    /**
     * 判断app是否处于前台
     * @param context
     * @return true - app处于前台 false - 处于后台
     */
    public static boolean isAppOnForeground(Context context) {
        boolean isForeground = false;
        
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =activityManager.getRunningAppProcesses();
        // A null process list counts as background.
        if (appProcesses == null){
        	
        	
            return isForeground;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named after this package and running at foreground importance counts;
            // the first match ends the loop.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
              
                break;
            }
        }
      
        return isForeground;
    }
    
    /**
     * get sessionID
     * 
     */
    public static int getSessionID(final Context context) {
        
    	SharedPreferences sp = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
    	  
    	int sessionId = sp.getInt("s", -1);
    	
    	// -1 marks a missing id, so the first call stores the current offset and later calls
    	// return it unchanged.
    	if(sessionId == -1){
    		int currentTime = Integer.valueOf(Util.offsetTime());
    		sp.edit().putInt("s", currentTime).commit();
    	}
    	
    	return sp.getInt("s", -1);
    }
    
    /**
     * set sessionID
     * 
     */
    public static int setSessionID(final Context context) {
        
    	SharedPreferences sp = context.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
    	  
    	// Unlike getSessionID, this always overwrites the stored id, which is how onStop starts a
    	// new session.
    	int currentTime = Integer.valueOf(Util.offsetTime());
		sp.edit().putInt("s", currentTime).commit();
    	
    	return sp.getInt("s", -1);
    }
	
    /**
     * get currently running activity name
     * 
     * @param context
     *            active context
     * @return String the name of actviity class
     */
    public static String getRunningActivityName(Context context) {
    	
    	String contextString = context.toString();
    	
    	String acn = "";
    	try{
    		// Relies on the "package.Class@hash" form: "com.example.MainActivity@41a2" gives
    		// "MainActivity", and a string without "@" throws and leaves "".
    		acn = contextString.substring(contextString.lastIndexOf(".") + 1,
    				contextString.indexOf("@"));
    	}catch(Exception e){
    		Log.i("getRunningActivityName error "+ e.toString());
    	}

        return acn;
    }
    
    /**
     * Convert an HttpResponse entity, in the form of an InputStream, to a String.
     * @param content The InputStream obtained from an HttpResponse.
     * @return The string form of the InputStream.
     */
    public static String streamToString(InputStream content) throws IOException {
        
		byte[] buffer = new byte[1024];
		int numRead = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
		// Reads in 1024-byte chunks until -1; the stream is closed even when a read fails, and the
		// bytes are decoded with the platform default charset.
		while ((numRead = content.read(buffer)) != -1) {
		    baos.write(buffer, 0, numRead);
		}
		} finally {
		content.close();
		}

		return new String(baos.toByteArray());
    }

	public static void setCompressedEntity(Context context , String content, HttpPost postReq) {
		
		try {
		    // On either exception the stack trace is printed and no entity is set.
		    byte[] data = content.getBytes("UTF-8");
		    // Content-Encoding is added only when the UTF-8 bytes reach the minimum gzip size, which
		    // getCompressedEntity also consults for the body.
		    if(data.length >= AndroidHttpClient.getMinGzipSize(context.getContentResolver())){
		    	postReq.setHeader("Content-Encoding", "gzip");
		    }
		    
		    postReq.setEntity(AndroidHttpClient.getCompressedEntity(data, context.getContentResolver()));
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}catch (IOException e) {
		    e.printStackTrace();
		}
	}

	public static String getIfCompressed(HttpResponse response) {
		String result = null;
		try{
			// A null response or a read failure returns null; getUngzippedContent handles both
			// gzipped and plain bodies.
			if(response != null){
				InputStream inputStream = AndroidHttpClient.getUngzippedContent(response.getEntity());
				result = Util.streamToString(inputStream);
			}
		}catch (IOException e) {
		    e.printStackTrace();
		}
		return result;
	}
}

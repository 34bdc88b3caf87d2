/*
 * Wraps one HttpsURLConnection POST to a fixed base address plus a path, set up as a form-encoded
 * request with 15-second connect and read timeouts. The context factory chooses keep-alive or
 * close and direct or proxy from mobile network information. It then adds a cookie carrying the
 * app version code, device id and model. Callers then write the body, connect, read the status,
 * body or headers, and disconnect. When an instance has been injected, both factories return that
 * shared instance instead of building one.
 */
package com.talletia.backup.activity.lock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnection 
{
	private static final String TAG ="HttpsConnection";

	/**
	 * Only the three-argument constructor sets this; the no-argument constructor leaves it null,
	 * and every instance method dereferences it.
	 */
	HttpsURLConnection connect = null;
	private String zteurl = "https://accounts.example";

	public HttpsConnection()
	{
	}

	public HttpsConnection(String url,  boolean bLongConnected,  
	                boolean bProxy)throws MalformedURLException, IOException
	{
		connect = createConnection(url, bProxy);   
		connect.setRequestMethod("POST");
		connect.setDoOutput(true);
		connect.setUseCaches(false);
		connect.setRequestProperty("Content-type","application/x-www-form-urlencoded;charset=UTF-8");
		connect.setConnectTimeout(15000);
		connect.setReadTimeout(15000);
		// Without long connections, the request asks the server to close the connection after
		// responding.
		if (!bLongConnected) {
		    connect.setRequestProperty("Connection", "close");
		}
	}
    /**
     * While this is non-null, both factories return it as is and skip construction and cookies;
     * injectInst(null) restores normal creation.
     */
    private static HttpsConnection mockedInst = null;
    public static HttpsConnection getConnection(String url, boolean bLongConnected, boolean bProxy)
                    throws MalformedURLException, IOException
    {
        if (mockedInst == null) {
            return new HttpsConnection(url, bLongConnected, bProxy);
        }
        return mockedInst;
    }
    
	public static HttpsConnection getConnection(String url, Context context)
    throws MalformedURLException, IOException
    {
        if (mockedInst == null) {
        	HttpsConnection connection = new HttpsConnection(url, canLongConnected(context), isWapProxy(context));
        	setFixedCookies(context,connection);
            return connection;
        }
        return mockedInst;
    }
	
	/**
	 * Returns true when there is no mobile network info. It returns false when the APN extra info
	 * is null or contains "wap" or "#777" in any letter case, and true otherwise. For example,
	 * "mywap" gives false and "internet" gives true.
	 */
	private static boolean canLongConnected(Context context)
	{
		 ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	     NetworkInfo     netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	     boolean bLongConnect;
	     if (netInfo == null)    
	     {
	    	 Log.e(TAG, ">>>>> NetworkInfo null");
	    	 bLongConnect = true;
	     }
	     else
	     {
	    	 String currentAPN = netInfo.getExtraInfo();  
	    	 if (currentAPN == null)
	    	 {
	    		 Log.e(TAG, ">>>>> connect.setRequestProperty close");
	    		 bLongConnect = false;
	    	 }
	    	 else
	    	 {
	        	 if (currentAPN.toLowerCase().contains("wap") || currentAPN.toLowerCase().contains("#777"))
	        	 {
	        		 Log.e(TAG, ">>>>> connect.setRequestProperty close");
	        		 bLongConnect = false;  
	        	 }
	        	 else
	        	 {
	        		 bLongConnect = true;
	        	 }
	    	 }
	     }
	     return bLongConnect;
	}
	
	/**
	 * Builds one cookie of the form clientver="backup_<versionCode>";imei="<device
	 * id>";model="<model>". For example, version code 12 gives clientver="backup_12". A null model
	 * becomes UnknowHandset.
	 */
	private static void setFixedCookies(Context context, HttpsConnection connect){
		if ((context == null) || (connect == null)) {
			return;
		}
		
		StringBuilder cookieEntryBuilder;
		String cookieEntryStr;
		
		cookieEntryStr = "clientver=\"" + "backup_" + getVersionCode() + "\""; 
		cookieEntryBuilder = new StringBuilder(cookieEntryStr);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei =  "imei=\""+ tm.getDeviceId() + "\"";
		cookieEntryBuilder.append(";");
		cookieEntryBuilder.append(imei);
		
		String model;
		// Each call repeats the reflective lookup, so the model is read twice here.
		if (getDeviceModel() == null) {
			model = "model=\"" + "UnknowHandset" + "\"";			
		} else {
			model = "model=\"" + getDeviceModel() + "\"";
		}
		cookieEntryBuilder.append(";");
		cookieEntryBuilder.append(model);
		
		connect.addCookie(cookieEntryBuilder.toString());	
		
	}
	
	/**
	 * Calls the static SystemProperties.get(key, default) by reflection. Any failure yields null.
	 */
	private static String getDeviceModel(){
		String deviceModel = null;
		Class<?> classForName;
		try {
			classForName = Class.forName("android.os.SystemProperties");
			Object invokeHelper = null;
			Method get = classForName.getDeclaredMethod("get", String.class, String.class);
			get.setAccessible(true);
			deviceModel = (String) get.invoke(invokeHelper, "ro.product.model", "UnkownHandset");
			Log.i(TAG,"getDeviceModel ="+deviceModel);
		} catch (Exception e) {
			Log.e(TAG, "getDeviceModel e=" + e.toString() );
			e.printStackTrace();
		}
		
		return deviceModel;
	}

	
	/**
	 * Reads the version code of the named package through the application context, not the passed
	 * one; if the package is not found, the result is "0".
	 */
	private static String getVersionCode() {
		int m_versionCode = 0;
		try {
			m_versionCode = BackupApplication.getContext().getPackageManager()
					.getPackageInfo("com.talletia.backup.mmi", 0).versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return String.valueOf(m_versionCode);
	}
	
	/**
	 * Returns true only when a default proxy host and port are set and the mobile network reports
	 * non-null APN extra info. The context-specific proxy values are only logged.
	 */
	private static boolean isWapProxy(Context context)
	{
		 boolean bWapProxy = false;
		 String proxyHost=android.net.Proxy.getDefaultHost();
		 int proxyPort=android.net.Proxy.getDefaultPort();
		 
		 Log.w(TAG, "default proxy: " + proxyHost + proxyPort);
		 Log.w(TAG, "proxy: " + Proxy.getHost(context) + Proxy.getPort(context));
		 
		 if (proxyHost != null && (proxyPort != -1) )
		 {		 		
			  ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		      NetworkInfo     netInfo;
		      netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		      
		      if (netInfo == null)    
		      {
		    	 Log.w(TAG, ">>>>> NetworkInfo null");
		      }
		      else
		      {
		    	 String currentAPN = netInfo.getExtraInfo();
		    	 Log.w(TAG, ">>>>> currentAPN:" + currentAPN);
		    	 if (currentAPN != null)
		    	 {
		    		bWapProxy = true;	    		 
		    	 }
		      }			 
		 }
		 
		 return bWapProxy;
	}
	
    public static void injectInst(HttpsConnection mockedInst)
    {
        HttpsConnection.mockedInst = mockedInst;
    }
	
	/**
	 * Getting the output stream opens the connection implicitly, so this must run before the
	 * response is read. Closing the writer also closes the request stream.
	 */
	public void setConnectParam(String params) throws IOException
	{
		 Log.i(TAG, "setConnectParam");
		 PrintWriter out = new PrintWriter(connect.getOutputStream());                                                                                  
		 out.print(params);                                                                                                                              
		 out.flush();
		 out.close();
	}

	/**
	 * Reads the whole response body one byte at a time; an IOException yields null.
	 */
	public byte[] getOutputData()
	{
		InputStream is = null;

		ByteArrayOutputStream bytestream = null;

		byte[] dataArray = null;
		try {

			is = connect.getInputStream();
			bytestream = new ByteArrayOutputStream();

			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);

			}

			dataArray = bytestream.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (is != null) {

				try {
					is.close();
				} catch (IOException e) {

				}

			}
			if (bytestream != null) {

				try {
					bytestream.close();
				} catch (IOException e) {

				}

			}

		}
		return dataArray;
	}
	
	/**
	 * The cast to HttpsURLConnection depends on the base address being https. With bProxy set, the
	 * connection goes through an HTTP proxy at the default host and port.
	 */
	private HttpsURLConnection createConnection(String path, boolean bProxy)
	                throws MalformedURLException, IOException
	{
	    URL url = new URL(zteurl + path);
		HttpsURLConnection con;
		Log.e(TAG, ">>>>> bProxy:" + bProxy);
	    if (bProxy)
		{
	    	java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP , new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
	    	con = (HttpsURLConnection) url.openConnection(proxy);
	    	Log.e(TAG, ">>>>> openConnection(proxy) ok");
		}
		else	  
		{
			con = (HttpsURLConnection) url.openConnection();		
		}
	    return con;
	}  
	
	/**
	 * Appends to any existing Cookie request property with "; ", e.g. "a=1" plus "b=2" gives "a=1;
	 * b=2". HttpURLConnection rejects request property changes after connecting, so this must run
	 * before connect.
	 */
	public void addCookie(String cookieEntry) {

         String existCookieStr = connect.getRequestProperty("Cookie");
         StringBuilder strBlt;
         if (existCookieStr == null) {
             strBlt = new StringBuilder();
         } else {
             strBlt = new StringBuilder(existCookieStr);
    		 strBlt.append("; ");
         }

         strBlt.append(cookieEntry);
         System.out.println("cookie:" + strBlt.toString());
         connect.setRequestProperty("Cookie", strBlt.toString());
    }

    /**
     * Decodes the full response body as UTF-8; any exception yields null.
     */
    public String getConnectStream()
    {
    	String result = null;
    	InputStream is = null;

    	try {
    		is = connect.getInputStream();
    		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
    		int ch;
    		while ((ch = is.read()) != -1)
    		{
    			bytestream.write(ch);
    		}

    		is.close();
    		result = new String(bytestream.toByteArray(), "UTF-8");

    	} catch (Exception e) {
    		Log.e(TAG, " getConnectStream e=" + e.toString());
    	} finally {
    		if (is != null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    			}
    		}
    	}

    	return result;
    }
    
    /**
     * Returns the value of the first Set-Cookie header whose content starts with token=, with
     * surrounding quotes removed, or null if there is none or if any exception occurs.
     */
    public String getConnectCookies()
    {
    	String cookie = null;
    	String value = null;

    	try {
    		// Index 0 holds the status line, whose key is null and would stop the loop at once.
    		// Header fields are scanned until the first null key.
    		for (int i = 1; ; i++) {
    			String key = connect.getHeaderFieldKey(i);
    			if (key == null)
    			{
    				break; 
    			}

    			if (key.equalsIgnoreCase("Set-Cookie"))
    			{
    				cookie = connect.getHeaderField(i);
    				if ( (cookie != null) && (cookie.startsWith("token="))) {

    					// Example: token="abc"; Path=/ becomes "abc" after the quotes are
    					// stripped. A token cookie without ";" is read to the end of the
    					// header value.
    					value = cookie.substring(6, cookie.indexOf(";") == -1 ? cookie.length() : cookie.indexOf(";"));

    					break;
    				}

    			}
    		}

    		if (value != null) {

    			// Quotes are removed only when they appear at both ends.
    			if (value.startsWith("\"") && value.endsWith("\"")){
    				value = value.substring(1,value.length() -1);
    			}
    		}

    	} catch (Exception e) {
    	}          

    	return value;
    }
    
    /**
     * These members simply forward to the wrapped connection.
     */
    public void connect() throws IOException
    {
    	connect.connect();
    }

    public int getResponseCode() throws IOException
    {
    	return connect.getResponseCode();
    }
    
    public void disconnect()
    {
    	connect.disconnect();
    }
    
    public InputStream getInputStream() throws IOException
    {
    	return connect.getInputStream();
    }
    
    public String getHeaderField(String string)
    {
    	return connect.getHeaderField(string);
    }
    
    public String getHeaderFieldKey(int i)
    {
    	return connect.getHeaderFieldKey(i);
    }
    
    public String getHeaderField(int i)
    {
    	return connect.getHeaderField(i);
    }
}

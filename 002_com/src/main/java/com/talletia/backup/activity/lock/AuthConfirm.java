/*
 * Posts a password plus a phone number and/or email as a form body to the add-account path and
 * returns the HTTP status, or a local error code. initHttpsClient installs a process-wide TLS
 * socket factory first; loginByUserInfo then drives HttpsConnection to write the body, connect and
 * read the status, and always releases the connection in finally.
 */
package com.talletia.backup.activity.lock;

import android.content.Context;

import com.talletia.backup.common.Logging;

import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AuthConfirm 
{
	private static final String USER_ADD_ACCOUNT_URL ="/authorise/useraddaccount";

	private HttpsConnection connect = null;
	private Context context = null;
	public AuthConfirm(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Null key and trust managers make the SSLContext use the platform defaults; a failure is only
	 * logged.
	 */
	public void initHttpsClient() 
    {
		try
		{
	        // Default trust managers and hostname checks of the platform are kept
	        SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, null,
	                        new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc
	                        .getSocketFactory());
		} catch (Exception e) 
        {
			Logging.e("initHttpsClient e=" + e.toString());
        }
    }
	

    /**
     * AUTH_SUCCESS equals HTTP 200, so a server status compares directly; any other server status,
     * such as 401, is returned unchanged.
     */
    public static final int AUTH_PARAMETER_ERROR = 1;  
    public static final int AUTH_SUCCESS = 200;  
    public static final int AUTH_FAIL = 2;  
    
	public int  loginByUserInfo(String email, String phone,String pwd)
	{
		  String param ;
		  int status ;
		  if(pwd == null || (phone == null && email == null))
		  {
			   status = AUTH_PARAMETER_ERROR;
			   return status;
		  }
		  
		  // The single-argument encode uses the platform charset, e.g. "a b&c" becomes "a+b%26c".
		  param = "pwd=" + URLEncoder.encode(pwd);
		  if (phone != null)
		  {
			   param = param + "&phone=" + URLEncoder.encode(phone);
		  }
		  if (email != null)
		  {
			   param = param + "&email=" + URLEncoder.encode(email);
		  }
		  try
		  {

			   connect = HttpsConnection.getConnection(USER_ADD_ACCOUNT_URL, context);
			   connect.setConnectParam(param);
			   connect.connect();
			   status = connect.getResponseCode();
			   Logging.i( "loginByUserInfo status=" + status);
		  }catch (Exception e)
		  {
			   status = AUTH_FAIL;
		  }
		  finally
		  {
			   disconnect();
		  }

		  return status;
	}
	
	private void disconnect()
	{
		 if(connect != null)
		 {
			  connect.disconnect();
			  // Clearing the field makes a repeated call harmless.
			  connect = null;
		 }
	}
	 
}

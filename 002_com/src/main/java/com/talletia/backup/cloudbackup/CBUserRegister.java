/*
 * Wraps the account operations of the cloud backup client: registering a user, recovering or
 * changing a password through a bound remote service, and logging in over HTTP. All state is
 * static and shared. An application context must be set first. The remote calls in userRegister,
 * userFindPwd and userChangePwd run only after the serviceConnection callback has stored the
 * service and marked it connected. userAuth does not use the service; it sends an HTTP request and
 * parses an XML reply into the given user.
 */
package com.talletia.backup.cloudbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.backup.cloudbackup.userinfo.CBUser;
import com.talletia.backup.cloudbackup.userinfo.UserInfoHelper;
import com.talletia.backup.cloudbackup.utils.http.HttpResult;
import com.talletia.backup.common.Logging;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.IOException;
import java.io.InputStream;

import org.zx.AuthComp.IMyService;

public class CBUserRegister
{
	public final static String TAG = "CloudBackupUserRegister";
	
	public final static int REGISTER_RESULT_SUCCESS = 0;

	public final static int REGISTER_RESULT_FAIL = 1;

	public final static int REGISTER_RESULT_CONNECTION_ERROR = 2;

	public final static int REGISTER_RESULT_PARAMETER_ERROR = 3;
	
	public final static int REGISTER_RESULT_USER_ALREADY_EXIST = 10;
	
	public final static int REGISTER_RESULT_EMAIL_ALREADY_EXIST = 11;
	
	public final static int LOGIN_SUCCESS = 200;
	
	public final static int CHANGE_PWD_OLD_PWD_ERROR = 21;
	
	/**
     * 登陆认证失败  code
     */
    public final static int LOGIN_FAILED = 500;
    /**
     * 密码错误
     */
    public final static int LOGIN_PWD_NAME_ERR = 401;
    /**
     * 连接异常等错误
     */
    public final static int LOGIN_CONNECTION_ERROR = -1;
    
    
    
	private static boolean mIsServiceConnected = false;
	
    private static boolean mIsServiceBinded = false;
	
	private static IMyService myService = null;
	
	private static Context mAppContext = null;
	 
	/**
	 * Only the first non-null context is kept; later calls are ignored, so the unbind call and
	 * userAuth use that first context.
	 */
	public static void setAppContext2Register(Context appContext)
	{
		if(mAppContext == null)
		{
			mAppContext = appContext;
		}
	}
	
	public static boolean isRegisterServiceConnected()
	{
		return mIsServiceConnected;
	}

	/**
	 * Only records the bound state and logs the context; mIsServiceConnected still turns true only
	 * in onServiceConnected.
	 */
	public static void bindRegisterService()
	{
        if(!mIsServiceBinded)
        {
            System.out.println("bindRegisterService context="+mAppContext);
            mIsServiceBinded = true;
        }
	}
	
    /**
     * An IllegalArgumentException from unbinding is logged and swallowed, and both flags are
     * cleared either way so a later bind can start over.
     */
    public static void unBingRegisterService()
    {
        if(mIsServiceBinded)
        {
            try
            {
                mAppContext.unbindService(serviceConnection);
            }
            catch (IllegalArgumentException e)
            {
                Log.v(TAG, "Error: " + e.getMessage());
            }
            mIsServiceBinded = false;
            mIsServiceConnected = false;
        }
    }
	
	
	public static long userRegister(CBUser user)
	{
		Log.v(TAG, "Enter userRegister");
		// The default of 1 equals REGISTER_RESULT_FAIL, so a missing connection or any exception
		// from the remote call reports a plain failure.
		long errCode = 1;
		if(mIsServiceConnected == false)
		{
			System.out.println("Service is not connected");
		}
		else
		{
			try
			{
				errCode = myService.registerUserInfo(user.getEmail(), 
						user.getPhone(),
						user.getPassword(),
						null,
						null,
						0);
			}
			catch (Exception e)
			{
				Log.v(TAG, "Error: " + e.getMessage());
			}
			System.out.println("userRegister() errCode=" + errCode);
		}
		
		return errCode;
	}
	
	public static long userFindPwd(CBUser user)
	{
		Log.v(TAG, "Enter userFindPwd");
		long errCode = 1;
		if(mIsServiceConnected == false)
		{
			System.out.println("Service is not connected");
		}
		else
		{
			try
			{
				// Email takes priority: the phone number is used only when the email is empty.
				if(user.isEmailEmpty() == false)
				{
					errCode = myService.getUserPwdByEmail(user.getEmail());
				}
				else
				{
					errCode = myService.getUserPwdByMobile(user.getPhone());
				}
			}
			catch (Exception e)
			{
				Log.v(TAG, "Error: " + e.getMessage());
			}
			System.out.println("userFindPwd() errCode=" + errCode);
		}
		
		return errCode;
	}
	
	public static long userChangePwd(CBUser user, String newPassword)
	{
		Log.v(TAG, "Enter userChangePwd");
		long errCode = 1;
		if(mIsServiceConnected == false)
		{
			System.out.println("Service is not connected");
		}
		else
		{
			try
			{
				// A UID that is not an integer throws NumberFormatException, which the catch below
				// turns into the default failure code 1.
				errCode = myService.modifyUserPwd(Integer.parseInt(user.getUID()), 
						user.getPassword(), 
						newPassword);
			}
			catch (Exception e)
			{
				Log.v(TAG, "Error: " + e.getMessage());
			}
			System.out.println("userChangePwd() errCode=" + errCode);
		}
		
		return errCode;
	}	
    public static int userAuth(CBUser user,String preStr)
    {
        // Maps the HTTP status to a result: 200 goes on to parsing, 401 keeps LOGIN_PWD_NAME_ERR,
        // and any other status becomes LOGIN_CONNECTION_ERROR (-1).
        int code = LOGIN_PWD_NAME_ERR;
        CBTransModule transModule = new CBTransModule(mAppContext);
        HttpResult result = transModule.sendAuthRequest(user, preStr);
        if(LOGIN_SUCCESS == result.getStatusCode())
        {
            //to access data
            code = pareserServerResponse(user,result.getContent());
        }
        else if(LOGIN_PWD_NAME_ERR == result.getStatusCode())
        {
            Logging.d("auth failed, pwd error.");
            //do nothing
        }
        else
        {
            Logging.d("auth failed, server error.");
            code = LOGIN_CONNECTION_ERROR;
        }
        
        return code;
   
    }
    
    /**
     * Fills the user from the XML stream and always closes the stream, even when parsing fails. A
     * parse that fails still yields LOGIN_PWD_NAME_ERR, not a connection error.
     */
    private static int pareserServerResponse(CBUser user, InputStream is)
    {
        int code = LOGIN_PWD_NAME_ERR;
        boolean isParser =UserInfoHelper.getInstance().initUserFromXml(user, is);
        
        //Close stream
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        code = isParser ? LOGIN_SUCCESS : LOGIN_PWD_NAME_ERR;
        return code;
    }
	private static ServiceConnection serviceConnection = new ServiceConnection()
	{
		// Clears the service and both flags, so later remote calls return failure until a new
		// connection arrives.
		public void onServiceDisconnected(ComponentName name)
		{
			mIsServiceConnected = false;
			myService = null;
			mIsServiceBinded = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			System.out.println("onServiceConnected");
			myService = IMyService.Stub.asInterface(service);
			mIsServiceConnected = true;
			try
			{
				// The auth server address is pushed right after connecting; a RemoteException here
				// is only logged and the connection stays marked as usable.
				myService.setServerAddr(ApplicationConfig.getInstance().getAuthoriseServerAddr());
			}
			catch (RemoteException e)
			{
			    Logging.e(e.getMessage());
				e.printStackTrace();
			}
		}
	};
}

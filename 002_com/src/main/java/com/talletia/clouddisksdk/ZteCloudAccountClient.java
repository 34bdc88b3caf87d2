/*
 * Keeps one shared client that binds to the remote account service in package "org.zx.AuthComp"
 * when it is built, and publishes the bound interface in the static zteCloudAccountService. The
 * service connection sets that field once the bind completes and clears it on disconnect.
 * refreshToken calls the server in the caller's thread, and only on success starts a task that
 * pushes the new Baidu data back. destory unbinds and drops the instance, so the next getInstance
 * builds a new client and binds again.
 */
package com.talletia.clouddisksdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talletia.clouddisksdk.data.RefreshTokenResponseInfo;
import com.talletia.clouddisksdk.service.ZteAccountFromAidl;
import com.talletia.clouddisksdk.service.ZteAccountFromServer;
import com.talletia.clouddisksdk.task.CreateBaiduAccountInfoToServe;

import org.zx.AuthComp.IMyService;

public final class ZteCloudAccountClient {

	/**
	 * Holds the application context rather than the caller's Activity, so this static field does
	 * not keep an Activity alive; initService and destory both depend on it.
	 */
	public static Context applicationContext;
	
	private static ZteCloudAccountClient instance;

	private static ServiceConnection serviceConnection;
	
	/**
	 * Stays null until onServiceConnected runs some time after bindService returns, and goes back
	 * to null on disconnect, so readers must check for null.
	 */
	public static IMyService zteCloudAccountService;
	
	private ZteCloudAccountClient(Context ctx){
		applicationContext = ctx.getApplicationContext();
		initService();
	}
	
	public static ZteCloudAccountClient getInstance(Context ctx){
		if(instance == null){
			// Only the first caller's context is used; later ctx arguments are ignored until
			// destory clears the instance.
			instance = new ZteCloudAccountClient(ctx);
		}
		return instance;
	}

	private static void initService() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				zteCloudAccountService = null;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				zteCloudAccountService = IMyService.Stub.asInterface(service);
			}
		};
		// Needs applicationContext to be set first, which is why the constructor assigns it before
		// calling initService.
		applicationContext.bindService(new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public RefreshTokenResponseInfo refreshToken(String zteToken, String refreshToken){
		RefreshTokenResponseInfo responseInfo = new ZteAccountFromServer().refreshToken(refreshToken);
		// Any nonzero errorCode skips the server update and the response is returned unchanged.
		if(responseInfo.errorCode == 0){
			new CreateBaiduAccountInfoToServe(zteToken, ZteAccountFromServer.Type.update, responseInfo.baiduAccountInfo).execute();
		}
		return responseInfo;
	}

	public void startZteAccountManager(Activity activity) throws Exception{
        new ZteAccountFromAidl().startAccountManagerActivityInService(activity);
	}

	public void destory(){
		applicationContext.unbindService(serviceConnection);
		instance = null;
	}

}

/*
 * Holds the app-wide binding to an external authentication service and reads the login token from
 * it. All state is static. getInstance() creates the singleton lazily and, on every call, tries to
 * bind if no connection is recorded. The ServiceConnection callbacks set and clear myService and
 * the bound flag, and getToken() asks myService, yielding null when it is unavailable.
 */
package com.talletia.backup.cloudbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.talletia.backup.common.BackupApplication;

import org.zx.AuthComp.IMyService;

public class CBZteAccountStatus {
	private static CBZteAccountStatus instance = null;
	private static boolean mIsServiceBinded = false;
	private static IMyService myService = null;
	/**
	 * Taken from BackupApplication at class load, so binding always uses the application context.
	 */
	private static Context mAppContext = BackupApplication.getContext();

	private CBZteAccountStatus() {
		super();
	}

	public static CBZteAccountStatus getInstance() {
		if (instance == null) {
			instance = new CBZteAccountStatus();
		}
		bindRegisterService();
		return instance;
	}

	/**
	 * Binds only when the service package is installed and no connection is recorded. The wait
	 * loop stops after 10000 iterations or once onServiceConnected sets the flag, and the method
	 * returns either way.
	 */
	private static void bindRegisterService() {
		int time = 10000;
		if (!mIsServiceBinded) {
			PackageInfo info;
			try {
				info = mAppContext.getPackageManager().getPackageInfo("org.zx.AuthComp", 0);
			} catch (PackageManager.NameNotFoundException e) {
				info = null;
				e.printStackTrace();
			}
			if (info != null) {
				mAppContext.bindService(new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"), serviceConnection, Context.BIND_AUTO_CREATE);
				System.out.println("bindRegisterService context=" + mAppContext);

				// spin briefly while waiting for the service connection
				while (mIsServiceBinded != true && time > 0) {
					time--;
				}
			}
		}

	}

	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myService = null;
			// Clearing the flag lets the next getInstance() call bind again.
			mIsServiceBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println("onServiceConnected");
			myService = IMyService.Stub.asInterface(service);
			mIsServiceBinded = true;
		}
	};

	/**
	 * If the service has not connected, myService is null. The resulting exception is caught and
	 * null is returned, which CBTransModule turns into IllegalArgumentException.
	 */
	public String getToken() {
		String token = null;

		try {
			token = myService.getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	public IMyService getService() {
		return myService;
	}
}

package org.zx.AuthComp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that answers the action org.zx.AuthComp.IMyService: it hands binding apps the
 * AuthServiceImpl that works on this app's signed-in account.
 */
public class MyService extends Service {
	Context context = null;
	private AuthServiceImpl binder = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		binder = new AuthServiceImpl(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

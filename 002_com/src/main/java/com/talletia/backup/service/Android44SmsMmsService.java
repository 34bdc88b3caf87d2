/*
 * A Service with no work of its own; only binding is defined.
 */
package com.talletia.backup.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * android4.4
 *
 */
public class Android44SmsMmsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, since no IBinder interface is offered.
		return null;
	}

}

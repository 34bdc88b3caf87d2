/*
 * A broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Android44WapPushReceiver  extends BroadcastReceiver {

	/**
	 * Neither argument is read, so each delivery returns without side effects.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//no need to do anything

		
	}
}

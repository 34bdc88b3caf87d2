/*
 * A broadcast receiver that ignores every intent delivered to it.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * broadcast 
 *
 */
public class Android44SmsReceiver extends BroadcastReceiver {

	/**
	 * Returns at once without reading the context or the intent, so no broadcast leads to any
	 * action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//do nothing

	}

}

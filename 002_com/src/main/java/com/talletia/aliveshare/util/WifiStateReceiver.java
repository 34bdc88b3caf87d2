/*
 * Forwards hotspot state change broadcasts to the WifiApAdmin given at construction; any other
 * action is ignored.
 */
package com.talletia.aliveshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the hotspot state changes on to WifiApAdmin.
 */
class WifiStateReceiver extends BroadcastReceiver {
	final WifiApAdmin admin;

	WifiStateReceiver(WifiApAdmin admin) {
		this.admin = admin;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
			LogUtil.logInfo("ASWifiAPAdmin", " intent is android.net.wifi.WIFI_AP_STATE_CHANGED");
			// When the intent has no "wifi_state" extra, 4 is passed on in its place.
			admin.updateWifiApStatus(intent.getIntExtra("wifi_state", 4));
		}
	}
}

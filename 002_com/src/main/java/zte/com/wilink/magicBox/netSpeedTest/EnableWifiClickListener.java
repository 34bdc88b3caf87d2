/*
 * Dialog button handler that turns Wi-Fi on through the system WifiManager and then cancels the
 * dialog.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

class EnableWifiClickListener implements View.OnClickListener {
	private final AlertDialog dialog;
	final NetSpeedTestActivity activity;

	EnableWifiClickListener(NetSpeedTestActivity activty, AlertDialog dialog) {
		this.activity = activty;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		WifiManager mWifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is enabled before the cancel, so the request is made even if cancelling throws.
		// That throwable is printed and swallowed.
		mWifiManager.setWifiEnabled(true);
		try {
			dialog.cancel();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

/*
 * Click handler that finishes the given activity, doing the same as the back-button listener.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final NetSpeedTestActivity activity;

	CloseClickListener(NetSpeedTestActivity activty) {
		this.activity = activty;
	}

	public void onClick(View v) {
		activity.finish();
	}

}

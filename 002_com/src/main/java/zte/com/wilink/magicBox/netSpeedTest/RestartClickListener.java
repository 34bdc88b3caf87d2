/*
 * Click handler that reruns the speed test by calling the activity's startTest.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.view.View;

class RestartClickListener implements View.OnClickListener {
	final NetSpeedTestActivity activity;

	RestartClickListener(NetSpeedTestActivity activty) {
		this.activity = activty;
	}

	public void onClick(View v) {
		activity.startTest();
	}
}

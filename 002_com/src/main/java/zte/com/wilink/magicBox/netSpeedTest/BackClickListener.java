/*
 * Click handler that closes the speed-test screen by finishing the activity it was built with.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final NetSpeedTestActivity activity;

	BackClickListener(NetSpeedTestActivity activty) {
		this.activity = activty;
	}

	public void onClick(View v) {
		activity.finish();
	}

}

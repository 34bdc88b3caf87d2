/*
 * Click handler that cancels the dialog it was given. Any throwable from cancel is printed and
 * swallowed, so a failing cancel does not propagate out of the click.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	private final AlertDialog dialog;
	final NetSpeedTestActivity activity;

	DismissDialogClickListener(NetSpeedTestActivity activty, AlertDialog dialog) {
		this.activity = activty;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		try {
			dialog.cancel();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

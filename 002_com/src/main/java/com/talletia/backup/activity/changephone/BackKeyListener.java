/*
 * Dialog key hook for the restore screen that sends the user to the launcher when Back is pressed.
 */
package com.talletia.backup.activity.changephone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final ChangePhoneRestoreActivity activity;

	BackKeyListener(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.launchLauncher();
			// Returning true consumes Back, so the dialog's default Back handling is skipped;
			// other keys return false and keep their normal handling.
			result = true;
		}
		return result;
	}
}

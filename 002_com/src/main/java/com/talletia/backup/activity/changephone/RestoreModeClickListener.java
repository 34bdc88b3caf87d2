/*
 * Click handler driven by the restore activity's state: 0 shows loading, 1 builds the item list, 2
 * returns to the launcher, and any other value does nothing.
 */
package com.talletia.backup.activity.changephone;

import android.view.View;

class RestoreModeClickListener implements View.OnClickListener {
	final ChangePhoneRestoreActivity activity;

	RestoreModeClickListener(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(View arg0) {
		switch (this.activity.state) {
		case 0:
			this.activity.showLoadingState();
			break;
		case 1:
			this.activity.initList();
			break;
		case 2:
			this.activity.goToLauncher();
		default:
			break;
		}
	}
}

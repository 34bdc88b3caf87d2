/*
 * Routes clicks by position alone: row 0 opens the data detail backup screen and row 1 the local
 * app backup. Other rows are ignored, so the mapping depends on the list's order.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.AdapterView;

class LauncherListClickListener implements AdapterView.OnItemClickListener {
	final LauncherActivity activity;
	LauncherListClickListener(LauncherActivity launcherActivity) {
        activity = launcherActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (position){
			case 0:
				activity.openActivity(DataDetailBackupActivity.class);
				break;
			case 1:
				activity. openLocalAppBackup();
				break;
		}
	}
}

/*
 * On confirm, starts the new-version download check only when the version info has an update, and
 * closes the activity in either case.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final UpdateVersionInfoActivity activity;
	ConfirmClickListener(UpdateVersionInfoActivity updateVersionInfoActivity){
		activity = updateVersionInfoActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.mVersionInfo.hasUpdate()){
			activity.checkDownNewVersion();
		}
		
		activity.finish();
	}	
}

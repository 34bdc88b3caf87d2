/*
 * Click handler that ends the update screen it was given by finishing that activity, so nothing is
 * downloaded.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

/**
 * Closes the screen without downloading.
 */
class UpdateCancelClickListener implements View.OnClickListener{
	final UpdateVersionInfoActivity activity;
	UpdateCancelClickListener(UpdateVersionInfoActivity updateVersionInfoActivity){
		activity = updateVersionInfoActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}

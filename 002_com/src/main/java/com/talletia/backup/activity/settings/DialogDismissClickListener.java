/*
 * Closes the DialogHelper it was built with when the view it is attached to is clicked.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class DialogDismissClickListener implements View.OnClickListener {

	final AboutActivity activity;
	/**
	 * Fixed at construction, so each dialog needs its own listener.
	 */
	final DialogHelper dialog;
	
	DialogDismissClickListener(AboutActivity activity, DialogHelper dialog){
		this.activity = activity;
		this.dialog  = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}

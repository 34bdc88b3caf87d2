/*
 * Makes a click on the attached view act like the back key on the progress screen by calling its
 * onBackPressed.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final MediaProgressActivity activity;

	BackClickListener(MediaProgressActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.onBackPressed();
	}
}

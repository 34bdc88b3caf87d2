/*
 * Makes a click on the attached view call the progress screen's goHome method.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class HomeClickListener implements View.OnClickListener {

	final MediaProgressActivity activity;

	HomeClickListener(MediaProgressActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.goHome();
	}
}

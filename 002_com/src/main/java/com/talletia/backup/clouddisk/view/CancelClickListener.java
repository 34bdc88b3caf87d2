/*
 * Makes a click on the attached view call the video screen's goBack method.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final MediaVideoActivity activity;

	CancelClickListener(MediaVideoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.goBack();
	}
}

/*
 * Makes a click call select(0) on the video screen's loader; unlike the other list actions, it
 * does not notify the adapter here.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class SelectClickListener implements View.OnClickListener {
	final MediaVideoActivity activity;

	SelectClickListener(MediaVideoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.loader.select(0);
	}
}

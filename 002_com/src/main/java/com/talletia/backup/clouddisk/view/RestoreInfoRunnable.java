/*
 * Sets the operate-type screen's restore_info text view to a given string, packaged as a Runnable
 * so the update can be posted to the UI thread.
 */
package com.talletia.backup.clouddisk.view;

import android.widget.TextView;

import com.talletia.backup.mmi.R;

class RestoreInfoRunnable implements Runnable {
	final MediaOperateTypeActivity activity;

	final String text;

	RestoreInfoRunnable(MediaOperateTypeActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	public void run() {
		TextView info = (TextView) this.activity
				.findViewById(R.id.restore_info);
		info.setText(this.text);
	}
}

/*
 * Asks the video screen's loader to clear its selection, then notifies the adapter so the grid
 * redraws with the new state.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
	final MediaVideoActivity activity;

	ClearSelectionClickListener(MediaVideoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.loader.clearSelection();

		this.activity.adapter.notifyDataSetChanged();
	}
}

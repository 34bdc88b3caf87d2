/*
 * Toggles the tapped grid position in the video screen's loader, then notifies the adapter so the
 * grid redraws with the changed selection.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;
import android.widget.AdapterView;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
	final MediaVideoActivity activity;

	VideoItemClickListener(MediaVideoActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		this.activity.loader.toggleItem(position);

		this.activity.adapter.notifyDataSetChanged();
	}
}

/*
 * Item tap handler for the bucket image list that toggles the tapped position's selection in the
 * loader, then notifies the adapter to redraw.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;
import android.widget.AdapterView;

class MediaBucketItemClickListener implements AdapterView.OnItemClickListener {
	final MediaBucketImagesActivity activity;
	
	MediaBucketItemClickListener(MediaBucketImagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int pos, long id) {
		activity.loader.toggleItem(pos);
		activity.adapter.notifyDataSetChanged();
	}
}

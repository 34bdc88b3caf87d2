/*
 * Click handler that flips the loader's select-all state for the bucket images, then notifies the
 * adapter so the rows redraw with it.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class MediaBucketClearListener implements View.OnClickListener {
	final MediaBucketImagesActivity activity;
	
	MediaBucketClearListener(MediaBucketImagesActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
        activity.loader.toggleSelectAll();
        activity.adapter.notifyDataSetChanged();
    }
}

/*
 * Click handler that confirms the image selection by passing the activity's current optType
 * unchanged to the loader's confirmSelection.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class MediaBucketBtnListener implements View.OnClickListener {
	final MediaBucketImagesActivity activity;
	
	MediaBucketBtnListener(MediaBucketImagesActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
        activity.loader.confirmSelection(activity.optType);
    }
}

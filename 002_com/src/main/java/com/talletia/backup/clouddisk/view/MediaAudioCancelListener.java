/*
 * Click handler that passes a fixed 0 to the loader's confirmSelection; the loader alone decides
 * what that value means.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class MediaAudioCancelListener implements View.OnClickListener {
	final MediaAudioActivity activity;
	
	MediaAudioCancelListener(MediaAudioActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(View v) {
		activity.loader.confirmSelection(0);
    }
}

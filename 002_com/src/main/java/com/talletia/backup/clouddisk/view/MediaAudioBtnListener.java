/*
 * Click handler that flips the loader's select-all state for the audio list, then notifies the
 * adapter so the rows redraw with it.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;

class MediaAudioBtnListener implements View.OnClickListener {
    final MediaAudioActivity activity;

    MediaAudioBtnListener(MediaAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loader.toggleSelectAll();
        activity.adapter.notifyDataSetChanged();
    }
}

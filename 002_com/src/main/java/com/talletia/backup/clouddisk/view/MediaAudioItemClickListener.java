/*
 * Row tap handler that toggles the selection of the tapped audio item in the loader, using the
 * list position as its index.
 */
package com.talletia.backup.clouddisk.view;

import android.view.View;
import android.widget.AdapterView;

class MediaAudioItemClickListener implements AdapterView.OnItemClickListener {
    final MediaAudioActivity activity;

    MediaAudioItemClickListener(MediaAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int pos, long id) {
        activity.loader.toggleItem(pos);
        // The redraw comes after the toggle so the row shows its new state.
        activity.adapter.notifyDataSetChanged();
    }
}

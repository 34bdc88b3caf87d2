/*
 * Background job that loads the audio data, stores the built list items on the activity, then
 * hands off to the UI thread to show them.
 */
package com.talletia.backup.clouddisk.view;

import com.talletia.backup.common.Logger;

class MediaAudioLoadRunnable implements Runnable {

    final MediaAudioActivity activity;

    MediaAudioLoadRunnable(MediaAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.debug("load image Runnable begin");
        activity.loader.loadAudio();
        activity.items = activity.loader.buildAudioItems();
        Logger.debug("load image Runnable end");
        // View work has to run on the UI thread, so it is posted only after the items are set.
        activity.runOnUiThread(new MediaAudioLoadUiRunnable(this));
    }

}

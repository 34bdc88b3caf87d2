/*
 * Runnable holding one progress value fixed at construction; run sets it on the given
 * CircleProgressBar and does not read the activity reference.
 */
package com.talletia.backup.activity;

import com.talletia.backup.view.CircleProgressBar;

class ProgressBarUpdater implements Runnable {

    final AlbumMoveActivity activity;
    final CircleProgressBar bar;
    final int progress;

    ProgressBarUpdater(AlbumMoveActivity albumMoveActivity, CircleProgressBar bar,int progress){
        activity = albumMoveActivity;
        this.bar = bar;
        this.progress = progress;
    }
    public void run() {
        bar.setProgress(progress);
    }
}

package com.talletia.backup.activity;

import com.talletia.backup.view.CircleProgressBar;

/**
 * Runnable that sets the bar to the progress value captured when it was built.
 */
class ProgressBarUpdater implements Runnable {

    final AlbumMoveActivity activity;
    final CircleProgressBar bar;
    final int progress;

    ProgressBarUpdater(AlbumMoveActivity albumMoveActivity, CircleProgressBar cpb,int per){
        activity = albumMoveActivity;
        bar = cpb;
        progress = per;
    }
    public void run() {
        bar.setProgress(progress);
    }
}

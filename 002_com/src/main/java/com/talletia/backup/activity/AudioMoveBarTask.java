/*
 * Holds a bar and a progress value taken at construction, and applies that value to the bar when
 * run.
 */
package com.talletia.backup.activity;

import com.talletia.backup.view.CircleProgressBar;

class AudioMoveBarTask implements Runnable {
    final AudioMoveActivity activity;
    final CircleProgressBar bar;
    /**
     * Fixed when the task is built, not read again at run time.
     */
    final int progress;

    AudioMoveBarTask(final AudioMoveActivity activity, final CircleProgressBar bar, final int progress) {
        this.activity = activity;
        this.bar = bar;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.bar.setProgress(this.progress);
    }
}

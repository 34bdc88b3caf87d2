/*
 * Resets the restore progress bar to an empty, stopped state in a fixed color and labels it as a
 * background restore; it touches views directly, so it must run on the UI thread.
 */
package com.talletia.backup.activity;

import android.graphics.Color;

import com.talletia.backup.mmi.R;

class BackgroundRestoreUiTask implements Runnable {
    final DataDetailRestoreActivity activity;

    BackgroundRestoreUiTask(DataDetailRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.progressBar.setProgress(0);
        this.activity.progressBar.setSecondaryProgress(0);
        this.activity.progressBar.setRunning(false);
        this.activity.progressBar.setProgressColor(Color.rgb(255, 76, 76));
        this.activity.positionText.setText(R.string.Background_restore);
    }
}

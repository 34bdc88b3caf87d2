/*
 * Shows the end state of an album move. It fills the start button's progress to 100, then uses the
 * success flag passed in to show either a failure string or the finished label with the
 * destination path.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class AlbumMoveFinishTask implements Runnable {
    final AlbumMoveActivity activity;
    final boolean success;

    AlbumMoveFinishTask(final AlbumMoveActivity activity, final boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        this.activity.startButton.setProgress(100);
        // On failure the same failure string goes to both the button and the path detail text, and
        // movePathText is left unchanged.
        if (!this.success) {
            this.activity.startButton.setTextResource(R.string.BackResFail);
            this.activity.pathDetailText.setText(R.string.BackResFail);
        } else {
            this.activity.startButton.setTextResource(R.string.FinishButton);
            this.activity.movePathText.setText(R.string.album_moved_path);
            this.activity.pathDetailText.setText(this.activity.movePath);
        }
    }
}

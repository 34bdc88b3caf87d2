/*
 * Runs an audio move. It sets the bar to 10, then asks the presenter to move the selected files
 * with a listener that advances the bar from 20 to 100, and then queues a UI refresh.
 */
package com.talletia.backup.activity;

import java.util.List;

class AudioMoveStartTask implements Runnable {
    final AudioMoveActivity activity;

    AudioMoveStartTask(final AudioMoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setProgressAsync(this.activity.progressBar, 10);
        final List selectedFilePathList = this.activity.presenter.getSelectedFilePathList();
        final boolean startMediaMoveProcess = this.activity.presenter.startMediaMoveProcess(this.activity.movePath, selectedFilePathList, this.activity.selectedItems, new AudioMoveProgressListener(this.activity, 20, selectedFilePathList, this.activity.progressBar, this.activity.pathDetailText));
        // View.post runs the refresh on the UI thread after the move call returns.
        this.activity.progressBar.post(new AudioMoveRefreshTask(this));
        if (!this.activity.moving) {
            // The button state follows the presenter's boolean result, and only when the moving
            // field is false.
            this.activity.setButtonEnabledAsync(startMediaMoveProcess);
        }
    }
}

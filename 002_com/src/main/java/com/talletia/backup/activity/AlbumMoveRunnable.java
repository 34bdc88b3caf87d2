/*
 * Drives one album move: it reports early progress, resolves the pending ids into selected images
 * and their paths, runs the presenter's move with a progress listener, then queues a refresh on
 * the start button.
 */
package com.talletia.backup.activity;

import java.util.List;

class AlbumMoveRunnable implements Runnable {
    final AlbumMoveActivity activity;

    AlbumMoveRunnable(AlbumMoveActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.setProgressOnUi(this.activity.startButton, 10);
        this.activity.presenter.getImageSelectedList(this.activity.pendingIds);
        List pathList = this.activity.presenter.getImagePathListInAlbum(this.activity.pendingIds);
        boolean result = this.activity.presenter.startAlbumMoveProcess(this.activity.movePath, this.activity.selectedImages, new AlbumMoveProgressListener(this.activity, 20, pathList, this.activity.startButton, this.activity.pathDetailText));
        this.activity.startButton.post(new NotifyRefreshRunnable(this));
        // The start button's enabled state follows the move result only when the moving flag is
        // clear.
        if (!this.activity.moving) {
            this.activity.setStartEnabledOnUi(result);
        }

    }
}

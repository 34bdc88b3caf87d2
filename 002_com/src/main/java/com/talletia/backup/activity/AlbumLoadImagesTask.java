/*
 * Runs the presenter's image load, copies the resulting bucket list into the activity's allItems,
 * then sends message code 100 to the activity's handler.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.common.Logger;

class AlbumLoadImagesTask implements Runnable {
    final AlbumMoveActivity activity;

    AlbumLoadImagesTask(final AlbumMoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Message message = new Message();
        message.what = 100;
        Logger.debug("load image Runnable begin");
        this.activity.presenter.loadImageListFromInternalSD();
        this.activity.allItems = this.activity.presenter.getImageBucketMapList();
        Logger.debug("load image Runnable end");
        // Sent last so that allItems is already set when the handler receives the message.
        this.activity.handler.sendMessage(message);
    }
}

/*
 * Runnable that ImageLoadThread posts through ImageLoader's handler, so that a fetched thumbnail
 * is set on its ImageView when the handler runs it; the bitmap may be null if the fetch failed.
 */
package com.talletia.backup.clouddisk.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapSetTask implements Runnable {
    final ImageLoadThread owner;
    final ImageView view;
    final Bitmap bitmap;

    BitmapSetTask(ImageLoadThread loader, ImageView view, Bitmap bitmap) {
        this.owner = loader;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.setImageBitmap(bitmap);
    }
}

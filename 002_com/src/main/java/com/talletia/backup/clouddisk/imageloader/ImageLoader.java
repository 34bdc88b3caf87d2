package com.talletia.backup.clouddisk.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.talletia.backup.clouddisk.controller.CloudDisk;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows cloud disk thumbnails in ImageViews, keyed by each view's tag. displayImage first tries a
 * map of soft references. On a miss it shows the placeholder and hands the view to the one
 * ImageLoadThread, which fetches the image through cloudDisk, caches it and posts it back through
 * the handler.
 */
public final class ImageLoader {
	Handler handler;
	CloudDisk cloudDisk;
	ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
	private ImageLoadThread loadThread;

	public ImageLoader(Handler handler, CloudDisk cloudDisk) {
		this.handler = handler;
		this.cloudDisk = cloudDisk;
	}

	/**
	 * Recycles each bitmap the soft references still hold, so views must no longer show them, then
	 * empties the cache.
	 */
	public void clearCache() {
		if (bitmapCache == null) {
			return;
		}
		for (Object obj : bitmapCache.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, SoftReference<Bitmap>> entry = (Map.Entry<String, SoftReference<Bitmap>>) obj;
			Bitmap bitmap = entry.getValue().get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		bitmapCache.clear();
	}

	/**
	 * Ends the worker thread once it has nothing queued; for the screen that is closed.
	 */
	public void stop() {
		if (loadThread != null) {
			loadThread.interrupt();
		}
	}

	public void displayImage(ImageView imageView, Bitmap placeholder) {
		final String imageUrl = (String) imageView.getTag();
		Bitmap bitmap = null;
		if (bitmapCache.containsKey(imageUrl)) {
			@SuppressWarnings("unchecked")
			SoftReference<Bitmap> softRef = (SoftReference<Bitmap>) bitmapCache
					.get(imageUrl);
			bitmap = softRef.get();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			} else {
				Log.e("TAG", "cache bitmap is null");
				// Removing the cleared reference lets the load below fetch and cache the image
				// again.
				bitmapCache.remove(imageUrl);
			}
		}
		imageView.setImageBitmap(placeholder);
		// One thread serves the loader; later requests join its queue.
		if (loadThread == null) {
			loadThread = new ImageLoadThread(this, imageView, imageUrl);
			loadThread.start();
		} else {
			loadThread.enqueue(imageView, imageUrl);
		}
	}
}

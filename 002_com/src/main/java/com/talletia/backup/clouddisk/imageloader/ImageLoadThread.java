package com.talletia.backup.clouddisk.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.common.Logger;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * Worker that fetches thumbnails oldest-first and waits on its own monitor while the queue is
 * empty.
 */
class ImageLoadThread extends Thread {
	final ImageLoader owner;
	/**
	 * Maps URL to view in insertion order. Putting a URL that is already queued replaces its view
	 * but keeps its place.
	 */
	LinkedHashMap pendingViews = new LinkedHashMap();
	private boolean waiting;

	public ImageLoadThread(ImageLoader loader, ImageView view, String imageUrl) {
		super();
		this.owner = loader;
		pendingViews.put(imageUrl, view);
	}

	/**
	 * For example, "a.jpg" becomes APP_ROOT_PATH + "/APPS/a.jpg", where the app backup puts it.
	 */
	private String getThumbnailPath(String filename) {
		StringBuffer path = new StringBuffer();
		path.append(MediaConstants.APP_ROOT_PATH).append("/")
				.append("APPS")
				.append("/").append(filename);
		return path.toString();
	}

	/**
	 * Returns null when the token has expired or is invalid, after the cloud disk has handled it.
	 */
	private Bitmap fetchThumbnail(String url) {
		Bitmap bitmap = null;
		try {
			bitmap = owner.cloudDisk.getThumbnail(url);
		} catch (TokenExpiredException e) {
			Logger.error(e.getMessage());
			owner.cloudDisk.procTokenExpired();
		} catch (TokenInvalidException e) {
			Logger.error(e.getMessage());
			owner.cloudDisk.procTokenInvalid();
		}
		return bitmap;
	}

	private synchronized boolean hasPending() {
		return pendingViews.size() > 0;
	}

	public void enqueue(ImageView imageView, String imageUrl) {
		synchronized (this) {
			pendingViews.remove(imageView);
			pendingViews.put(imageUrl, imageView);
			// Only wakes the worker when it is parked in wait().
			if (waiting) {
				this.notify();
			}
		}
	}

	@Override
	public void run() {
		while (hasPending()) {
			String imageUrl;
			ImageView imageView;
			synchronized (this) {
				waiting = false;
				imageUrl = (String) pendingViews.keySet().iterator().next();
				imageView = (ImageView) pendingViews.remove(imageUrl);
			}
			Object imageTag = imageView.getTag();
			// Skips views that were bound to another URL while they were queued.
			if (imageTag.equals(imageUrl)) {
				String fullPath = getThumbnailPath(imageUrl);
				Bitmap bitmap = fetchThumbnail(fullPath);
				// The bitmap is cached before posting, so a later displayImage for this URL can
				// hit the cache.
				owner.bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				// Checked again because the view may have been rebound during the fetch.
				if (imageUrl.equals(imageView.getTag())) {
					owner.handler.post(new BitmapSetTask(this, imageView, bitmap));
				}
			}
			// Parks until enqueue notifies, after which the loop picks up the new entry. An
			// interrupt from ImageLoader.stop ends the loop when nothing is queued.
			synchronized (this) {
				if (pendingViews.isEmpty()) {
					try {
						waiting = true;
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

/*
 * Loads images of the screen's optType through its loader and stores the loader's result in the
 * activity's items. It then posts the finish step through the grid view's post, so view setup runs
 * on the UI thread.
 */
package com.talletia.backup.clouddisk.view;

import com.talletia.backup.common.Logger;

class BucketLoadRunnable implements Runnable {

	final MediaBucketImagesActivity activity;

	BucketLoadRunnable(MediaBucketImagesActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Logger.log("load image Runnable begin");

		long diffTime = System.currentTimeMillis();

		this.activity.loader.loadImages(this.activity.optType);

		diffTime = System.currentTimeMillis() - diffTime;

		// keep the loading state visible for at least one second
		if (diffTime < 1000L) {
			try {
				// For example, a 300 ms load sleeps for 700 ms; an interrupt cuts the wait short
				// and loading still completes.
				Thread.sleep(1000L - diffTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		this.activity.items = this.activity.loader.getImages();

		Logger.log("load image Runnable end");

		this.activity.gridView.post(new BucketLoadFinishRunnable(this));
	}
}

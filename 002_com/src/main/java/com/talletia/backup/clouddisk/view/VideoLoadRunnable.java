/*
 * Loads videos through the screen's loader and copies the loader's video list into the activity's
 * items. It then posts the finish step through the grid view's post, which runs it on the UI
 * thread.
 */
package com.talletia.backup.clouddisk.view;

import com.talletia.backup.common.Logger;

class VideoLoadRunnable implements Runnable {

	final MediaVideoActivity activity;

	VideoLoadRunnable(MediaVideoActivity activity) {
		this.activity = activity;
	}

	public void run() {

		long diffTime = System.currentTimeMillis();

		Logger.log("load image Runnable begin");

		this.activity.loader.loadVideos();

		diffTime = System.currentTimeMillis() - diffTime;

		// keep the loading state visible for at least one second
		if (diffTime < 1000L) {
			try {
				// For example, a 250 ms load sleeps for 750 ms; an interrupt ends the wait early
				// and loading still completes.
				Thread.sleep(1000L - diffTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.activity.items = this.activity.loader.getVideos();

		Logger.log("load image Runnable end");

		this.activity.gridView.post(new VideoLoadFinishRunnable(this));
	}
}

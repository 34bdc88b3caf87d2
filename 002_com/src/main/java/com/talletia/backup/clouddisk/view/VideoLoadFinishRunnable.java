/*
 * Runs once videos have loaded: sets up the start button, then tells the loader that loading has
 * finished.
 */
package com.talletia.backup.clouddisk.view;

class VideoLoadFinishRunnable implements Runnable {

	final VideoLoadRunnable task;

	VideoLoadFinishRunnable(VideoLoadRunnable task) {
		this.task = task;
	}

	public void run() {
		this.task.activity.setupStartButton();

		this.task.activity.loader.loadFinished();
	}
}

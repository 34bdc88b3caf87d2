/*
 * Runs a multi-threaded download. start5 creates one worker per thread count of the session,
 * starts each at priority 7, and attaches a monitor. stop asks every worker to stop.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.util.Log;

/**
 * 可以从http方式下载文件，支持多线程方式下载。
 */
public class MultiDownloader {
	private static final String TAG = "MultiDownLoad";

	public DownloadSession config;

	private DownloadWorker threads[];

	// 多线程下载方式
	public MultiDownloader(DownloadSession config) {
		this.config = config;
	}

	/**
	 * Before start5 the array is null, so stop only logs an error.
	 */
	public void stop() {
		if (threads == null)
			Log.e(TAG, "down == null");
		else
			for (int i = 0; i < threads.length; i++) {
				threads[i].stopDownload();
			}
	}

	private void startThreads() {
		this.threads = new DownloadWorker[config.getThreadCount()];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new DownloadWorker(this.config, i);
			threads[i].setPriority(7);
			threads[i].start();
		}
	}

	public void start5() {

		startThreads();
		// No reference to the monitor is kept here. Its timer starts in its constructor.
		new DownloadMonitor(config, threads);

	}

}

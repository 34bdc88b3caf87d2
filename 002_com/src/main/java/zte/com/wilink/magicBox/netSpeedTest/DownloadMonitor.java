/*
 * Watches a set of download workers through a timer task. The task runs at once and then every
 * 1000 ms. It records whether any worker has stopped, or whether all have finished, with a
 * fifteen-tick cutoff.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import java.util.Timer;

public class DownloadMonitor {
	private static final String THREAD_NAME = "ListenThread";

	DownloadSession callback;

	private DownloadWorker[] workers;

	boolean anyStopped;

	boolean allDone;
	private static final int TIMEOUT_TICKS = 15;
	
	int tickCount;

	Timer timer;

	int elapsedSeconds;

	public DownloadMonitor(DownloadSession callback, DownloadWorker[] threads) {
		this.callback = callback;
		this.workers = threads;
		tickCount = 0;
		elapsedSeconds = 0;
		timer = new Timer();
		// Scheduling happens in the constructor, so creating a monitor starts the periodic checks.
		timer.schedule(new MonitorTimerTask(this), 0, 1000);

	}

	/**
	 * Workers are scanned in order. A stopped worker sets anyStopped and ends the scan early, so
	 * allDone then reflects only the workers checked so far. Nothing here clears anyStopped.
	 */
	final void checkStatus() {
		boolean allFinished = true;
		for (int t = 0; t < workers.length; ++t) {
			if (!workers[t].isFinished())
				allFinished = false;
			if (workers[t].isStopped()) {
				anyStopped = true;
				break;
			}
		}
		allDone = allFinished;
		// Treat the test as done once the timeout is reached
		if (elapsedSeconds==TIMEOUT_TICKS) {
			allDone=true;
		}
	}
}

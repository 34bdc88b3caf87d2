/*
 * Runs subclass work on its own thread: PeriodicTaskRunner reads these package-private fields,
 * calling onTick repeatedly and onFinished last.
 */
package com.talletia.aliveshare.util;

public abstract class PeriodicTask {
	private Thread thread = null;
	int maxCount = 1;
	int intervalMs = 1000;
	int counter = 0;
	volatile boolean stopped = false;

	public PeriodicTask() {
		thread = new Thread(new PeriodicTaskRunner(this));
	}

	/**
	 * Works once per instance; a second Thread.start throws.
	 */
	public void start(int nMaxCount, int nTimeInterval) {
		this.maxCount = nMaxCount;
		this.intervalMs = nTimeInterval;
		thread.start();
		return;
	}

	public void stop() {
		stopped = true;
		return;
	}

	public abstract void onTick();

	public abstract void onFinished();
}

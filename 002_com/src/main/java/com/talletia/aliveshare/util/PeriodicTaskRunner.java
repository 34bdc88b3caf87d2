/*
 * Loop for a PeriodicTask: with maxCount 3, counter values 1 and 2 call onTick, each followed by a
 * sleep, and 3 calls onFinished; stop() or an interrupt ends it without onFinished.
 */
package com.talletia.aliveshare.util;

class PeriodicTaskRunner implements Runnable {
	final PeriodicTask task;

	PeriodicTaskRunner(PeriodicTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		while (!task.stopped) {
			task.counter++;
			if (task.counter < task.maxCount) {
				task.onTick();
			} else {
				task.onFinished();
				break;
			}
			try {
				Thread.sleep(task.intervalMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
				task.stop();
			}
		}
	}
}

/*
 * UI-thread task that carries one percentage from BackupProgressListener; it sets the bar to that
 * value and refreshes the status text.
 */
package com.talletia.backup.activity.changephone;

class ProgressUpdateTask implements Runnable {
	final long progress;
	final BackupProgressListener listener;

	ProgressUpdateTask(BackupProgressListener backupProgressListener, long p) {
		this.listener = backupProgressListener;
		this.progress = p;
	}

	@Override
	public void run() {
		this.listener.activity.progressBar.setProgress((int) progress);
		listener.activity.showStatus("换机完成");
	}
}

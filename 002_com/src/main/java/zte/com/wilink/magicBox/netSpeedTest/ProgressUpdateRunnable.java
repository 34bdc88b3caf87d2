/*
 * Polls the activity's session once a second while it is neither finished nor paused. Each pass
 * copies progress, bytes and speeds into activity.stats, then posts message 1 to refresh the
 * screen. After the loop it copies the final figures, posts 1 once more, then posts 5 so the
 * handler completes the link test.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.util.Log;

class ProgressUpdateRunnable implements Runnable {
	final NetSpeedTestActivity activity;

	public ProgressUpdateRunnable(NetSpeedTestActivity activity) {
		this.activity = activity;
	}

	public void run() {
		while (!activity.session.isFinished()
				&& !activity.session.isPaused()) {
			activity.stats.progressPercent = activity.session
					.getIndex();
			activity.stats.bytesRead = activity.session
					.getDownloadedBytes();
			activity.stats.currentSpeed = activity.session
					.getSpeedKb();
			activity.stats.averageSpeed = activity.session
					.getAverageSpeed();
			activity.stats.peakSpeed = activity.session
			.getMaxSpeed();

			// An interrupt is only printed. The loop goes on and checks the session state again.
			try {
				Thread.sleep(1_000L);
			} catch (InterruptedException e) {
			
				e.printStackTrace();
			}
			// This is sent after the sleep, so each refresh shows figures read about a second
			// earlier.
			activity.handler.sendEmptyMessage(1);// update 更新屏幕
		}
		Log.i("NetSpeedTestActivity", "download complete,send the message to update");
		activity.stats.progressPercent =activity.session.getIndex();
		activity.stats.bytesRead = activity.session.getDownloadedBytes();
		activity.stats.currentSpeed = activity.session.getSpeedKb();
		activity.stats.averageSpeed = activity.session.getAverageSpeed();
		activity.stats.peakSpeed = activity.session.getMaxSpeed();
		activity.handler.sendEmptyMessage(1);// update 更新屏幕
		activity.handler.sendEmptyMessage(5);
	}
}

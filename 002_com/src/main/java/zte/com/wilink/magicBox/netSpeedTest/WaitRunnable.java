/*
 * Waits in one-second sleeps for as long as the activity's ready flag stays true, then returns.
 */
package zte.com.wilink.magicBox.netSpeedTest;

class WaitRunnable implements Runnable {
	final NetSpeedTestActivity activity;

	public WaitRunnable(NetSpeedTestActivity activity) {
		this.activity = activity;
	}

	public void run() {
		while (activity.ready) {
			try {
				Thread.sleep(1_000L); // 休眠1秒
			} catch (InterruptedException e) {
			
				e.printStackTrace();
			}
		}
	}
}

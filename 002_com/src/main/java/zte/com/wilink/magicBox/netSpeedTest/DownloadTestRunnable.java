/*
 * Sets up a speed test. It builds a download session for the configured URL, passing 3. If the
 * session is valid, it records the size, starts worker threads and posts message 4. Otherwise it
 * sets latency to "0 ms" and posts failure message 3.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.preference.PreferenceManager;

class DownloadTestRunnable implements Runnable {

	final NetSpeedTestActivity activity;

	public DownloadTestRunnable(NetSpeedTestActivity activity) {
		this.activity = activity;
	}

	public void run() {

		// The test file's address is a setting, "speed_test_url", that defaults to the public file.
		activity.session = new DownloadSession(PreferenceManager.getDefaultSharedPreferences(activity).getString(
				"speed_test_url", "http://dlsw.baidu.com/sw-search-sp/soft/1d/10375/udashi_3.0.1393831545.exe"),
				null, 3);
		if (activity.session.isValid()) {
			activity.stats.totalSize = (int) activity.session.getSize();
			activity.startThreads(activity.session);
			// Message 4 makes the handler start the ping thread, if one exists.
			activity.handler.sendEmptyMessage(4);
		
		} else {

			activity.stats.latencyText = "0 ms";
			activity.handler.sendEmptyMessage(3);// 显示测试失败

		}
	}
}

/*
 * Main-thread handler that maps message codes to screen updates. 1 refreshes views, 2 updates ping
 * text, 3 reports failure, 4 starts the ping thread, and 5 completes the link test. 6 measures
 * live non-mobile traffic and reposts itself every 2 seconds.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

class SpeedHandler extends Handler {
	final NetSpeedTestActivity activity;

	SpeedHandler(NetSpeedTestActivity activty) {
		this.activity = activty;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.refreshViews();
			break;
		case 2:
			activity.updatePingText();
			break;
		case 3:
			activity.updatePingText();
			activity.linkTestComplete(false);
			activity.hintText.setText(zte.com.wilink.res.ResourceUtil.getString(activity,
					"lkz_speed_test_failed"));
			activity.hintText.setVisibility(View.VISIBLE);
			break;
		case 4:
			// The null check lets message 4 arrive when no ping thread was prepared.
			if (activity.pingThread!=null) {
				activity.pingThread.start();
			}
			break;
		case 5:
			activity.linkTestComplete(false);
			break;
		//实时速度更新通知handler
		case 6:
			// 实时网络速度更新
			long countTotalBytes = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes()
					- TrafficStats.getMobileRxBytes()
					- TrafficStats.getMobileTxBytes() - activity.startTime;
			// countTotalBytes is all-interface traffic minus mobile traffic, less the baseline
			// saved in startTime at the previous message 6.
			long timeMillions = SystemClock.uptimeMillis();
			if (timeMillions - activity.lastTime > 0) {
				// Above 1 KB the rate is in KB/s. For example, 4096 bytes over 2000 ms gives
				// 4096*1000/(2000*1024) = 2 by integer division, which is passed to formatSpeed.
				// Otherwise bytes per second are shown directly.
				if (countTotalBytes > 1024) {
					String speedText = activity.formatSpeed(countTotalBytes * 1000
									/ ((timeMillions - activity.lastTime) * 1024));
					Log.i("NetSpeedTestActivity", "currentSpeed =  " + speedText);
					activity.netSpeedText
							.setText(speedText);
				} else {
					int speed = (int) (countTotalBytes * 1000 / (timeMillions
							- activity.lastTime));
					Log.i("NetSpeedTestActivity", "currentSpeed =  " + speed + " B/S");
					activity.netSpeedText.setText(speed + " B/S");
				}
			}
			// Resets the baseline and timestamp, so the next message 6 measures only the following
			// interval.
			activity.startTime = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes()
					- TrafficStats.getMobileRxBytes()
					- TrafficStats.getMobileTxBytes();
			activity.lastTime = SystemClock.uptimeMillis();
			// The message reposts itself, so once started the updates repeat every 2 seconds with
			// no stop condition here.
			activity.handler.sendEmptyMessageDelayed(6, 2000);
			break;
		}
	}
}

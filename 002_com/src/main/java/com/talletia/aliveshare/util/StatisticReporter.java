package com.talletia.aliveshare.util;

import android.content.Context;

import com.talletia.statistics.sdk.ZTEStatistics;

/**
 * Counts a start of the share library as a usage event of the app's statistics, which uploads it
 * with its next collection.
 */
public class StatisticReporter {
	public void reportLaunchAsync(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZTEStatistics.onEvent(context, "AliveShare", "launch");
			}
		}).start();
	}
}

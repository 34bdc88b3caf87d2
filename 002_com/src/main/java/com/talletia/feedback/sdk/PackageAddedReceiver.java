/*
 * Listens for package-added broadcasts and, when the added package is the companion feedback app,
 * starts it through the owner's startFeedbackActivity.
 */
package com.talletia.feedback.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PackageAddedReceiver extends BroadcastReceiver {
	final FeedbackClient owner;

	private PackageAddedReceiver(FeedbackClient aFeedbackClient) {
		owner = aFeedbackClient;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String dataStr = intent.getDataString();
			// substring(8) drops the 8-character "package:" prefix of the data string, so
			// "package:com.a.b" gives "com.a.b".
			String packageName = dataStr.substring(8);
			if (packageName.equals("com.talletia.feedback")) {
				owner.startFeedbackActivity();
			}

			Log.e(intent.getDataString() + "====", packageName);
		}
	}
}

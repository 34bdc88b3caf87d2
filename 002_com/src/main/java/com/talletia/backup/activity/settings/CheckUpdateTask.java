/*
 * Fetches update info in the background, stores it on the activity and posts code 100 or 101 to
 * the activity's handler.
 */
package com.talletia.backup.activity.settings;

import android.os.Message;

import com.talletia.backup.common.Logger;
import com.talletia.backup.upgrade.CloudUpdateInfoProvider;

class CheckUpdateTask implements Runnable {
	
	final AboutActivity activity;
	
	CheckUpdateTask(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger.log("CheckUpdateThread Runnable begin");
		Message msg = new Message();
		
		CloudUpdateInfoProvider updateProvider = new CloudUpdateInfoProvider();
		// updateInfo is written before the message is sent, so the handler reads the value this
		// run stored.
		activity.updateInfo = updateProvider.getUpdateInfo();
		
		// A null result is taken as a failed fetch.
		if (activity.updateInfo == null) {
			msg.what = 101;
		} else {
			msg.what = 100;
		}
		activity.handler.sendMessage(msg);
	}

}

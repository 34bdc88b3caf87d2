/*
 * Deletes apps through the presenter off the UI thread and replaces appList with the list it
 * returns. It then sends 130828 so the handler redraws the list or shows the empty view.
 */
package com.talletia.backup.activity;

import android.os.Message;

class AppDeleteThread extends Thread {
	final LocalBackupAppListActivity activity;
	
	AppDeleteThread(LocalBackupAppListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void run() {
		activity.appList = activity.presenter.deleteApps(activity.messageHandler);

		Message msg2 = new Message();
		msg2.what = 130828;
		activity.messageHandler.sendMessage(msg2);
	}
}

/*
 * Loads the app list off the UI thread, sorts it, stores the root-access check in
 * cloudDownloadPending and logs the elapsed milliseconds. It then sends 130828 so the handler
 * shows the list or the empty view.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logger;

class AppLoadThread extends Thread {

	final LocalBackupAppListActivity activity;

	AppLoadThread(LocalBackupAppListActivity launcherActivity) {
        super();
        activity = launcherActivity;
	}

	public void run() {
		activity.presenter.setListView(activity.listView);
		long tm = System.currentTimeMillis();
		// appList is replaced by the presenter's result before the default sort runs on it.
		activity.appList = activity.presenter.loadAppsList(activity.messageHandler, false);
		activity.presenter.defaultSort();

		activity.cloudDownloadPending = BackupCommonUtils
				.checkRootAccess();

		Logger.debug("load restore app time :" + (System.currentTimeMillis() - tm));

		Message msg2 = new Message();
		msg2.what = 130828;
		activity.messageHandler.sendMessage(msg2);
	}
}

/*
 * Starts an update check on click: shows the progress dialog, queues and sends a usage statistic,
 * then runs CheckUpdateTask on a new thread so the network fetch stays off the UI thread.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;

class CheckUpdateClickListener implements View.OnClickListener {

	final AboutActivity activity;

	CheckUpdateClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showCheckUpdateProgress();
		
		// 用户信息统计
		InfoMgr.reportUseFunction(UseFunction.SETTINGS_CHECK_UPDATE);
		InfoMgr.triggerSend();

		Runnable run = new CheckUpdateTask(activity);
		new Thread(run).start();
	}

}

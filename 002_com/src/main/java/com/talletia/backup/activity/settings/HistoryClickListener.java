/*
 * On click, records a usage statistic for the history entry and opens the operation record screen.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

import com.talletia.backup.activity.OperationRecordActivity;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;

class HistoryClickListener implements View.OnClickListener {
	
	final AboutActivity activity;
	
	HistoryClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    // Unlike the update check, this only queues the statistic and does not call triggerSend.
	    InfoMgr.reportUseFunction(UseFunction.SETTINGS_HISTORY);
		activity.openActivity(OperationRecordActivity.class);
	}

}

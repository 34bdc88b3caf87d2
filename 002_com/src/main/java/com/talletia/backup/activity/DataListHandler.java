/*
 * Handler for the data list screen: 130828 marks the list as shown and refreshes it, and 130827
 * writes the bundle's "detail" text into localDataWaitTextMore; other codes are ignored.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class DataListHandler extends Handler {
	final LocalBackupDataListActivity activity;
	
	DataListHandler(LocalBackupDataListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 130828) {
			activity.listState = ListState.LIST_STATE_SHOW;
			activity.refreshView();
		} else if (130827 == msg.what) {
			String detail = msg.getData().getString("detail");
			TextView detailView = (TextView) activity.findViewById(R.id.localDataWaitTextMore);
			detailView.setText(detail);
		}
	}
}

/*
 * Main-thread handler for the app list screen. Codes 0, 1 and 2 forward progress, item results and
 * completion to the activity, 130828 rebuilds the list, and 130827 shows a detail line.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class AppListHandler extends Handler {

	final LocalBackupAppListActivity activity;

	AppListHandler(LocalBackupAppListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			activity.updateCurrentIndex(msg);
			break;
		case 1:
			activity.handleItemResult(msg);
			break;
		case 2:
			activity.handleTaskDone(msg);
			break;
		case 130828:
			// An empty appList shows the empty view instead of an empty list.
			if (activity.appList.size() > 0) {
				activity.setupListView();
			} else {
				activity.showEmptyView();
			}
			break;
		case 130827:
			String detail = msg.getData().getString("detail");
			TextView detailView = (TextView) activity.findViewById(R.id.localDataWaitTextMore);
			detailView.setText(detail);
			break;

		}
	}
}

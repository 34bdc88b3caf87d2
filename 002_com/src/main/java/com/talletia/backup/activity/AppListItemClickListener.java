/*
 * Toggles an app's selection on click, then refreshes the list and the selection info.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.AdapterView;

class AppListItemClickListener implements AdapterView.OnItemClickListener {
	final LocalBackupAppListActivity activity;

	AppListItemClickListener(LocalBackupAppListActivity launcherActivity) {
        activity = launcherActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored unless the state is idle, so the selection cannot change while a run
		// is active or finished.
		if (activity.state != WorkState.STATE_IDLE)
			return;
		activity.presenter.handlerItemClick(position);
		activity.adapter.notifyDataSetChanged();
		activity.updateSelectionInfo();
	}
}

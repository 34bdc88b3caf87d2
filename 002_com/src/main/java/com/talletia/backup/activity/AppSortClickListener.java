/*
 * The clicked view's tag is a string resource id: it picks the sort order passed to the presenter
 * and also becomes the header text.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class AppSortClickListener implements View.OnClickListener {
	final LocalBackupAppListActivity activity;

	AppSortClickListener(LocalBackupAppListActivity launcherActivity) {
        activity = launcherActivity;
	}

	@Override
	public void onClick(View v) {
		int list_order = 0;
		Integer tag = (Integer) v.getTag();
		// Tags other than the three sort strings give order 0; a null tag would fail when the
		// switch unboxes it.
		switch (tag) {
		case R.string.sortappby1:
			list_order = 1;
			break;
		case R.string.sortappby2:
			list_order = 2;
			break;
		case R.string.sortappby3:
			list_order = 3;
			break;
		default:
			break;
		}
		activity.presenter.createSortSingleChoice(list_order, activity.adapter);

		TextView tv = (TextView) activity.findViewById(R.id.localDataTopSort);
		tv.setText(tag);
	}
}

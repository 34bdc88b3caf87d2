/*
 * Routes taps on grid items to the fragment's presenter, passing the screen class to open for SD
 * backup, data restore or app restore.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final LocalGridFragment fragment;
	
	ItemClickListener(LocalGridFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only positions 0, 2 and 3 call the presenter; any other position, including 1, reaches
		// default and does nothing.
		switch (position) {
		case 0:
			fragment.mPresenter.handlerBackupDataToSDClick(DataBackupToSDView.class);
			break;
		case 2:
			fragment.mPresenter.handlerRestoreDataClick(DateRestoreFragmentPagerActivity.class);
			break;
		case 3:
			fragment.mPresenter.handlerRestoreAppsClick(AppsListRestoreActivity.class);
			break;
		
		default:
			break;
		}

	}
}

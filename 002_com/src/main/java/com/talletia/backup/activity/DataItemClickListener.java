/*
 * Opens a backup entry for restore when the list is not in delete-select mode. Unsupported entries
 * get a toast, encrypted ones go to the password screen and the rest go to the detail restore
 * screen.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talletia.backup.data.RestoreFileEntry;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.view_blueBG.EnterPassWord;

import java.io.File;

class DataItemClickListener implements AdapterView.OnItemClickListener {
	final LocalBackupDataListActivity activity;
	DataItemClickListener(LocalBackupDataListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activity.listState != ListState.LIST_STATE_DEL_SELECT) {
			LocalBackupDataItem item = (LocalBackupDataItem) parent
					.getItemAtPosition(position);
			RestoreFileEntry dataItem = item.getDataItem();

			// An entry that is disabled but has restore apps still opens.
			if (!dataItem.isEnabled()
					&& null == dataItem.getRestoreApps2()) {
				Toast.makeText(activity.context,
						R.string.not_support_restore_type,
						Toast.LENGTH_SHORT).show();
				return;
			}

			String dir = dataItem.getDirPath();
			String name = dataItem.getFileName();
			String title = dataItem.getTitle();
			// dir and name are joined directly, with no separator between them.
			String fullName = dir + name;

			File checkfile = new File(fullName);
			// Files and non-empty directories continue; an empty directory is ignored with no
			// message.
			if (!checkfile.isDirectory()
					|| 0 != checkfile.listFiles().length) {

				DataRestoreListViewPresenter presenter = new DataRestoreListViewPresenter();

				presenter.setContext(activity.context);
				// Whether the entry is encrypted is decided from the file name alone, through the
				// presenter.
				boolean dataCryptFlag = presenter.isCryptFile(name);
				if (dataCryptFlag) {
					presenter.startEnterPassWordActivity(name, title,
							dir, EnterPassWord.class);
				} else {
					presenter.handlerFolderFile(dir, name, title,
							DataDetailRestoreActivity.class);
				}
			}
		}
	}
}

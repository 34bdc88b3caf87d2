/*
 * Deletes every selected data item and reports each result as a detail message. It then removes
 * the deleted items and sends 130828 to redraw the list.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileVerifyThread extends Thread {
	final LocalBackupDataListActivity activity;
	FileVerifyThread(LocalBackupDataListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void run() {
		String path;
		boolean result;
		String msg;

		List<LocalBackupDataItem> dataListDelTmp = new ArrayList<LocalBackupDataItem>();
		for (LocalBackupDataItem item : activity.dataList) {
			if (!item.isSelected()) {
				continue;
			}

			// The stop flag is polled before each delete; a stop returns without touching dataList
			// or the handler.
			if (activity.loadStopFlag.isbStopLoadThread()) {
				return;
			}

			path = item.getDataItem().getDirPath() + File.separator
					+ item.getDataItem().getFileName();
			File file = new File(path);
			if (file.isDirectory() == true) {
				result = FileHelper.deleteDirectoryByPath(path);
			} else {
				result = FileHelper.deleteFile(path);
			}

			if (result == true) {
				msg = file.getName() + " "
						+ activity.context.getString(R.string.BackResSuccess);
				// Deleted items are collected and removed after the loop, because removing them
				// from dataList during the loop would break the iteration.
				dataListDelTmp.add(item);
			} else {
				msg = file.getName() + " "
						+ activity.context.getString(R.string.BackResFail);
			}

			BackupCommonUtils.sendDetailMessage(activity.context, activity.handler,
					msg);
		}

		// Items whose deletion failed stay in the list.
		if (!activity.loadStopFlag.isbStopLoadThread()) {
			for (LocalBackupDataItem item : dataListDelTmp) {
				activity.dataList.remove(item);
			}
			Message msg2 = new Message();
			msg2.what = 130828;
			activity.handler.sendMessage(msg2);
		}
	}
}

/*
 * Deletes one file or directory off the UI thread and posts a toast with the file name followed by
 * a success or failure string.
 */
package com.talletia.backup.activity;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.mmi.R;

import java.io.File;

class FileDeleteThread extends Thread {
	final LocalBackupDataListActivity activity;
	String path;

	public FileDeleteThread(LocalBackupDataListActivity activity, String path) {
		super();
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		boolean result;
		File file = new File(path);
		if (file.isDirectory() == true) {
			result = FileHelper.deleteDirectoryByPath(path);
		} else {
			result = FileHelper.deleteFile(path);
		}

		// A failure uses the BackResFail string, as the bulk delete also does.
		int resultId = (result == true) ? R.string.files_deleted : R.string.BackResFail;

		String msg = file.getName() + " " + activity.getString(resultId);
		activity.runOnUiThread(new DeleteResultToastTask(this, msg));
	}
}

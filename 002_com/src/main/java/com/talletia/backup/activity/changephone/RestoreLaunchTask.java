/*
 * Delayed step after a file arrives. It opens the restore screen and passes the received file's
 * name and its folder path, with a trailing separator, as extras.
 */
package com.talletia.backup.activity.changephone;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;

class RestoreLaunchTask implements Runnable {
	final RestorePromptTask task;

	RestoreLaunchTask(RestorePromptTask callback) {
		this.task = callback;
	}

	@Override
	public void run() {
		Intent switchView = new Intent();
		switchView.setClass(this.task.receiver.activity.context,
				ChangePhoneRestoreActivity.class);
		Bundle bundle = new Bundle();
		File file = new File(this.task.filePath);
		bundle.putString("name", file.getName());
		// For example, /sdcard/x/data.zip gives name "data.zip" and path "/sdcard/x/".
		bundle.putString("path", file.getParent() + File.separator);
		switchView.putExtras(bundle);

		task.receiver.activity.context.startActivity(switchView);
	}
}

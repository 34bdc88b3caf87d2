/*
 * Shows a delete result toast; FileDeleteThread posts it through runOnUiThread because toasts are
 * created on the UI thread.
 */
package com.talletia.backup.activity;

import android.widget.Toast;

class DeleteResultToastTask implements Runnable {
	final FileDeleteThread task;
	final String message;

	DeleteResultToastTask(FileDeleteThread task, String message) {
        this.task = task;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(task.activity.context, message, Toast.LENGTH_SHORT)
				.show();
	}
}

package com.talletia.backup.activity;

import android.widget.Toast;

class DeleteResultToastTask implements Runnable {
	final FileDeleteThread task;
	final String message;

	DeleteResultToastTask(FileDeleteThread t, String m) {
        task = t;
		message = m;
	}

	/**
	 * Shows the delete result. It is posted through runOnUiThread from FileDeleteThread.
	 */
	@Override
	public void run() {
		Toast.makeText(task.activity.context, message, Toast.LENGTH_SHORT)
				.show();
	}
}

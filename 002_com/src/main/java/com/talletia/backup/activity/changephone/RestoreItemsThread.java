/*
 * Background thread that runs the local restore engine over the selected items and passes the
 * restore activity along, so the work stays off the caller's thread.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.restore.LocalRestoreEngine;

import java.util.ArrayList;

class RestoreItemsThread extends Thread {
	private LocalRestoreEngine backupTask = null;
	private ArrayList items = null;
	final ChangePhoneRestoreActivity activity;

	public RestoreItemsThread(ChangePhoneRestoreActivity act,
			LocalRestoreEngine task, ArrayList list) {
		super();
		this.activity = act;
		this.backupTask = task;
		this.items = list;
	}

	@Override
	public void run() {
		try {
			// A null or empty list skips the restore entirely.
			if ((this.items != null) && (this.items.size() >= 1))
				this.backupTask.startRestore(items, activity);
		} catch (Exception e) {
		}
	}
}

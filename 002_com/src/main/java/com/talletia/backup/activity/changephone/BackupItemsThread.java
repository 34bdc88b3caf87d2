/*
 * Background thread that hands the selected items to the backup engine, so the blocking backup
 * stays off the caller's thread; any exception it throws is only logged.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.backup.SimpleBackupEngine;

import java.util.ArrayList;

import android.util.Log;

class BackupItemsThread extends Thread {
	private SimpleBackupEngine backupSession = null;
	private ArrayList items = null;
	final ChangePhoneBackupActivity activity;

	public BackupItemsThread(ChangePhoneBackupActivity act,
			SimpleBackupEngine backupSession, ArrayList items) {
		super();
		this.activity = act;
		this.backupSession = backupSession;
		this.items = items;
	}

	@Override
	public void run() {
		try {
			// A null or empty list skips the engine call, and the thread simply ends.
			if ((this.items != null) && (this.items.size() >= 1))
				this.backupSession.startBackup(items);
		} catch (Exception e) {
			Log.e("BackupItemsThread", "Backup of selected items failed", e);
		}
	}
}

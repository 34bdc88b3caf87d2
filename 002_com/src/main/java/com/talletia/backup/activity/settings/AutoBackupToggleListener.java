/*
 * Flips the auto-backup flag on click, saves it to the settings, refreshes which setting rows
 * show, and then registers or cancels the scheduled backup to match.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

import com.talletia.backup.service.AutoBackup;

class AutoBackupToggleListener implements View.OnClickListener {

	final AutoBackupSettingsActivity activity;
	
	AutoBackupToggleListener(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.autoBackupEnabled = !activity.autoBackupEnabled;

		activity.backupSettings.setAutoBackupOpen(activity.autoBackupEnabled);
		
		activity.updateSettingsLayoutVisibility();

		if (activity.autoBackupEnabled) {
			// Defaults go in before registering, so the scheduler sees a cycle that has been set.
			if (activity.backupSettings.isCycleUnset()) {
				// 还未设置过，使用默认设置
				activity.backupSettings.resetToDefaults();
			}
			
			// 注册定时备份
			AutoBackup.getInstance().registerAutoBackup();
		} else {
			// 取消定时备份
			AutoBackup.getInstance().unregisterAutoBackup();
		}
	}

}

/*
 * Restores each appList entry marked "waiting", using its apkDir value as both the apk name and
 * the app name. An entry is marked success when restoreApp returns 8193 and failed otherwise.
 */
package com.talletia.backup.activity;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.BackupAppInfo;

import java.util.Map;

class AppRestoreThread extends Thread {
	final LocalBackupAppListActivity activity;
	
	AppRestoreThread(LocalBackupAppListActivity launcherActivity) {
        activity = launcherActivity;
	}

	public void run() {
		for (Map<String, Object> iter : activity.appList) {

			// The state is checked before and after each restore; a stop returns at once, without
			// setting STATE_OVER or posting the done task.
			if (activity.state != WorkState.STATE_WORKING) {
				return;
			}
			if (!iter.get("appState").toString().equals("waiting"))
				continue;
			BackupAppInfo backupInfo = new BackupAppInfo();
			backupInfo.setApkName(iter.get("apkDir").toString());
			backupInfo.setAppname(iter.get("apkDir").toString());
			backupInfo.setSameVersionCode(false);

			int doflag = ApkRestoreManager.getInstance().restoreApp(backupInfo);
			if (activity.state != WorkState.STATE_WORKING) {
				return;
			}

			if (8193 == doflag) {
				iter.put("appState", "success");
			} else {
				iter.put("appState", "failed");
			}
			activity.startButton.post(new AppRestoreNotifyTask(this));
		}

		activity.state = WorkState.STATE_OVER;
		activity.startButton.post(new AppRestoreDoneTask(this));
	}
}

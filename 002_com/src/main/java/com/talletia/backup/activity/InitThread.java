/*
 * Startup work off the UI thread, in this order: load the native library, delete a leftover
 * authcomp.apk, bind the restore service, report app use, optionally start the version check, then
 * installAliveUpdate.
 */
package com.talletia.backup.activity;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.application.RestoreServiceManager;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.utils.ApplicationConfig;

class InitThread extends Thread {

	final LauncherActivity activity;
	InitThread(LauncherActivity launcherActivity){
        activity = launcherActivity;
	}

	public void run() {

		BackupCommonUtils.loadNativeLibrary();

		BackupCommonUtils.deleteFileIfExists(
				activity.context.getFilesDir() + "/authcomp.apk");

		RestoreServiceManager.getInstance().bindRestoreService(
				activity.context);

		InfoMgr.reportAppUse();

		if (ApplicationConfig.getInstance().isSupportcloud()) {
			boolean needAutoCheckVer = false;
			// The version check runs on its own thread only when cloud is supported and the
			// network type is -1.
			if (-1 == BackupCommonUtils.getNetworkType()) {
				needAutoCheckVer = true;
			}

			if (needAutoCheckVer) {

				new Thread(new AutoVersionCheckTask(activity)).start();

			}
		}
		activity.installAliveUpdate();
	}
}

/*
 * Background thread that builds a CloudBackupControl and stores it on the activity. It then
 * restores the activity's selected data types through it, logs the elapsed milliseconds and runs
 * the default SMS reset check.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.cloudbackup.CloudBackupControl;
import com.talletia.backup.common.Logger;
import com.talletia.backup.utils.DefaultSmsUtil;

class RestoreTimingThread extends Thread {
	final ChangePhoneRestoreActivity activity;

	RestoreTimingThread(ChangePhoneRestoreActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();

		activity.cloudManager = new CloudBackupControl(activity.context,
				activity.reporter);
		activity.cloudManager.restoreDataList(activity.getDataTypes(),
				activity);

		long endTime = System.currentTimeMillis();
		Logger.info("Restore used time=" + (endTime - startTime));

		DefaultSmsUtil.checkResetDefaultSms(null);
	}
}

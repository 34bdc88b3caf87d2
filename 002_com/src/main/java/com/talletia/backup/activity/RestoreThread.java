/*
 * Runs a cloud restore of the activity's collected data types on its own thread, then logs the
 * elapsed time and calls the default SMS reset check.
 */
package com.talletia.backup.activity;

import com.talletia.backup.cloudbackup.CloudBackupControl;
import com.talletia.backup.common.Logger;
import com.talletia.backup.utils.DefaultSmsUtil;

class RestoreThread extends Thread {
    final DataDetailRestoreActivity activity;

    RestoreThread(DataDetailRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        CloudBackupControl cloudBackupControl = new CloudBackupControl(this.activity.context,
                this.activity.progressReporter);
        // The control is stored on the activity before the restore starts, so the activity can
        // reach it while restoreDataList runs.
        this.activity.cloudEntry = cloudBackupControl;
        cloudBackupControl.restoreDataList(this.activity.collectDataTypes(), this.activity);
        // Elapsed wall-clock milliseconds; a start at 1000 and an end at 4500 logs 3500.
        long usedTime = System.currentTimeMillis() - startTime;
        Logger.debug("Restore used time=" + usedTime);
        DefaultSmsUtil.checkResetDefaultSms(null);
    }
}

/*
 * Posted to the UI thread when a backup run ends: it shows the Done label, refreshes progress,
 * then saves the operation record.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class AppBackupDoneTask implements Runnable {
    final AppBackupThread task;

    AppBackupDoneTask(AppBackupThread t) {
        task = t;
    }

    public void run() {
        task.activity.startButton.setButtonText(task.activity
                .getString(R.string.Done));
        task.activity.updateProgress();
        task.activity.saveOperationRecord();
    }
}

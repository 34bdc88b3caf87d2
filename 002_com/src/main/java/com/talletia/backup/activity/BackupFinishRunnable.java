/*
 * Puts a DataDetailBackupActivity backup into its finished state. Progress is forced to 100 before
 * updateItemStatus reads it, then the spinner stops with a done label and the finish title is
 * shown as the result.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class BackupFinishRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    BackupFinishRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.progressValue = 100;
        activity.updateItemStatus(activity.maxProgress, activity.progressValue);
        activity.progressBar.setSpinning(false);
        activity.progressBar.setText(activity.getString(R.string.Done));
        String msgBackFinish = activity.getString(R.string.BackupFinishTitle);
        activity.showBackupResult(msgBackFinish);
    }
}

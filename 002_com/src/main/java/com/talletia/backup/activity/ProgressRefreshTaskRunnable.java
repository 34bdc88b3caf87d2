/*
 * Refreshes item status using the activity's maxProgress and progressValue as they stand at the
 * moment the runnable executes.
 */
package com.talletia.backup.activity;

class ProgressRefreshTaskRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    ProgressRefreshTaskRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.updateItemStatus(activity.maxProgress, activity.progressValue);
    }
}

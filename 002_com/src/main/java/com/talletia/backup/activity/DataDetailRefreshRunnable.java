/*
 * Calls loadData on the DataDetailBackupActivity when run, on whatever thread or queue it is
 * scheduled on.
 */
package com.talletia.backup.activity;

class DataDetailRefreshRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    DataDetailRefreshRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.loadData();
    }
}

/*
 * Prepares the backup path. Only when the cloud checkbox is unchecked does it then finish the
 * backup or post the failure display to positionText, so the failure display runs on the UI
 * thread.
 */
package com.talletia.backup.activity;

class CheckBackupRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    CheckBackupRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        boolean ok = activity.prepareBackupPath();
        if(!activity.cloudCheckBox.isChecked())
            if(ok)
                activity.onBackupFinished();
            else
                activity.positionText.post(new CheckBackupFailRunnable(this));
    }
}

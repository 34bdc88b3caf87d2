/*
 * Shows the result of a QQ backup on the activity's views. It fills the progress button, then sets
 * either the failure text or the finish label together with a backup location message.
 */
package com.talletia.backup.activity;

import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.data.BackupPathPrefs;
import com.talletia.backup.mmi.R;

class QQBackupResultRunnable implements Runnable
{
    final QQBackupActivity activity;
    final boolean success;
    
    QQBackupResultRunnable(QQBackupActivity activity, boolean success)
    {
        this.activity=activity;
        this.success=success;
    }
    public void run()
    {
        activity.backupButton.setProgress(100);
        if (!success)
        {
            activity.backupButton.setTextResource(R.string.BackResFail);
            activity.backupInfo.setText(R.string.BackResFail);
        }
        else
        {
            activity.backupButton.setTextResource(R.string.FinishButton);
            StringBuffer buf = new StringBuffer(activity.context.getString(R.string.backupPath));
            // The location is built from the backupPath string, then the phone or SD card label
            // chosen by BackupPathPrefs, then the backup subpath.
            if (BackupPathPrefs.isBackupPathCurrent())
            {
                buf.append(activity.context.getString(R.string.Phone));
            }
            else
            {
                buf.append(activity.context.getString(R.string.Restore_FromSD));
            }
            StringBuffer buf0 = buf.append(StoragePaths.getBackupSubPath());
            activity.backupInfo.setText(buf0.toString());
        }
    }
}

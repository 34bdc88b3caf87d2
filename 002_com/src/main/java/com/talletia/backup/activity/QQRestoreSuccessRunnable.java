/*
 * Posted to the restore button after a QQ restore whose install succeeded; it fills the progress
 * circle and shows the finish label and success message.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class QQRestoreSuccessRunnable implements Runnable
{
    final QQRestoreRunnable parent;
    
    QQRestoreSuccessRunnable(QQRestoreRunnable parent)
    {
        this.parent=parent;
    }
    public void run()
    {
        parent.activity.restoreButton.setProgress(100);
        parent.activity.restoreButton.setTextResource(R.string.FinishButton);
        parent.activity.restoreInfo.setText(R.string.CloudBackup_RestoreSuccess);
    }
}

/*
 * Posted to the restore button after a failed QQ install; when run, it fills the progress circle
 * and shows the failure label and message.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class QQRestoreFailRunnable implements Runnable
{
    final QQRestoreRunnable parent;
    
    QQRestoreFailRunnable(QQRestoreRunnable parent)
    {
       this.parent=parent;
    }
    public void run()
    {
        parent.activity.restoreButton.setProgress(100);
        parent.activity.restoreButton.setTextResource(R.string.BackResFail);
        parent.activity.restoreInfo.setText(R.string.CloudBackup_RestoreFailed);
    }
}

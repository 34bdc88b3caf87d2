/*
 * Posted to the restore button when the WeChat install or data restore fails; it fills the
 * progress circle and shows the failure label and message.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class WeChatRestoreFailRunnable implements Runnable
{
    final WeChatRestoreRunnable parent;
    
    WeChatRestoreFailRunnable(WeChatRestoreRunnable parent)
    {
       this.parent=parent;
    }
    public void run()
    {
        parent.activity.restoreButton.setProgress(100);
        parent.activity.restoreButton.setTextResource(R.string.BackResFail);
        parent.activity.restoreInfoText.setText(R.string.CloudBackup_RestoreFailed);
    }
}

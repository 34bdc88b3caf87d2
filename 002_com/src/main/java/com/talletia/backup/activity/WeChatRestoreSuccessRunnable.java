/*
 * Posted to the restore button once the WeChat install and data restore both succeed; it fills the
 * progress circle and shows the finish label and success message.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class WeChatRestoreSuccessRunnable implements Runnable
{
    final WeChatRestoreRunnable parent;
    
    WeChatRestoreSuccessRunnable(WeChatRestoreRunnable parent)
    {
        this.parent=parent;
    }
    public void run()
    {
        parent.activity.restoreButton.setProgress(100);
        parent.activity.restoreButton.setTextResource(R.string.FinishButton);
        parent.activity.restoreInfoText.setText(R.string.CloudBackup_RestoreSuccess);
    }
}

/*
 * Runs a restore off the calling thread. It creates a new CloudBackupControl, stores it in
 * mBackupContr, restores the entries of mDbTypeList with the presenter's activity and logs the
 * elapsed time.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.cloudbackup.CloudBackupControl;
import com.talletia.backup.common.Logger;
import com.talletia.backup.utils.DefaultSmsUtil;

class CBProcessViewPresenter$6 extends Thread {
    final CBProcessViewPresenter this$0;

    CBProcessViewPresenter$6(CBProcessViewPresenter this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        this.this$0.mBackupContr = new CloudBackupControl(this.this$0.context, this.this$0.reporter);
        this.this$0.mBackupContr.restoreDataList(this.this$0.mDbTypeList, this.this$0.activity);
        Logger.log("Restore used time=" + (System.currentTimeMillis() - startTime));
        // Called only after restoreDataList has returned, with null as its argument.
        DefaultSmsUtil.checkResetDefaultSms(null);
    }
}

/*
 * Runs a backup off the calling thread. It builds a new CloudBackupControl from the presenter's
 * context and reporter, stores it in mBackupContr, backs up mDbTypeList and logs the elapsed
 * milliseconds.
 */
package com.talletia.backup.presenter;

import android.util.Log;

import com.talletia.backup.cloudbackup.CloudBackupControl;

class CBProcessViewPresenter$2 extends Thread {
    final CBProcessViewPresenter this$0;

    CBProcessViewPresenter$2(CBProcessViewPresenter this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        Log.v("CBProcessViewPresenter", "mBackupContr.startBackUp");
        long startTime = System.currentTimeMillis();
        // Each run replaces whatever controller mBackupContr held before.
        this.this$0.mBackupContr = new CloudBackupControl(this.this$0.context, this.this$0.reporter);
        this.this$0.mBackupContr.backupData(this.this$0.mDbTypeList);
        Log.v("CBProcessViewPresenter", "Backup used time=" + (System.currentTimeMillis() - startTime));
    }
}

/*
 * When the dialog is cancelled, the owner's lockSwitch is reset to the stored lock state instead
 * of the value the user toggled.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.common.BackupApplication;

class LauncherCancelListener implements DialogInterface.OnCancelListener {
    final LauncherActivity owner;

    LauncherCancelListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        BackupApplication application = BackupApplication.getInstance();
        String lockKey = LockPreferences.getLockKey(application);
        boolean isChecked;
        // A stored lock key of any value means the lock is on; null means it is off.
        if (lockKey != null) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        owner.lockSwitch.setChecked(isChecked);
    }
}

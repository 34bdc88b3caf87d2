/*
 * Counterpart of LauncherClearDataListener: it selects the SD card backup position, resets the
 * stored backup path and marks DetectionManager finished.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.data.BackupPathPrefs;
import com.talletia.backup.detection.DetectionManager;

class LauncherResetListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherResetListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {

        owner.selectSdcardBackupPosition();
        BackupPathPrefs.resetBackupPath();
        DetectionManager.getInstance().setFinished(true);
    }
}

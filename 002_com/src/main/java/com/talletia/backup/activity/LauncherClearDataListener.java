/*
 * Click handler that selects the phone backup position, saves the default backup path and marks
 * DetectionManager finished, in that order.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.data.BackupPathPrefs;
import com.talletia.backup.detection.DetectionManager;

class LauncherClearDataListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherClearDataListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {

        owner.selectPhoneBackupPosition();
        BackupPathPrefs.saveDefaultPath();
        DetectionManager.getInstance().setFinished(true);
    }
}

/*
 * Click handler that calls BackupCommonUtils.checkAuthComponent with the owner's context and
 * false, whichever view was clicked.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.BackupCommonUtils;

class LauncherBackupToggleListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherBackupToggleListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        BackupCommonUtils.checkAuthComponent(owner.context, false);
    }
}

/*
 * Reads lockSwitch after the click has toggled it and passes that new state to openPasswordLock.
 */
package com.talletia.backup.activity;

import android.view.View;

class LauncherSwitchListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherSwitchListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = owner.lockSwitch.isChecked();
        owner.openPasswordLock(isChecked);
    }
}

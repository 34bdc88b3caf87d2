/*
 * Popup button handler that starts the owner's cloud task and then dismisses feedbackPopup, so the
 * popup closes after the task has started.
 */
package com.talletia.backup.activity;

import android.view.View;

class LauncherPrimaryClickListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherPrimaryClickListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.startCloudTask();
        owner.feedbackPopup.dismiss();
    }
}

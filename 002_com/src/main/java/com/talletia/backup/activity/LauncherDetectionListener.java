package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.view.AnimationState;

class LauncherDetectionListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherDetectionListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Opens the details only while the ring is idle and the score is below 100.
        if ((owner.circleRotation.getState().equals(AnimationState.STATE_IDLE))
                && (owner.circleRotation.getProgress() < 100)) {
            owner.openActivity(DetectionDetailActivity.class);
        }
    }
}

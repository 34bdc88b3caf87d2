/*
 * Opens DetectionDetailActivity from the progress ring only when the ring is idle and its progress
 * is below 100. While it animates, or at 100, the click does nothing.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.view.CircleRotationAnimation;

class LauncherDetectionListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherDetectionListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if ((owner.circleRotation.getAnimationState().equals(CircleRotationAnimation.ANIMATION_STATE.STATE_IDLE))
                && (owner.circleRotation.getProgress() < 100)) {
            owner.openActivity(DetectionDetailActivity.class);
        }
    }
}

/*
 * Starts a DetectionsMgr detection with a CloudSyncCallback, which drives the owner
 * LauncherActivity's circleRotation ring from the score.
 */
package com.talletia.backup.activity;

import com.talletia.backup.detections.DetectionsMgr;

class CloudSyncRunnable implements Runnable {
    final LauncherActivity owner;

    CloudSyncRunnable(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DetectionsMgr.getInstance().startDetect(new CloudSyncCallback(this));
    }
}

package com.talletia.backup.activity;

import com.talletia.backup.detection.DetectionManager;

class CloudSyncRunnable implements Runnable {
    final LauncherActivity owner;

    CloudSyncRunnable(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Starts detection with a callback that drives the progress ring.
        DetectionManager.getInstance().start4(new CloudSyncCallback(this));
    }
}

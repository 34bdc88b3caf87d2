package com.talletia.backup.activity;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.detection.DetectionManager;
import com.talletia.backup.listener.DetectionListener;

class CloudSyncCallback implements DetectionListener {
    final CloudSyncRunnable owner;

    CloudSyncCallback(CloudSyncRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged() {
        owner.owner.circleRotation.setProgress(DetectionManager.getInstance().getTotalScore());
    }

    @Override
    public boolean isStopped() {
        // Never asks detection to stop early.
        return false;
    }

    @Override
    public void onRetriesExhausted() {
        // When retries run out, the ring shows the final total score and completes, and that same
        // score is reported.
        int totalScore = DetectionManager.getInstance().getTotalScore();
        owner.owner.circleRotation.setProgress(totalScore);
        owner.owner.circleRotation.stopAnimation();
        InfoMgr.reportDetectionScore(totalScore);
    }
}

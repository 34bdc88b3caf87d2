package com.talletia.backup.activity;

import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.detections.DetectionsMgr;

class CloudSyncCallback implements CallBackInterface {
    final CloudSyncRunnable owner;

    CloudSyncCallback(CloudSyncRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void update() {
        owner.owner.circleRotation.setProgress(DetectionsMgr.getInstance().getScore());
    }

    @Override
    public boolean isCancel() {
        // Never asks detection to stop early.
        return false;
    }

    @Override
    public void over() {
        // When every check is over, the ring shows the final total score and completes, and that
        // same score is reported.
        int totalScore = DetectionsMgr.getInstance().getScore();
        owner.owner.circleRotation.setProgress(totalScore);
        owner.owner.circleRotation.stopAnimation();
        InfoMgr.reportDetectionScore(totalScore);
    }
}

/*
 * Passes upload speed callbacks from CBHttpTransmissionSpeedReceiver to the activity. Each
 * updateSpeed call runs showLoadingState to refresh the loading display.
 */
package com.talletia.backup.activity;

import com.talletia.backup.service.CBHttpTransmissionSpeedReceiver;

class DataDetailSpeedUpdater implements CBHttpTransmissionSpeedReceiver.SpeedUpdater {
    final DataDetailBackupActivity activity;

    DataDetailSpeedUpdater(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void updateSpeed()
    {
        activity.showLoadingState();
    }
}

/*
 * Shows a backup error. It maps errorCode to a string resource through RestoreHistoryDataUtils and
 * displays it in a fixed colour. It then relabels the progress bar as a finish button and sets
 * state 2, so the next click goes to the launcher.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.RestoreHistoryDataUtils;

class ErrorDisplayRunnable implements Runnable {
    final DataDetailBackupActivity activity;
    final long errorCode;

    ErrorDisplayRunnable(DataDetailBackupActivity dataDetailBackupActivity, long l) {
        activity = dataDetailBackupActivity;
        errorCode = l;
    }

    @Override
    public void run()
    {
        int errId = RestoreHistoryDataUtils.getErrResId(errorCode);
        activity.positionText.setText(errId);
        activity.positionText.setTextColor(0xffbb3333);
        activity.progressBar.setTextResource(R.string.FinishButton);
        activity.state = 2;
    }
}

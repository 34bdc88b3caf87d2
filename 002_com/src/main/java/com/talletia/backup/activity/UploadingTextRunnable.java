/*
 * Replaces positionText with the uploading message. Because it touches a view, it must run on the
 * UI thread.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class UploadingTextRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    UploadingTextRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.positionText.setText(R.string.uploading);
    }
}

/*
 * Replaces positionText with the packing message. Because it touches a view, it must run on the UI
 * thread.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class PackingTextRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    PackingTextRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.positionText.setText(R.string.packing);
    }
}

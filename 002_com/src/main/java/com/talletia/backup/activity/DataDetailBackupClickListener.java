/*
 * Routes clicks by the activity's state: 0 initialises the progress bar, 1 updates it and 2
 * returns to the launcher. Any other value does nothing.
 */
package com.talletia.backup.activity;

import android.view.View;

class DataDetailBackupClickListener implements android.view.View.OnClickListener {
    final DataDetailBackupActivity activity;

    DataDetailBackupClickListener(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void onClick(View view)
    {
        // State 2 is set by the error and failure runnables, so after a failure the next click
        // leaves for the launcher.
        switch(activity.state)
        {
        case 0:
            activity.initProgressBar();
            return;

        case 1:
            activity.updateProgressBar();
            break;

        case 2:
            activity.goToLauncher();
            break;
        }
    }
}

/*
 * Any cancel of the restore dialog sends the activity back to the launcher, the same exit the back
 * key and the dialog button take.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnCancelListener {
    final DataDetailRestoreActivity activity;

    RestoreCancelListener(DataDetailRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        this.activity.returnToLauncher();
    }
}

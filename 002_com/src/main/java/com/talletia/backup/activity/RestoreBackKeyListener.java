/*
 * Key handler for the restore dialog: the back key sends the activity to the launcher and is
 * consumed, while any other key returns false so the dialog handles it as usual.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RestoreBackKeyListener implements DialogInterface.OnKeyListener {
    final DataDetailRestoreActivity activity;

    RestoreBackKeyListener(DataDetailRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;

        // 4 is the back key
        if (keyCode == 4) {
            this.activity.returnToLauncher();
            result = true;
        }

        return result;
    }
}

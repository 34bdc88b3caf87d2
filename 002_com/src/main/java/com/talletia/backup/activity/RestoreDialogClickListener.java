/*
 * Click handler for a restore dialog button: it dismisses the dialog and then sends the activity
 * back to the launcher, in that order.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class RestoreDialogClickListener
        implements View.OnClickListener {
    final DataDetailRestoreActivity activity;

    final DialogHelper dialog;

    RestoreDialogClickListener(DataDetailRestoreActivity activity, DialogHelper dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.returnToLauncher();
    }
}

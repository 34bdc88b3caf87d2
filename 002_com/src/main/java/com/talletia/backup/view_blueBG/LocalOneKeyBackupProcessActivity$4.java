/*
 * Click listener that closes the held dialog and then ends the host activity when tapped.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class LocalOneKeyBackupProcessActivity$4 implements View.OnClickListener {
    final LocalOneKeyBackupProcessActivity activity;
    final DialogHelper dialog;

    LocalOneKeyBackupProcessActivity$4(LocalOneKeyBackupProcessActivity hostActivity, DialogHelper dialogHelper) {
        activity = hostActivity;
        dialog = dialogHelper;
    }

    public void onClick(View view) {
        // The dialog is dismissed before finish() so its window is not left open after the
        // activity goes away.
        dialog.dismiss();
        activity.finish();
    }
}

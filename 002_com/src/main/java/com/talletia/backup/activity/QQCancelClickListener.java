/*
 * Handles a click on a dialog button by dismissing the dialog and then starting the QQ restore
 * through the activity.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class QQCancelClickListener implements View.OnClickListener
{
    final QQBackupActivity activity;
    final DialogHelper dialog;
    
    QQCancelClickListener(QQBackupActivity activity, DialogHelper dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public void onClick(View view)
    {
        // The dialog is dismissed before the restore begins.
        dialog.dismiss();
        activity.startRestore();
    }
}

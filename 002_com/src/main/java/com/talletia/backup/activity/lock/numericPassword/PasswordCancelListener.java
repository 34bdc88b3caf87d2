/*
 * Cancel handler for the password check: backing out of the dialog dismisses it and also finishes
 * CheckNumbericPassword.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener
{
    final CheckNumbericPassword activity;
    
    PasswordCancelListener(CheckNumbericPassword activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();
        activity.finish();
    }
}

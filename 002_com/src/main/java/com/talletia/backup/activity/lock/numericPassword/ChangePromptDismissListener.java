/*
 * Click handler that closes the DialogHelper it was built with and does nothing else, so the
 * activity and saved lock settings stay as they were.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

final class ChangePromptDismissListener implements View.OnClickListener
{
    final SetNumbericPasswordActivity activity;
    
    final DialogHelper dialog;
    
    ChangePromptDismissListener(SetNumbericPasswordActivity activity, DialogHelper dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        // No preference is written here; the activity stays open.
        this.dialog.dismiss();
    }

}

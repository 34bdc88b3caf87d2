/*
 * Confirms a password change: on click it closes the dialog, stores the password and prompt it was
 * built with in LockPreferences, may switch the numeric lock on, then finishes the activity.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.view.View;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.common.view.DialogHelper;

final class ConfirmChangeClickListener implements View.OnClickListener
{
    final SetNumbericPasswordActivity activity;
    
    final DialogHelper dialog;
    
    final String pwd;
    
    final String prompt;
    
    ConfirmChangeClickListener(SetNumbericPasswordActivity activity, DialogHelper dialog, String oldPwd, String prompt)
    {
        this.activity = activity;
        this.dialog = dialog;
        // The constructor's oldPwd argument is the value onClick saves as the numeric lock key.
        this.pwd = oldPwd;
        this.prompt = prompt;
    }
    
    @Override
    public void onClick(View v)
    {
        this.dialog.dismiss();

        LockPreferences.saveNumericLockKey(activity.context, pwd);
        LockPreferences.saveNumericLockPrompt(activity.context, prompt);

        // The lock is switched on only when activity.openLock is set; otherwise its current on/off
        // setting is left as it was.
        if (activity.openLock)
        {
            LockPreferences.setNumericLockOpen(activity.context, true);
        }
        // The activity finishes only after both values are saved.
        activity.finish();
    }
}

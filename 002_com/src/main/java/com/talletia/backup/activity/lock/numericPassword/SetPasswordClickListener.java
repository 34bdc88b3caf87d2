/*
 * Submit handler for setting a password: it saves nothing itself and calls checkAndSave only when
 * the password is six characters long and the prompt is not empty.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.view.View;

final class SetPasswordClickListener implements View.OnClickListener
{
    final SetNumbericPasswordActivity activity;
    
    SetPasswordClickListener(SetNumbericPasswordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String pwd = activity.passwordInput.getText().toString();
        // Otherwise the click does nothing.
        if (pwd != null && pwd.length() == 6)
        {
            String prompt = activity.promptInput.getText().toString();
            if (prompt != null && prompt.length() > 0)
            {
                activity.checkAndSave(pwd, prompt);
            }
        }
    }
}

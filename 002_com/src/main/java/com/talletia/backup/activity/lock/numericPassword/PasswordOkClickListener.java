/*
 * OK button handler that reads the current text of the activity's password field and passes it to
 * verifyPassword.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.view.View;

final class PasswordOkClickListener implements View.OnClickListener
{
    final CheckNumbericPassword activity;
    
    PasswordOkClickListener(CheckNumbericPassword activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String input = activity.passwordInput.getText().toString();
        // toString on the field's text does not return null, so empty input is passed on as well.
        if (input != null)
        {
            activity.verifyPassword(input);
        }
    }
}

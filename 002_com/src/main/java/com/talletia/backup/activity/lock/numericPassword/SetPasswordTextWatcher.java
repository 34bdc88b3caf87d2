/*
 * Keeps the submit button's clickable state in step with the form by re-checking both fields after
 * every edit.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.text.Editable;
import android.text.TextWatcher;

final class SetPasswordTextWatcher implements TextWatcher
{
    final SetNumbericPasswordActivity activity;
    
    SetPasswordTextWatcher(SetNumbericPasswordActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        boolean enable = false;
        String pwd = activity.passwordInput.getText().toString();
        // This is the same test SetPasswordClickListener applies; for example, "123456" with the
        // prompt "x" enables the button, while "12345" or an empty prompt does not.
        if (pwd != null && pwd.length() == 6)
        {
            String prompt = activity.promptInput.getText().toString();
            if (prompt != null && prompt.length() > 0)
            {
                enable = true;
            }
        }
        // The button is reset on each edit, so clearing either field disables it again.
        activity.submitButton.setClickEnabled(enable);
    }
    
}

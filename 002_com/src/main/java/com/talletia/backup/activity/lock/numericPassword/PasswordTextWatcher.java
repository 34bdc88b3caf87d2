/*
 * Watches the check dialog's password field and enables the OK button only when exactly six
 * characters are entered, hiding the soft keyboard at that point.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

final class PasswordTextWatcher implements TextWatcher
{
    final CheckNumbericPassword activity;

    PasswordTextWatcher(CheckNumbericPassword activity)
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
        String input = activity.passwordInput.getText().toString();
        // Six is the required length; with 5 or 7 characters, enable stays false and the button is
        // disabled.
        if (input != null && input.length() == 6)
        {
            // The keyboard is hidden using the window token of the view that currently has focus
            // in the dialog.
            if (((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive())
            {
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.dialog.getCurrentFocus().getWindowToken(), 2);
            }
            enable = true;
        }
        
        // This runs after every edit, so deleting a digit after reaching six disables the button
        // again.
        activity.okButton.setEnabled(enable);
    }

}

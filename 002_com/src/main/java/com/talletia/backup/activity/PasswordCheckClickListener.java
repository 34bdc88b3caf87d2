/*
 * Handles a click by checking whether encryption is ticked while LockPreferences holds no numeric
 * lock key. In that case it opens SetNumbericPasswordActivity. If the box is unchecked or a key
 * already exists, the click does nothing.
 */
package com.talletia.backup.activity;

import android.content.Intent;
import android.view.View;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.SetNumbericPasswordActivity;

class PasswordCheckClickListener implements android.view.View.OnClickListener {
    final DataDetailBackupActivity activity;

    PasswordCheckClickListener(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void onClick(View v)
    {
        // no numeric password set yet: ask the user to create one
        if(activity.encryptCheckBox.isChecked() && LockPreferences.getNumericLockKey(activity.context) == null)
        {
            Intent intent = new Intent();
            intent.setClass(activity.context, SetNumbericPasswordActivity.class);
            activity.startActivity(intent);
        }
    }
}

/*
 * Dialog button listener that closes the update-version activity, ignoring which dialog or button
 * fired it.
 */
package com.talletia.backup.view_blueBG;

import android.content.DialogInterface;

class DialogFinishListener implements android.content.DialogInterface.OnClickListener
{
    final UpdateVersionInfoActivity activity;

    DialogFinishListener(UpdateVersionInfoActivity updateVersionInfoActivity)
    {
        activity = updateVersionInfoActivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }
}

/*
 * Returns to the launcher through the DataDetailActivity when the attached dialog is cancelled
 * rather than confirmed.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

class DataDetailCancelListener implements android.content.DialogInterface.OnCancelListener {
    final DataDetailActivity activity;

    DataDetailCancelListener(DataDetailActivity dataDetailActivity) {
        activity = dataDetailActivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        activity.goToLauncher();
    }
}

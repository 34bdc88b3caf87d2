/*
 * On a click, dismisses the held DialogHelper and then returns to the launcher through the
 * DataDetailActivity, so the dialog is gone before navigation starts.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class DataDetailConfirmListener implements android.view.View.OnClickListener {
    final DataDetailActivity activity;
    final DialogHelper dialog;

    DataDetailConfirmListener(DataDetailActivity dataDetailActivity, DialogHelper dialoghelper) {
        activity = dataDetailActivity;
        dialog = dialoghelper;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        activity.goToLauncher();
    }
}

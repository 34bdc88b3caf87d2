/*
 * Click handler that dismisses the given dialog and then, only when the context is a
 * CheckCloudAccount, asks it to close itself; any other context just sees the dialog dismissed.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.view.View;

import com.talletia.backup.common.view.DialogHelper;
import com.talletia.backup.view_blueBG.CheckCloudAccount;

final class CloseSelfClickListener implements View.OnClickListener {
    final DialogHelper dialog;
    final Context context;
    CloseSelfClickListener(DialogHelper dialog, Context context){
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (context instanceof CheckCloudAccount) {
            ((CheckCloudAccount)context).closeSelf();
        }
    }
}

/*
 * Dialog click listener that holds a BindWithoutAccountTask reference but does nothing on click,
 * leaving the dialog's default dismissal.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final BindWithoutAccountTask bindTask;

    NoOpDialogClickListener(BindWithoutAccountTask bindTask) {
        this.bindTask = bindTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

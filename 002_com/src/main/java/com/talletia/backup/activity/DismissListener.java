/*
 * Negative-button handler for FindPagerController's install dialog. It only dismisses the dialog
 * and installs nothing.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final FindPagerController owner;

    DismissListener(FindPagerController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Dialog click listener that calls the ModifyInfo3rdLoginActivity's onBackPressed, whichever
 * button was clicked.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;

class ModifyInfo3rdLoginCancelListener implements DialogInterface.OnClickListener {

    final ModifyInfo3rdLoginActivity activity;

    ModifyInfo3rdLoginCancelListener(ModifyInfo3rdLoginActivity m3LoginActivity) {
        this.activity = m3LoginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
    }
}

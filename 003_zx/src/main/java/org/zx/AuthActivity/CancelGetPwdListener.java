/*
 * Dialog click listener that runs the GetPwdActivity's back-press handling for whichever button is
 * clicked.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;

class CancelGetPwdListener implements DialogInterface.OnClickListener {
    final GetPwdActivity activity;

    CancelGetPwdListener(GetPwdActivity getPwdActivity) {
        this.activity = getPwdActivity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.onBackPressed();
    
    }

}

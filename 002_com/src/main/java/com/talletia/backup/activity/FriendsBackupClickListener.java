/*
 * Click handler that forwards every click to FriendsBackupActivity.callSuperBackPressed, with no
 * check of which view was clicked.
 */
package com.talletia.backup.activity;

import android.view.View;

class FriendsBackupClickListener implements View.OnClickListener {
    final FriendsBackupActivity activity;

    FriendsBackupClickListener(FriendsBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.callSuperBackPressed();
    }
}

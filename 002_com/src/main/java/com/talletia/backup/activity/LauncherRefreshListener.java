/*
 * Popup button handler that opens the market through the owner, then dismisses feedbackPopup.
 */
package com.talletia.backup.activity;

import android.view.View;

class LauncherRefreshListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherRefreshListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openMarket();
        owner.feedbackPopup.dismiss();
    }
}

/*
 * Click handler that calls the owner's resetPage, ignoring which view was clicked.
 */
package com.talletia.backup.activity;

import android.view.View;

class LauncherSecondaryClickListener implements View.OnClickListener {
    final LauncherActivity owner;

    LauncherSecondaryClickListener(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.resetPage();
    }
}

/*
 * Positive-button handler of the install dialog. It dismisses the dialog first, then has
 * FindPagerController copy out and open the bundled market APK.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

class MarketInstallListener implements DialogInterface.OnClickListener {
    final FindPagerController owner;

    MarketInstallListener(FindPagerController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.installZteMarket();
    }
}

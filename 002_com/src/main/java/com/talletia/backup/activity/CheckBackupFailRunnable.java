/*
 * Switches a DataDetailBackupActivity to its failure display. It sets the failure text in a fixed
 * ARGB colour, relabels the progress bar as a finish button and sets state 2, which the click
 * listener maps to goToLauncher.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class CheckBackupFailRunnable implements Runnable {
    final CheckBackupRunnable checkRunnable;

    CheckBackupFailRunnable(CheckBackupRunnable checkbackuprunnable) {
        checkRunnable = checkbackuprunnable;
    }

    @Override
    public void run()
    {
        checkRunnable.activity.positionText.setText(R.string.BackResFail);
        checkRunnable.activity.positionText.setTextColor(0xffbb3333);
        checkRunnable.activity.progressBar.setTextResource(R.string.FinishButton);
        checkRunnable.activity.state = 2;
    }
}

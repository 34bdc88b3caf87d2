/*
 * Routes a tap on the restore screen's mode button by the activity's restoreState: 0 shows the
 * loading state, 1 builds the list and 2 goes to the launcher.
 */
package com.talletia.backup.activity;

import android.view.View;

class RestoreModeClickListener
        implements View.OnClickListener {
    final DataDetailRestoreActivity activity;

    RestoreModeClickListener(DataDetailRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        int state = this.activity.restoreState;

        // Any other restoreState value leaves the tap without effect.
        switch (state) {
            case 0: {
                this.activity.showLoadingState();
                break;
            }
            case 1: {
                this.activity.initList();
                break;
            }
            case 2: {
                this.activity.goToLauncher();
                break;
            }
        }
    }
}

/*
 * Handles the detection screen's main button, whose label resource in the activity's
 * buttonLabelRes doubles as its state: Cancel stops the data and app backups, repaireAll starts
 * them, and reDetect closes the screen. The label changes only when at least one of the two
 * operations returned true; any other label value falls through the switch with no effect.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.Button;

import com.talletia.backup.mmi.R;

class DetectionButtonClickListener implements View.OnClickListener {
    final DetectionDetailActivity activity;

    DetectionButtonClickListener(DetectionDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        // Counts how many of the two operations, data and app, returned true.
        int i = 0;
        Button button = (Button) view;
        switch (this.activity.buttonLabelRes) {
            case R.string.Cancel: {
                // Both cancels are tried even when the first returns true, so i can reach 2.
                if (this.activity.cancelDataBackup()) {
                    i = 1;
                }

                if (this.activity.cancelAppBackup()) {
                    ++i;
                }

                boolean isRunning = (i > 0);
                // When neither cancel returned true, the label stays Cancel and the button stays
                // enabled for another try.
                if (isRunning) {
                    this.activity.buttonLabelRes = R.string.canceling;
                    button.setText(this.activity.buttonLabelRes);
                    // Disabling the button keeps a second tap from re-entering the cancel case
                    // while the label reads canceling.
                    button.setEnabled(false);
                }
                break;
            }
            case R.string.repaireAll: {
                if (this.activity.startDataBackup()) {
                    i = 1;
                    this.activity.findTitleItem(R.string.detectionTypeData).setState(DetectionState.STATE_WAITING);
                }

                boolean appResult = this.activity.startAppBackup();
                if (appResult) {
                    ++i;
                    this.activity.findTitleItem(R.string.detectionTypeApp).setState(DetectionState.STATE_WAITING);
                }

                // Only a start that returned true switches the label to Cancel, so the next tap
                // cancels instead of starting again.
                if (i > 0) {
                    this.activity.buttonLabelRes = R.string.Cancel;
                    button.setText(this.activity.buttonLabelRes);
                }
                break;
            }
            case R.string.reDetect: {
                this.activity.closeActivity();
                break;
            }
        }
    }
}

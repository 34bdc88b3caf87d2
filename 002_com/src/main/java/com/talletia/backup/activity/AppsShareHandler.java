/*
 * Handles messages for the app sharing screen on the handler's thread. Code 100 builds the list,
 * and code 130827 puts the bundle's detail string into the wait text view. Other codes are
 * ignored.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class AppsShareHandler extends Handler {
    final AppsShareActivity activity;

    AppsShareHandler(final AppsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message message) {
        if (message.what == 100) {
            this.activity.setupList();
        } else if (130827 == message.what) {
            final String string = message.getData().getString("detail");
            final TextView textView = (TextView) this.activity.findViewById(R.id.localDataWaitTextMore);
            textView.setText(string);
        }
    }
}

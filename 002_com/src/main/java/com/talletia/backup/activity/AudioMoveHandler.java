/*
 * Receives the load-finished message. For code 100, unless the activity is finishing, it shows the
 * select-all control, hides the wait view and builds the adapter. Other messages are dropped.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

class AudioMoveHandler extends Handler {
    final AudioMoveActivity activity;

    AudioMoveHandler(final AudioMoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message message) {
        // The isFinishing check skips all view work once the activity is closing.
        if (!this.activity.isFinishing() && message.what == 100) {
            Logger.debug("handleMessage begin");
            super.handleMessage(message);
            this.activity.findViewById(R.id.iv_selectAll).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
            this.activity.setupAdapter();
            Logger.debug("handleMessage end");
        }
    }
}

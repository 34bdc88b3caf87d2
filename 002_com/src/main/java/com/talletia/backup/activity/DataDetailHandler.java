/*
 * Forwards messages to the DataDetailActivity's dispatchMessage and falls back to default Handler
 * handling only when that returns false. While cancelled is set, every message is dropped.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;

class DataDetailHandler extends Handler {
    final DataDetailActivity activity;

    DataDetailHandler(DataDetailActivity dataDetailActivity) {
        activity = dataDetailActivity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(!activity.cancelled && !activity.dispatchMessage(msg))
            super.handleMessage(msg);
    }
}

/*
 * Loads the activity's data types on this thread. It then sends message 130828 to messageHandler,
 * unless the load stop flag was raised in the meantime.
 */
package com.talletia.backup.activity;

import android.os.Message;

class DataDetailLoadThread extends Thread {
    final DataDetailActivity activity;

    DataDetailLoadThread(DataDetailActivity dataDetailActivity) {
        activity = dataDetailActivity;
    }

    @Override
    public void run()
    {
        activity.loadDataTypes();
        if(!activity.loadStopFlag.isbStopLoadThread())
        {
            Message msg = new Message();
            msg.what = 130828;
            activity.messageHandler.sendMessage(msg);
        }
    }
}

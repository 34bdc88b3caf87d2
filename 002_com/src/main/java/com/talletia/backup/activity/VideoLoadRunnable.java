/*
 * Loads the internal-storage video list through the activity's presenter and stores the resulting
 * map list in activity.items. It then sends message 100 to the activity's handler, which
 * VideoMoveHandler treats as the signal to show the list.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.common.Logger;

class VideoLoadRunnable implements Runnable
{
    final VideoMoveActivity activity;
    
    VideoLoadRunnable(VideoMoveActivity activity)
    {
        this.activity=activity;
    }
    
    public void run()
    {
        Message msg = new Message();
        msg.what = 100;
        Logger.logDebug("load image Runnable begin");
        activity.presenter.loadVideoListFromInternalSD();
        activity.items = activity.presenter.getVideoMapList();
        Logger.logDebug("load image Runnable end");
        activity.handler.sendMessage(msg);
        
    }
}

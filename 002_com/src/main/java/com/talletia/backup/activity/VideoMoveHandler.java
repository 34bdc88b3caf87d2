/*
 * Handles message 100 from the video load by showing the select-all icon, hiding the wait view and
 * building the list adapter.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

class VideoMoveHandler extends Handler
{
    final VideoMoveActivity activity;
    
    VideoMoveHandler(VideoMoveActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg)
    {
        // Messages that arrive after the activity has started finishing are ignored, so the views
        // of a closing screen are not changed.
        if (!activity.isFinishing())
        {
            if (msg.what == 100)
            { // 显示视频
                Logger.logDebug("handleMessage begin");
                super.handleMessage(msg);
                
                activity.findViewById(R.id.iv_selectAll).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
                
                activity.setupAdapter();
                Logger.logDebug("handleMessage end");
            }
        }
    }
}

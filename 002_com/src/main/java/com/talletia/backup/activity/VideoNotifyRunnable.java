/*
 * When run, tells the activity's video adapter that its data changed so the list redraws.
 */
package com.talletia.backup.activity;

class VideoNotifyRunnable implements Runnable
{
    final VideoMoveActivity activity;
    
    VideoNotifyRunnable(VideoMoveActivity activity)
    {
        this.activity=activity;
    }
    
    public void run()
    {
        activity.adapter.notifyDataSetChanged();
    }
}

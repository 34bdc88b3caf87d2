/*
 * Posted after a video move; it refreshes the adapter's rows and then the activity's progress
 * display.
 */
package com.talletia.backup.activity;

class VideoMoveNotifyRunnable implements Runnable
{
    final VideoMoveRunnable parent;
    
    VideoMoveNotifyRunnable(VideoMoveRunnable parent)
    {
        this.parent=parent;
    }
    
    public void run()
    {
        parent.activity.adapter.notifyDataSetChanged();
        parent.activity.updateProgress();
    }
}

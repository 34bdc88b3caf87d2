/*
 * Moves the selected videos to activity.movePath on a worker thread. Progress is set to 10 first,
 * then reported per file starting from 20. The adapter refresh is always posted, but the final
 * button state is set only when activity.pending is false.
 */
package com.talletia.backup.activity;

import com.talletia.backup.listener.DetectionListener;

import java.util.List;

class VideoMoveRunnable implements Runnable
{
    final VideoMoveActivity activity;
    
    VideoMoveRunnable(VideoMoveActivity activity)
    {
        this.activity = activity;
    }
    
    public void run()
    {
        activity.setProgressAsync(activity.startButton, 10);
        
        List selectedFileList =activity.presenter.getSelectedFilePathList();
        DetectionListener listener = new VideoMoveProgressCallback(activity, 20, selectedFileList,
                activity.startButton, activity.pathDetailText);
        boolean moveMediaResult = activity.presenter.startMediaMoveProcess(
                activity.movePath,
                selectedFileList,
                activity.selectedItems, listener);
        
        activity.startButton.post(new VideoMoveNotifyRunnable(this));
        // pending is the same flag the progress callback reports as stopped.
        if (!activity.pending)
        {
            activity.setStartButtonStateAsync(moveMediaResult);
        }
        
    }
}

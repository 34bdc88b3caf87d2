/*
 * Shows the end of a video move. The start button is filled to 100. On failure, the button and the
 * detail text show the failure string; on success, the button shows the finish label, the path
 * label changes and the detail shows movePath.
 */
package com.talletia.backup.activity;

import com.talletia.backup.mmi.R;

class VideoMoveResultRunnable implements Runnable
{
    final VideoMoveActivity activity;
    final boolean success;
    
    VideoMoveResultRunnable(VideoMoveActivity activity, boolean success)
    {
        this.activity = activity;
        this.success = success;
    }
    
    public void run()
    {
        activity.startButton.setProgress(100);
        if (!success)
        {
            activity.startButton.setTextResource(R.string.BackResFail);
            activity.pathDetailText.setText(R.string.BackResFail);
        }
        else
        {
            activity.startButton.setTextResource(R.string.FinishButton);
            activity.movePathText.setText(R.string.video_moved_path);
            activity.pathDetailText.setText(activity.movePath);
        }
    }
}

/*
 * Progress listener for the video move. Each onProgressChanged shows the next file's name and
 * advances the bar from startPercent to 100 in equal steps per file, using the activity's async
 * setters. isStopped returns activity.pending.
 */
package com.talletia.backup.activity;

import android.widget.TextView;

import com.talletia.backup.listener.DetectionListener;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.List;

class VideoMoveProgressCallback implements DetectionListener
{
    int index;
    int startPercent;
    
    List fileList;
    CircleProgressBar progressBar;
    TextView pathView;
    final VideoMoveActivity activity;
    
    public VideoMoveProgressCallback(VideoMoveActivity activity, int startPercent, List fileList,
            CircleProgressBar progressBar, TextView pathView)
    {
        this.activity=activity;
        this.index = 0;
        this.startPercent = startPercent;
        this.fileList = fileList;
        this.progressBar = progressBar;
        this.pathView = pathView;
    }
    
    public void onProgressChanged()
    {
        // Each call expects another entry in fileList at index.
        String text = ((File)(fileList.get(index))).getName();
        activity.setTextAsync(pathView, text);

        index++;
        // With startPercent 20 and 5 files the values run 36, 52, 68, 84 and 100.
        activity.setProgressAsync(progressBar, (index * (100 - startPercent)) / fileList.size() + startPercent);
    }
    
    public void onRetriesExhausted()
    {
    }
    
    public boolean isStopped()
    {
        return activity.pending;
    }
}

/*
 * Progress listener used by the QQ mirror backup and restore. Each onProgressChanged shows the
 * next file's name and moves the progress from startPercent toward 100 in equal steps per file,
 * posting both changes through the activity. isStopped returns activity.destroyed.
 */
package com.talletia.backup.activity;

import android.widget.TextView;

import com.talletia.backup.listener.DetectionListener;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.List;

class QQRestoreProgressCallback implements DetectionListener
{
    int index;
    int startPercent;
    
    List fileList;
    CircleProgressBar progressBar;
    TextView pathView;
    final QQBackupActivity activity;
    
    public QQRestoreProgressCallback(QQBackupActivity activity, int startPercent, List fileList,
            CircleProgressBar progressBar, TextView pathView)
    {
        this.activity = activity;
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
        activity.postTextAsync(pathView, text);
        index++;
        // With startPercent 20 and 4 files the calls give 40, 60, 80 and 100; integer division
        // rounds down, so with 3 files the first call gives 46.
        int progress = (index * (100 - startPercent)) / fileList.size() + startPercent;
        activity.postProgressAsync(progressBar, progress);
    }
    
    public void onRetriesExhausted()
    {
    }
    
    public boolean isStopped()
    {
        return activity.destroyed;
    }
}

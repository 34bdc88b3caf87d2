/*
 * Applies a fixed progress value to a CircleProgressBar when run; the value and the bar are
 * captured at construction, so the object can be posted from a worker thread.
 */
package com.talletia.backup.activity;

import com.talletia.backup.view.CircleProgressBar;

class QQSetProgressRunnable implements Runnable
{
    final QQBackupActivity activity;
    final CircleProgressBar progressBar;
    
    final int progress;
    
    QQSetProgressRunnable(QQBackupActivity activity, CircleProgressBar progressBar, int progress)
    {
        this.activity = activity;
        this.progressBar = progressBar;
        this.progress = progress;
    }
    
    public void run()
    {
        progressBar.setProgress(progress);
    }
}

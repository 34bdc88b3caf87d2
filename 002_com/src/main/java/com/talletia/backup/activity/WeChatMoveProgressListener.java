/*
 * Advances a circular progress bar from startPercent toward 100 as files are processed one by one,
 * and shows each processed file's name in a text view.
 */
package com.talletia.backup.activity;

import android.widget.TextView;

import com.talletia.backup.listener.DetectionListener;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.List;

class WeChatMoveProgressListener implements DetectionListener {
    final WeChatActivity activity;
    int index;
    int startPercent;
    /**
     * Holds File elements. Each onProgressChanged call reads the entry at index and then advances
     * it, so more calls than entries throw.
     */
    List files;
    CircleProgressBar progressBar;
    TextView nameView;

    public WeChatMoveProgressListener(final WeChatActivity activity, final int startPercent, final List files, final CircleProgressBar progressBar, final TextView nameView) {
        this.activity = activity;
        this.index = 0;
        this.startPercent = startPercent;
        this.files = files;
        this.progressBar = progressBar;
        this.nameView = nameView;
    }

    @Override
    public void onProgressChanged() {
        final String name = ((File) this.files.get(this.index)).getName();
        this.activity.setTextAsync(this.nameView, name);
        ++this.index;
        final int length = this.files.size();
        // Integer division truncates. With startPercent 20 and 6 files, the first call gives
        // 80*1/6 = 13, so the bar shows 33, and the sixth gives 80, so the bar shows 100.
        final int n = (100 - this.startPercent) * this.index / length;
        final int n2 = this.startPercent + n;
        this.activity.setProgressAsync(this.progressBar, n2);
    }

    @Override
    public void onRetriesExhausted() {
    }

    @Override
    public boolean isStopped() {
        return this.activity.destroyed;
    }
}

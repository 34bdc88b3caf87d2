/*
 * Wraps the activity's refreshResult call so it can be posted as a Runnable.
 */
package com.talletia.backup.activity;

class DetectionRefreshRunnable implements Runnable {
    final DetectionDetailActivity activity;

    DetectionRefreshRunnable(DetectionDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.refreshResult();
    }
}

/*
 * Runnable that tells the detection list adapter its data changed, so the list rebuilds its rows
 * from current item states.
 */
package com.talletia.backup.activity;

class DetectionAdapterRefreshRunnable implements Runnable {
    final DetectionDetailActivity activity;

    DetectionAdapterRefreshRunnable(DetectionDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}

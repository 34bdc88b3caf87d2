/*
 * Runs a local restore of the given items on its own thread, passing the activity to the engine
 * together with the list.
 */
package com.talletia.backup.activity;

import java.util.ArrayList;

import com.talletia.backup.restore.LocalRestoreEngine;

class RestoreListThread extends Thread {
    final DataDetailRestoreActivity activity;

    private LocalRestoreEngine worker;

    private ArrayList items;

    public RestoreListThread(DataDetailRestoreActivity activity, LocalRestoreEngine worker
            , ArrayList items) {
        super();
        this.activity = activity;
        this.worker = worker;
        this.items = items;
    }

    public void run() {
        try {
            // A null or empty list starts nothing; an exception from the engine ends the thread
            // without being reported to the activity.
            if (this.items != null && this.items.size() >= 1) {
                this.worker.startRestore(this.items, this.activity);
            }
        } catch (Exception e) {
            // restore errors are ignored
        }

    }
}

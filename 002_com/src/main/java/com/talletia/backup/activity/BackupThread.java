/*
 * Runs one backup pass on its own thread by handing the item list to the engine.
 */
package com.talletia.backup.activity;

import java.util.ArrayList;

import com.talletia.backup.backup.SimpleBackupEngine;

class BackupThread extends Thread {
    final DataDetailBackupActivity activity;

    private SimpleBackupEngine worker;

    private ArrayList items;

    public BackupThread(DataDetailBackupActivity activity, SimpleBackupEngine worker, ArrayList items) {
        super();
        this.activity = activity;
        this.worker = worker;
        this.items = items;
    }

    public void run() {
        try {
            // A null or empty list starts nothing and the thread just ends; an engine exception
            // also ends the thread without reaching the caller.
            if (this.items != null && this.items.size() >= 1) {
                this.worker.startBackup(this.items);
            }
        } catch (Exception e) {
            // backup errors are ignored
        }

    }
}

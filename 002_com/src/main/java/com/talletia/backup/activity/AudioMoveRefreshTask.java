/*
 * Refreshes the list adapter and then the activity's progress display, reaching the activity
 * through the start task it was given.
 */
package com.talletia.backup.activity;

class AudioMoveRefreshTask implements Runnable {
    final AudioMoveStartTask task;

    AudioMoveRefreshTask(final AudioMoveStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.adapter.notifyDataSetChanged();
        this.task.activity.updateProgress();
    }
}

/*
 * Tells the audio list adapter that its data changed, so the list redraws when this runnable runs.
 */
package com.talletia.backup.activity;

class AudioMoveNotifyTask implements Runnable {
    final AudioMoveActivity activity;
    AudioMoveNotifyTask(final AudioMoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}

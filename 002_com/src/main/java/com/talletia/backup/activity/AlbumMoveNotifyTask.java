/*
 * Tells the activity's adapter that its data changed, so the album list redraws when this runnable
 * runs.
 */
package com.talletia.backup.activity;

class AlbumMoveNotifyTask implements Runnable {
    final AlbumMoveActivity activity;
    AlbumMoveNotifyTask(final AlbumMoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}

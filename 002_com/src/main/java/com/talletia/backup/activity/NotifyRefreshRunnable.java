/*
 * Refreshes the album-move adapter and then the move progress, through the activity held by the
 * owning AlbumMoveRunnable.
 */
package com.talletia.backup.activity;

class NotifyRefreshRunnable implements Runnable {
    final AlbumMoveRunnable owner;

    NotifyRefreshRunnable(AlbumMoveRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.adapter.notifyDataSetChanged();
        owner.activity.updateMoveProgress();
    }
}

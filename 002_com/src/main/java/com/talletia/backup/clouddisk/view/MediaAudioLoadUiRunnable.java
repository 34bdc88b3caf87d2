/*
 * UI-thread step after loading: builds the views, sets up the header with the activity's top bar
 * listener, and refreshes the select-all icon.
 */
package com.talletia.backup.clouddisk.view;

class MediaAudioLoadUiRunnable implements Runnable {
    final MediaAudioLoadRunnable loadRunnable;

    MediaAudioLoadUiRunnable(MediaAudioLoadRunnable loadRunnable) {
        this.loadRunnable = loadRunnable;
    }

    @Override
    public void run() {
        loadRunnable.activity.initView();
        loadRunnable.activity.loader.setupHeader(loadRunnable.activity.topBarListener);
        loadRunnable.activity.loader.refreshSelectAllIcon();
    }
}

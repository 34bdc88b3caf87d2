/*
 * Loads the app list through the presenter, sorts it, and puts the backup-and-restore entry first
 * when there is one. It then logs how long this took and sends message code 100 to the activity's
 * handler.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.common.Logger;

import java.util.Map;

class AppsLoadTask implements Runnable {
    final AppsShareActivity activity;

    AppsLoadTask(final AppsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Message message = new Message();
        message.what = 100;
        this.activity.presenter.setListView(this.activity.listView);
        final long currentTimeMillis = System.currentTimeMillis();
        this.activity.items = this.activity.presenter.loadAppsList(this.activity.handler, false);
        this.activity.presenter.defaultSort();
        final Map backupAndRestoreMap = this.activity.presenter.getBackupAndRestoreMap();
        // The entry is inserted at index 0 after defaultSort, so sorting does not move it. A null
        // map adds nothing.
        if (backupAndRestoreMap != null) {
            this.activity.items.add(0, backupAndRestoreMap);
        }
        final StringBuilder append = new StringBuilder().append("load restore app time :");
        final long n = System.currentTimeMillis() - currentTimeMillis;
        Logger.debug(append.append(n).toString());
        this.activity.handler.sendMessage(message);
    }
}

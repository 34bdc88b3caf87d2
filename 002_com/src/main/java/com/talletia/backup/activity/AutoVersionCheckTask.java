/*
 * Checks the cloud for an app update at most once per configured interval, storing the last check
 * time in the "autocheckver" preferences.
 */
package com.talletia.backup.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.backup.common.Logger;
import com.talletia.backup.upgrade.CloudUpdateInfoProvider;
import com.talletia.backup.utils.ApplicationConfig;

class AutoVersionCheckTask implements Runnable {

    final LauncherActivity activity;
    AutoVersionCheckTask(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    public void run() {
        Logger.debug("AppsListBackupActivity Runnable begin");

        SharedPreferences settings = activity.context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first run checks.
        long old = settings.getLong("autocheckver", 0);
        // interval is configured in days
        long times = ApplicationConfig.getInstance().getAutoVersionInterval() * 24L * 60L * 60L * 1000L;

        // Example: an interval of 7 days gives 604,800,000 ms, so a check 8 days after the last
        // one runs again.
        long now = System.currentTimeMillis();
        if (now - old > times) {

            activity.updateInfo = new CloudUpdateInfoProvider().getUpdateInfo();

            if ((activity.updateInfo != null) && activity.updateInfo.hasUpdate()) {
                activity.refreshUi();
            }

            // The time is saved even when the fetch returns null or no update, so a failed check
            // waits a full interval before the next one.
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("autocheckver", now);
            editor.commit();
        }
    }
}

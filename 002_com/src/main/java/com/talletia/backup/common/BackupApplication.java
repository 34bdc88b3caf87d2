/*
 * Keeps the running Application in a static field so code without a Context can reach it. It also
 * holds process-wide status flags for auto backup, UI use and launcher activity, and registers the
 * SD card receiver for the life of the application.
 */
package com.talletia.backup.common;

import android.app.Application;
import android.content.Context;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;

public class BackupApplication extends Application {

    /**
     * Set by the constructor; all three static getters return null until the framework has created
     * the application.
     */
    private static BackupApplication okbApplication = null;
    private static boolean isAutoBackuping = false;

    private static boolean isUsingUI = false;

    private static boolean isLauncherActive = false;

    public BackupApplication() {
        okbApplication = this;
    }

    public static Context getContext() {
        return okbApplication;
    }

    public static BackupApplication getInstance() {
        return okbApplication;
    }

    public static Context getAppContext() {
        return okbApplication;
    }

    public static void setLauncherActive(boolean isActive) {
        BackupApplication.isLauncherActive = isActive;
    }

    public static void setAutoBackupStatus(boolean isAutoBackup) {
        BackupApplication.isAutoBackuping = isAutoBackup;
    }

    public static boolean getAutoBackupStatus() {
        return isAutoBackuping;
    }

    public static void setUsingUIStatus(boolean isUsingUIStatus) {
        BackupApplication.isUsingUI = isUsingUIStatus;
    }

    public static boolean getUsingUIStatus() {
        return isUsingUI;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is a singleton, so this registration and the unregister in onTerminate act
        // on the same object; its getSDIntentAction supplies the filter.
        registerReceiver(SDCardBroadcastReceiver.getInstance(), SDCardBroadcastReceiver.getInstance()
                .getSDIntentAction());
        // When the card goes during work, the receiver's dialog leads back to the home screen.
        SDCardBroadcastReceiver.getInstance().setLauncherWhenRemoveSD(LauncherActivity.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(SDCardBroadcastReceiver.getInstance());
    }
}

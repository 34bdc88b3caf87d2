/*
 * Reads the installed package info of a fixed package name once, when the class loads, and serves
 * its version code and name. If the lookup fails, the getters return 0 and "".
 */
package com.talletia.backup.upgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;

public class AppVersionInfo {
    private static String packageName = "com.talletia.backup.mmi";
    private static PackageInfo packageInfo = null;

    static {
        // Runs once per class load; a missing package leaves packageInfo null for the life of the
        // process.
        try {
            packageInfo = BackupApplication.getContext().
                    getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logging.e(e.getMessage());
            packageInfo = null;
        }
    }

    public static int getVersionCode() {
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getVersionName() {
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static String getPackageName() {
        return packageName;
    }


}

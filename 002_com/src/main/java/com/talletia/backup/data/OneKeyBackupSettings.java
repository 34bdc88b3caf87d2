/*
 * Stores per-item on/off switches for one-key backup in private shared preferences, with separate
 * files for local and cloud backup. getPreferencesFile picks the file for both the reader and the
 * writer.
 */
package com.talletia.backup.data;

import android.content.Context;
import android.content.SharedPreferences;

public class OneKeyBackupSettings {

    private static final String LOCAL_ONEKEY_BACKUP_FILE = "local_onekey_backup";
    private static final String CLOUD_ONEKEY_BACKUP_FILE = "cloud_onekey_backup";

    public static boolean isLocalOnekeyBackupOpen(Context context, String elementType,
            int oneKeyBackupType) {
        boolean ret = false;

        String backupFile = getPreferencesFile(oneKeyBackupType);
        SharedPreferences preferences = context.getSharedPreferences(backupFile, Context.MODE_PRIVATE);
        // An item that has never been stored counts as switched on.
        ret = preferences.getBoolean(elementType, true);

        return ret;
    }

    public static String getPreferencesFile(int oneKeyBackupType) {
        String backupFile = "";
        // Type 1 selects the local file and type 2 the cloud file; any other value returns an
        // empty name.
        if (oneKeyBackupType == 1) {
            backupFile = LOCAL_ONEKEY_BACKUP_FILE;
        } else if (oneKeyBackupType == 2) {
            backupFile = CLOUD_ONEKEY_BACKUP_FILE;
        }

        return backupFile;
    }

    public static void setLocalOnekeyBackupOpen(Context context, int oneKeyBackupType,
            String elementType, boolean bSwitchOn) {
        String backupFile = getPreferencesFile(oneKeyBackupType);
        SharedPreferences preferences = context.getSharedPreferences(backupFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor iedt = preferences.edit();
        iedt.putBoolean(elementType, bSwitchOn);
        // commit writes synchronously, so a read made right after this call sees the new value.
        iedt.commit();
    }
}

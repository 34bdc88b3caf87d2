/*
 * Remembers where backups go as a path string in the private BackupPosition preferences. The
 * stored value is the secondary storage path when written by saveDefaultPath, or the primary one
 * when written by resetBackupPath. Until either runs, getBackupPath reports the primary path. The
 * secondary path counts as available only while StorageManager2 has not disabled it and
 * StoragePaths reports one.
 */
package com.talletia.backup.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.common.StorageManager2;

public class BackupPathPrefs {
    private static final String PREFS_NAME = "BackupPosition";
    
    private static final String KEY_BACKUP_PATH = "BackupPath";
    
    public static boolean isPathAvailable() {
        return !StorageManager2.getInstance().isSecondaryDisabled() && StoragePaths.getSecondaryPath() != null;
    }

    /** True when backups can go to the phone storage as well as to the card. */
    public static boolean isExternalStorageEnabled() {
        return isPathAvailable();
    }

    public static boolean isBackupPathCurrent() {
        // Checking availability first means a null secondary path never reaches the equals call.
        // The result is true only when the stored path equals the current secondary path.
        if (isPathAvailable() == false) {
            return false;
        }
        
        String curPath = getBackupPath();
        return curPath.equals(StoragePaths.getSecondaryPath());
    }
    
    public static String getBackupPath() {
        Context context = BackupApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String backupPath = prefs.getString(KEY_BACKUP_PATH, StoragePaths.getPrimaryPath());
        
        return backupPath;
    }
    
    public static void saveDefaultPath() {
        Context context = BackupApplication.getContext();
        SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();        
        // commit writes synchronously, so a following getBackupPath sees the new value.
        editor.putString(KEY_BACKUP_PATH, StoragePaths.getSecondaryPath());
        editor.commit();
    }
    
    public static void resetBackupPath() {
        Context context = BackupApplication.getContext();
        SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();        
        editor.putString(KEY_BACKUP_PATH, StoragePaths.getPrimaryPath());
        editor.commit();
    }    
}

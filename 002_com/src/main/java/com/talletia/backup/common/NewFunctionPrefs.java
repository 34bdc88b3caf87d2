/*
 * Tracks, for each feature key, whether a new-function notice should still be shown, using a
 * private SharedPreferences file. A key that was never written reads as true, and
 * setNotNotifyNewFunction stores false. Each notice therefore starts shown and stays hidden once
 * dismissed, and the class offers no way to set it back.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.content.SharedPreferences;

public class NewFunctionPrefs
{
    public final static String NEW_FUNC_FILE = "newfunc";
    
    /**
     * The keys below are item names stored as booleans in the NEW_FUNC_FILE preferences. The
     * numeric suffixes are part of the stored key, so renaming a key makes an earlier dismissal
     * unreadable and shows the notice again.
     */
    public final static String NEW_FUNC_MEDIA_CLOUD202 = "media_cloud202";
    
    public final static String NEW_FUNC_APPS_RESTORE_CLOUD203 = "apps_cloud_restore203";
    
    public final static String NEW_FUNC_AUTO_BACKUP_203 = "auto_backup203";
    
    public final static String NEW_FUNC_APP_BACKUP_AUTO203 = "app_auto_backup203";
    
    public final static String NEW_FUNC_REMIND_TIPS203 = "backup_remind203";
    
    public final static String NEW_FUNC_MORE_FEATURE204 = "backup_more_feature204";
    
    public final static String NEW_FUNC_WECHAT_BACKUP204 = "backup_wechat204";
    
    public final static String NEW_FUNC_WIFI202 = "wifi202";
    
    public final static String NEW_FUNC_PRIVACY203 = "privacy203";
    
    public final static String NEW_FUNC_SETTINGS203 = "settings203";
    
    public final static String NEW_FUNC_APPS_BACKUP_CLOUD203 = "apps_cloud_backup203";
    
    public final static String NEW_FUNC_APPS_SHARED203 = "apps_shared203";
    
    public final static String NEW_FUNC_LOOK_OTHERS = "lookOthers";
    
    public final static String NEW_FUNC_CONTACT_BACKUP_TIPS203 = "contact_backup_tips203";
    
    public final static String NEW_FUNC_APP_BACKUP_TIPS203 = "app_install_backup_tips203";
    
    public final static String NEW_FUNC_IMAGE_MOVE203 = "image_move203";
    
    public static boolean isNotifyNewFunction(Context context, String item)
    {
        SharedPreferences sp = context.getSharedPreferences(NEW_FUNC_FILE, Context.MODE_PRIVATE);
        boolean notify = sp.getBoolean(item, true);
        return notify;
    }
    
    public static void setNotNotifyNewFunction(Context context, String item)
    {
        SharedPreferences sp = context.getSharedPreferences(NEW_FUNC_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(item, false);
        // commit writes synchronously, so a later isNotifyNewFunction call for the same item sees
        // false straight away.
        edit.commit();
    }
    
}

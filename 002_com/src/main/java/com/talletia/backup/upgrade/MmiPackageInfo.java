/*
 * Looks up the package named by packageName once, in the static initializer, when the class is
 * first used, and serves its version code and name. If that package is missing, packageInfo stays
 * null and the getters return 0 and an empty string; the lookup is never retried.
 * BackupApplication must already hold a Context when the class first loads.
 */
package com.talletia.backup.upgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;

public class MmiPackageInfo
{
    private static PackageInfo packageInfo = null;
    private static String packageName = "com.talletia.backup.mmi";
    
    static 
    {
        try
        {
            PackageManager pm = BackupApplication.getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            Logger.error(e.getMessage());
            packageInfo = null;
        }
    }
    
    public static int getVersionCode()
    {
        int versionCode = 0;
        if (null != packageInfo)
        {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }
    
    public static String getVersionName()
    {
        String versionName = "";
        if (null != packageInfo)
        {
            // PackageInfo.versionName can itself be null, so callers may still receive null here.
            versionName = packageInfo.versionName;
        }
        return versionName;
    }
    
    public static String getPackageName()
    {
        return packageName;
    }
}

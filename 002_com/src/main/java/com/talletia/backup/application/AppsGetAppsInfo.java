/*
 * Builds BackupAppInfo records for the installed apps that a backup can include, using data from
 * PackageManager. needBackupThisApk decides which packages count, and excludeApkHasNoDex drops any
 * whose APK has a matching .odex file next to it. loadAppsInfo walks all installed packages once,
 * keeps the records in res and the APK file names in name, and reports each app name through
 * CommonFunctions.sendDetailMsg. getAppsDetailInfo returns res, which stays empty until
 * loadAppsInfo has run, either directly or through the two-argument constructor.
 * getBackupAppInfoForPackageName builds a single record on demand.
 */
package com.talletia.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.service.RootRestoreClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppsGetAppsInfo
{
    /**
     * Filled by loadAppsInfo. getAppsDetailInfo hands out this same list object rather than a
     * copy.
     */
    private ArrayList<BackupAppInfo> res = new ArrayList<BackupAppInfo>();
    /**
     * Holds the APK file names (the last path segment) of the apps added to res, in the same
     * order.
     */
    private List<String> name = new ArrayList<String>();
    /**
     * Set before scanning starts, so any later call to loadAppsInfo returns at once and leaves res
     * unchanged, even when called with different arguments.
     */
    private boolean isLoaded = false;

    public AppsGetAppsInfo()
    {
    }

    public AppsGetAppsInfo(Context context, boolean bNeedDataSize)
    {
        loadAppsInfo(context, bNeedDataSize, null);
    }

    /**
     * A package qualifies when none of the system, persistent, factory-test or test-only flags is
     * set and its name is not one of the two listed names. Among flagged packages, only the single
     * named package qualifies, and only when its APK path starts with /data/app/. For example, a
     * package with FLAG_SYSTEM set and its APK under /system returns false.
     */
    public static boolean needBackupThisApk(PackageInfo packageInfo)
    {
        int flags = packageInfo.applicationInfo.flags;
        boolean isUserApp = ((flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                && ((flags & ApplicationInfo.FLAG_PERSISTENT) == 0)
                && ((flags & ApplicationInfo.FLAG_FACTORY_TEST) == 0)
                && ((flags & ApplicationInfo.FLAG_TEST_ONLY) == 0);
        if (isUserApp)
        {
            String[] NotBackupApps = {
                    "com.talletia.backup.mmi", "org.zx.AuthComp"
            };
            for (String s : NotBackupApps)
            {
                if (packageInfo.packageName.equals(s))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            // an updated copy of this preinstalled app is backed up too
            if (packageInfo.packageName
                    .equals("com.talletia.heartyservice"))
            {
                if (packageInfo.applicationInfo.publicSourceDir
                        .startsWith("/data/app/"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends one record for each installed package that passes needBackupThisApk and has no .odex
     * file next to its APK. The size is the APK file length plus a data size. The data size is
     * queried through RootRestoreClient only when bNeedDataSize is true and
     * CommonFunctions.isBSocket6939IsListen() returns true; otherwise it stays 0.
     */
    public void loadAppsInfo(Context context,
            boolean bNeedDataSize, Handler myHandler)
    {
        if (isLoaded)
        {
            return;
        }
        isLoaded = true;
        int count = 0;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager
                .getInstalledPackages(0);
        if (installedPackages != null)
        {
            count = installedPackages.size();
        }
        // count stays 0 when getInstalledPackages returns null, so the loop is skipped and res
        // stays empty.
        for (int i = 0; i < count; i++)
        {
            PackageInfo packageInfo = installedPackages.get(i);// 包的信息
            if (needBackupThisApk(packageInfo))
            {
                String apkPath = packageInfo.applicationInfo.publicSourceDir;// 取到应用程序的apk的路径
                if (excludeApkHasNoDex(apkPath))
                {
                    continue;
                }
                // Keeps the text after the last "/", so "/data/app/x-1/base.apk" gives "base.apk".
                // When the path has no "/", index is -1 and the whole path is kept.
                int apklen = apkPath.length();
                int index = apkPath.lastIndexOf("/");
                String apkString = apkPath.substring(index + 1, apklen);
                name.add(apkString);
                BackupAppInfo newInfo = new BackupAppInfo();
                newInfo.setApkResourceDir(apkPath);
                // This local variable shadows the name field. The field was already updated by the
                // add call above.
                String name = packageInfo.applicationInfo.loadLabel(
                        context.getPackageManager()).toString();
                if (TextUtils.isEmpty(name))
                {
                    name = packageInfo.packageName;
                }
                newInfo.setAppname(name);
                newInfo.setPackageName(packageInfo.packageName);
                newInfo.setDataDir(packageInfo.applicationInfo.dataDir);
                newInfo.setApkName(apkString);
                newInfo.setUid(packageInfo.applicationInfo.uid);
                newInfo.setVersionName(packageInfo.versionName);
                newInfo.setVisionCode(packageInfo.versionCode);
                newInfo.setIcon(packageInfo.applicationInfo
                        .loadIcon(context.getPackageManager()));
                newInfo.setLastUpdateTime(packageInfo.lastUpdateTime);

                CommonFunctions
                        .sendDetailMsg(context, myHandler, newInfo.getAppname());
                // calculate apk size and data size
                Integer integer = Integer.valueOf((int) (new File(apkPath))
                        .length());
                long appSize = integer.intValue();
                float dataSize = 0.0f;
                if (bNeedDataSize)
                {
                    if (CommonFunctions.isBSocket6939IsListen())// 6939是否启动
                    {
                        String socketCommand = CommonFunctions
                                .socketCommand(newInfo.getDataDir(), "ZTE",
                                        "GetSize", "3");
                        dataSize = (new RootRestoreClient(context,
                                socketCommand)).getOperateResult();
                    }
                }
                float allSize = dataSize + appSize;
                newInfo.setSize(allSize);
                // size in MB, truncated to two decimals
                float useM = allSize / 1048576.0f;
                // For example, 5,000,000 bytes gives useM of about 4.768, s = 476 and an appSize
                // of 4.76.
                int s = (int) (100.0f * useM);
                newInfo.setAppSize((float) (s / 100.0));
                newInfo.prettyPrint();
                res.add(newInfo);
            }
        }
    }

    /**
     * Returns only the packages that pass needBackupThisApk, without the .odex exclusion and
     * without building records. It uses the application-wide context, and returns an empty list
     * when getInstalledPackages returns null.
     */
    public List<PackageInfo> getAllApkPakages()
    {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        PackageManager packageManager = BackupApplication.getContext()
                .getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages != null)
        {
            int count = installedPackages.size();
            for (int i = 0; i < count; i++)
            {
                PackageInfo packageInfo = installedPackages.get(i);// 包的信息
                if (needBackupThisApk(packageInfo))
                {
                    list.add(packageInfo);
                }
            }
        }
        return list;
    }

    /**
     * Builds a record for one package regardless of needBackupThisApk and excludeApkHasNoDex, and
     * returns null when the package is not installed. The size covers only the APK file, and
     * lastUpdateTime is not set, so it keeps its default of 0. The package lookup uses the
     * BackupApplication context, while the label and icon come from the passed context.
     */
    public BackupAppInfo getBackupAppInfoForPackageName(Context context,
            String packageName)
    {
        PackageInfo packageInfo = null;
        try
        {
            PackageManager packageManager = BackupApplication.getContext()
                    .getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        BackupAppInfo newInfo = new BackupAppInfo();
        String apkPath = packageInfo.applicationInfo.publicSourceDir;// 取到应用程序的apk的路径
        int apklen = apkPath.length();
        int index = apkPath.lastIndexOf("/");
        String apkString = apkPath.substring(index + 1, apklen);
        newInfo.setApkResourceDir(apkPath);
        String name = packageInfo.applicationInfo.loadLabel(
                context.getPackageManager()).toString();
        if (TextUtils.isEmpty(name))
        {
            name = packageInfo.packageName;
        }
        newInfo.setAppname(name);
        newInfo.setDataDir(packageInfo.applicationInfo.dataDir);
        newInfo.setPackageName(packageInfo.packageName);
        newInfo.setApkName(apkString);
        newInfo.setUid(packageInfo.applicationInfo.uid);
        newInfo.setVersionName(packageInfo.versionName);
        newInfo.setVisionCode(packageInfo.versionCode);
        newInfo.setIcon(packageInfo.applicationInfo.loadIcon(context
                .getPackageManager()));
        // calculate apk size
        Integer integer = Integer.valueOf((int) (new File(apkPath))
                .length());
        long appSize = integer.intValue();
        newInfo.setSize(appSize);
        // size in MB, truncated to two decimals
        float useM = appSize / 1048576.0f;
        int s = (int) (100.0f * useM);
        // Uses the same two-decimal truncation as loadAppsInfo.
        newInfo.setAppSize((float) (s / 100.0));
        return newInfo;
    }

    /**
     * Returns true when a file exists whose path is the APK path up to its first ".apk" plus
     * ".odex", so "/system/app/Foo.apk" checks for "/system/app/Foo.odex". When the path contains
     * no ".apk", odexPath stays empty and the check looks for a file named just ".odex", relative
     * to the working directory.
     */
    public static boolean excludeApkHasNoDex(String apkPath)
    {
        String odexPath = "";
        int position = apkPath.indexOf(".apk");
        if (position != -1)
        {
            odexPath = apkPath.substring(0, position);
        }
        odexPath = odexPath + ".odex";
        File odexFile = new File(odexPath);
        if (odexFile.exists())
        {
            return true;
        }
        return false;
    }

    public ArrayList<BackupAppInfo> getAppsDetailInfo()
    {
        return res;
    }
}

/*
 * Builds BackupAppInfo records for installed user applications from the platform PackageManager.
 * isUserApp decides which packages count, and hasOdex further excludes apps that have an .odex
 * file beside their APK. loadAppInfos applies both filters once per instance and fills appInfos,
 * which getAppInfos returns, and apkNames. getAppInfo builds a record for one package name without
 * these filters, and getUserPackages returns the raw PackageInfo objects that pass isUserApp.
 * Sizes are stored in bytes, with a megabyte figure truncated to two decimals.
 */
package com.talletia.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.service.RootRestoreClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInfoLoader
{
    /**
     * Filled only by loadAppInfos, in installed-package order.
     */
    private ArrayList appInfos;
    
    /**
     * 保存可备份应用的apk文件名
     */
    private List apkNames;
    
    /**
     * Set on the first loadAppInfos call, so later calls return without rescanning, even when
     * their arguments differ.
     */
    private boolean loaded;
    
    public AppInfoLoader()
    {
        appInfos = new ArrayList();
        loaded = false;
        apkNames = new ArrayList();
    }
    
    public AppInfoLoader(Context context, boolean needCalculateObbsize)
    {
        appInfos = new ArrayList();
        loaded = false;
        apkNames = new ArrayList();
        loadAppInfos(context, needCalculateObbsize, null);
    }
    
    /**
     * A package flagged system, persistent, factory-test or test-only is rejected, except one
     * hard-coded package whose APK lies under /data/app/. Every other package is accepted unless
     * its name is in filterPkgNames.
     */
    public static boolean isUserApp(PackageInfo packageInfo)
    {
        boolean result = false;
        int flags = packageInfo.applicationInfo.flags;
        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_PERSISTENT) != 0
                || (flags & ApplicationInfo.FLAG_FACTORY_TEST) != 0
                || (flags & ApplicationInfo.FLAG_TEST_ONLY) != 0)
        {
            if (packageInfo.packageName.equals("com.talletia.heartyservice"))
            {
                if (packageInfo.applicationInfo.publicSourceDir.startsWith("/data/app/"))
                {
                    result = true;
                }
            }
            return result;
        }
        else
        {
            String filterPkgNames[] = {"com.talletia.backup.mmi", "org.zx.AuthComp"};
            int i = 0;
            int length = filterPkgNames.length;
            while (i < length)
            {
                String filterPkg = filterPkgNames[i];
                if (packageInfo.packageName.equals(filterPkg))
                {
                    return result;
                }
                i++;
            }
            
            result = true;
        }
        return result;
    }
    
    /**
     * Builds the .odex path by cutting the path at the first ".apk" and appending ".odex":
     * "/data/app/x-1.apk" becomes "/data/app/x-1.odex". A path without ".apk" gets ".odex"
     * appended to the whole path.
     */
    public static boolean hasOdex(String apkFullPath)
    {
        int index = apkFullPath.indexOf(".apk");
        String odexFullPath = "";
        if (index != -1)
        {
            odexFullPath = apkFullPath.substring(0, index);
        }
        odexFullPath += ".odex";
        
        File file = new File(odexFullPath);
        if (file.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns null when the package is not installed. The lookup uses the application-wide
     * PackageManager, while the label and icon come from the context's one. Unlike loadAppInfos,
     * no user-app or odex filter runs, no extra size is added and lastUpdateTime is not set.
     */
    public BackupAppInfo getAppInfo(Context context, String appPackageName)
    {
        PackageInfo packageInfo = null;
        PackageManager packageManager = BackupApplication.getInstance().getPackageManager();
        
        try
        {
            packageInfo = packageManager.getPackageInfo(appPackageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        
        BackupAppInfo appInfo = new BackupAppInfo();
        
        // apk存放地址
        String apkFullPath = packageInfo.applicationInfo.publicSourceDir;
        int length = apkFullPath.length();
        
        // apk文件名
        String apkName = apkFullPath.substring(apkFullPath.lastIndexOf("/") + 1, length);
        
        appInfo.setApkResourceDir(apkFullPath);
        String appname = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        // An empty label falls back to the package name, so the record always has a display name.
        appInfo.setAppname(TextUtils.isEmpty(appname) ? packageInfo.packageName : appname);
        appInfo.setDataDir(packageInfo.applicationInfo.dataDir);
        appInfo.setPackageName(packageInfo.packageName);
        appInfo.setApkName(apkName);
        appInfo.setUid(packageInfo.applicationInfo.uid);
        appInfo.setVersionName(packageInfo.versionName);
        appInfo.setVisionCode(packageInfo.versionCode);
        appInfo.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
        
        long appSize = Integer.valueOf((int)(new File(apkFullPath).length()));
        // setSize keeps bytes. The next line converts to megabytes and truncates, rather than
        // rounds, to two decimals: 1,500,000 bytes is 1.4305 MB, times 100 is 143.05, the cast
        // gives 143, and the result is 1.43.
        appInfo.setSize(appSize);
        // 保留两位小数
        appInfo.setAppSize((float)(((int)(appSize / (1024.0f * 1024.0f) * 100)) / 100.0));
        
        return appInfo;
    }
    
    /**
     * Uses the same isUserApp test as loadAppInfos but skips the odex check, so it can return
     * packages that loadAppInfos leaves out.
     */
    public List getUserPackages()
    {
        List userPackages = new ArrayList();
        PackageManager packageManager = BackupApplication.getInstance().getPackageManager();
        List installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages != null)
        {
            int j = installedPackages.size();
            for (int i = 0; i < j; i++)
            {
                PackageInfo packageInfo = (PackageInfo)installedPackages.get(i);
                
                // 自定义判断方法
                if (isUserApp(packageInfo))
                {
                    userPackages.add(packageInfo);
                }
            }
        }
        return userPackages;
    }
    
    public void loadAppInfos(Context context, boolean needCalculateObbsize, Handler detailHandler)
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        PackageManager packageManager = context.getPackageManager();
        List installedPackages = packageManager.getInstalledPackages(0);
        
        int j;
        // A null package list is treated as empty.
        if (installedPackages != null)
        {
            j = installedPackages.size();
        }
        else
        {
            j = 0;
        }
        for (int i = 0; i < j; i++)
        {
            PackageInfo packageInfo = (PackageInfo)installedPackages.get(i);
            
            if (!isUserApp(packageInfo))
            {
                continue;
            }
            
            String apkFullPath = packageInfo.applicationInfo.publicSourceDir;
            
            // Apps with a separate .odex file are skipped entirely, so they appear in neither
            // appInfos nor apkNames.
            if (hasOdex(apkFullPath))
            {
                continue;
            }
            
            int lastSlashIndex = apkFullPath.lastIndexOf("/") + 1;
            // The end index is the string length, so apkName keeps the ".apk"
            // suffix.
            int endIndex = apkFullPath.length();
            String apkName = apkFullPath.substring(lastSlashIndex, endIndex);
            // Entries are added in the same order as appInfos.
            apkNames.add(apkName);
            
            BackupAppInfo appInfo = new BackupAppInfo();
            appInfo.setApkResourceDir(apkFullPath);
            
            String appname = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            if (TextUtils.isEmpty(appname))
            {
                appname = packageInfo.packageName;
            }
            appInfo.setAppname(appname);
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setDataDir(packageInfo.applicationInfo.dataDir);
            appInfo.setApkName(apkName);
            appInfo.setUid(packageInfo.applicationInfo.uid);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setVisionCode(packageInfo.versionCode);
            appInfo.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
            
            // The app name goes to detailHandler before the size is computed, so a report is sent
            // ahead of the root size query for each app.
            BackupCommonUtils.sendDetailMessage(context, detailHandler, appInfo.getAppname());
            long appSize = Integer.valueOf((int)new File(apkFullPath).length());
            
            float obbSize = 0.0f;
            // The extra size is queried through the root service only when the caller asks for it
            // and root access is available. Otherwise totalSize is the APK length alone. The
            // command is the data directory plus fixed fields joined with semicolons.
            if (needCalculateObbsize && BackupCommonUtils.checkRootAccess())
            {
                String dataPath = appInfo.getDataDir();
                String sendCmdString =
                        BackupCommonUtils.joinWithSemicolon(dataPath,
                                "ZTE",
                                "GetSize",
                                "3");
                
                obbSize = new RootRestoreClient(context, sendCmdString).getOperateResult();
            }
            float totalSize = obbSize + appSize;
            
            // Applies the same two-decimal truncation as getAppInfo, here to the APK length plus
            // the queried size.
            appInfo.setSize(totalSize);
            // 保留两位小数
            appInfo.setAppSize((float)(((int)(totalSize / (1024.0f * 1024.0f) * 100)) / 100.0));
            
            appInfo.prettyPrint();
            appInfos.add(appInfo);
        }
    }
    
    public ArrayList getAppInfos()
    {
        return appInfos;
    }
}

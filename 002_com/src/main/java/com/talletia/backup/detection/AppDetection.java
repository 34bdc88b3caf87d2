/*
 * Checks one installed package against its saved APK copy, rates how far that backup lags, and can
 * back the app up again. detect compares the file in the APK directory with the installed version
 * and sets status. The manager then reads getPenalty to score the result, and backup runs an APPS
 * composer that marks the detection Perfection on success. Icon and label are loaded only for
 * packages that still need backup, so they stay null for up-to-date ones.
 */
package com.talletia.backup.detection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.AppInfoLoader;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.engine.BackupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDetection extends BaseDetection
{

    /**
     * Installed package this detection describes; detect, backup and getPackageName all
     * dereference it.
     */
    PackageInfo packageInfo = null;

    Drawable icon = null;

    String label = null;

    public AppDetection(PackageInfo pi)
    {
        packageInfo = pi;
    }

    @Override
    public void detect()
    {
        // The saved copy is expected at the APK directory plus the package name and ".apk", e.g.
        // com.example.notes maps to com.example.notes.apk.
        String path = StoragePaths.getApkDir();
        File apk = new File(path, packageInfo.packageName + ".apk");

        if (!apk.exists())
        {
            status = DetectionStatus.Not_Backup;
            loadAppInfo();
        }
        else
        {
            Context context = BackupApplication.getInstance();
            ApkInfo info = new ApkInfo();
            ApkRestoreManager manager = ApkRestoreManager.getInstance();
            boolean exist = manager.tryLoadApkInfo(context, apk.getPath(),
                    info);
            // An APK that cannot be read counts as outdated too. For example, a saved versionCode
            // of 5 against an installed 7 gives Need_Backup_Updates, while a saved 7 or higher
            // gives Perfection.
            if (!exist || (info.getVersionCode() < packageInfo.versionCode))
            {
                status = DetectionStatus.Need_Backup_Updates;
                loadAppInfo();
            }
            else
            {
                status = DetectionStatus.Perfection;
            }
        }
    }

    /**
     * Fills icon and label from the package manager, falling back to the package name when the
     * label is empty.
     */
    private void loadAppInfo()
    {
        icon = packageInfo.applicationInfo.loadIcon(BackupApplication.getInstance()
                .getPackageManager());
        label = packageInfo.applicationInfo.loadLabel(
                BackupApplication.getInstance().getPackageManager()).toString();
        if (TextUtils.isEmpty(label))
        {
            label = packageInfo.packageName;
        }
    }

    @Override
    public int getPenalty()
    {
        // Every other status, including Not_Dectected, costs a flat 2 points.
        if (status.equals(DetectionStatus.Perfection)
                || status.equals(DetectionStatus.Ignore))
        {
            return 0;
        }

        return -2;
    }

    @Override
    public int backup(String path, Context context)
    {
        AppInfoLoader loader = new AppInfoLoader();
        BackupAppInfo app = loader.getAppInfo(context, packageInfo.packageName);

        // not enough free space for the app
        if (app.getAppSize() > FileUtils.getSdAvailableSize())
        {
            // Returns before any composing, so status is unchanged and the app still counts as
            // pending.
            return CommDefine.OKB_TASK_DBFULL;
        }

        List data = new ArrayList();
        data.add(app);

        BackupItem item = new BackupItem(DataType.APPS, data);

        Composer composer = ComposerFactory.createComposer(item, context);

        // Output goes to the apps output path from StoragePaths, not to the path argument.
        composer.setOutPath(StoragePaths.getAppsOutPath());
        composer.init();
        int rst = composer.compose();
        Logger.debug("DataDetections:" + composer.getName() + " result:" + rst);

        // 8193: backup succeeded
        if (rst == CommDefine.OKB_TASK_SUCCESS)
        {
            status = DetectionStatus.Perfection;
        }

        return rst;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public String getLabel()
    {
        return label;
    }

    public String getPackageName()
    {
        return packageInfo.packageName;
    }
}

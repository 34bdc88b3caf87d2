/*
 * Backs up and restores installed apps and lists the APKs found in the backup folders. Backup
 * copies an app's APK into the composer's folder and, if CommonFunctions reports the root socket
 * as listening, has RootRestoreClient archive the app's data directory into a .tar beside it.
 * Restore installs the APK through the same client unless the version already matches, then
 * unpacks the matching .tar (or a per-package directory layout) into the app data area. Every root
 * step is a command string from CommonFunctions.socketCommand run by constructing a
 * RootRestoreClient, and a zero result counts as success. Batch entry points report to the
 * Composer with setAttached followed by increaseComposed.
 */
package com.talletia.backup.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.utils.HanziToPinyin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppsAction {
    private static final int CMP_GREATER_THAN = 1;
    private static final int CMP_EQUAL = 0;
    private static final int CMP_LESS_THAN = -1;

    private static boolean bCancelOperation = false;

    public int getTaskResult() {
        return taskResult;
    }

    public int getAppResult() {
        return appResult;
    }

    private int taskResult = 0;
    /**
     * Result of the most recent applicationsBackup call; each call overwrites it, so getAppResult
     * only describes the last app handled.
     */
    private int appResult = 0;

    public static boolean isBCancelOperation() {
        return bCancelOperation;
    }

    public static void setBCancelOperation(boolean cancelOperation) {
        bCancelOperation = cancelOperation;
    }

    /**
     * Walks every restore directory from PathInfo and parses each file whose path contains ".apk"
     * anywhere. A directory that lists as null is skipped. A file is kept only if it parses with
     * an icon, a label and a package name. With nothing found the result is an empty list, not
     * null.
     */
    public List<ApkInfo> getBackupedAppInfoList() {
        ArrayList<ApkInfo> apkList = new ArrayList<ApkInfo>();
        List<String> apkPath = PathInfo.getRestoreApkPathList();
        for (String desPath : apkPath) {
            File desFile = new File(desPath);
            File[] files = desFile.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    String filePath = file.getPath();
                    if (filePath.contains(".apk")) {
                        ApkInfo apk = new ApkInfo();
                        if (getApkInfoFromAPKEx(BackupApplication.getContext(), filePath, apk)) {
                            if (apk.getPackageName() != null) {
                                apkList.add(apk);
                            }
                        }
                    }
                }
            }
        }
        return apkList;
    }


    public void applicationsBackup(
            BackupAppInfo appInfo, Composer compose)
    {
        String desPath = compose.getPath();
        String appname = appInfo.getPackageName() + ".apk";
        String apkSourceDir = appInfo.getApkResourceDir();
        // Called for its side effect: any APK already in the destination with the same package is
        // deleted before the new copy is written.
        apkIsNeedToBackup(appInfo, compose);
        AppsCopyAppToSD cpts = new AppsCopyAppToSD();
        // A false return from the copy makes the app count as failed below, and its data is not
        // archived.
        boolean ret = cpts.copy1App2SD(apkSourceDir, desPath, appname, compose);

		// Data is archived only when the APK copy worked and the user has not cancelled, so a data
		// .tar never exists without its APK from the same run.
		if (!compose.isCancel() && ret)
		{
			appResult = backupAppData(appInfo, compose, desPath, appname);
		} 
		else
		{
			appResult = CommDefine.OKB_TASK_FAIL;
		}
		
		// On cancel, both artifacts are removed by name, so a cancelled app leaves nothing half
		// written. desPath is joined without a separator, so it must already end with one. For
		// example, "/sdcard/bk/" and "com.a" give "/sdcard/bk/com.a.tar".
		if (compose.isCancel())
		{
			File apk = new File(desPath + appInfo.getPackageName() + ".apk");
			if (null != apk && apk.exists())
			{
				boolean bRet = apk.delete();
				Logging.d("delete file result: " + bRet);
			}
			
			File data = new File(desPath + appInfo.getPackageName() + ".tar");
			if (null != data && data.exists())
			{
				boolean bRet = data.delete();
				Logging.d("delete file result: " + bRet);
			}
			appResult = CommDefine.OKB_TASK_CANCEL;
		}
		
		// The result is attached before the progress count advances; this happens for success,
		// failure and cancel alike.
		compose.setAttached(appResult);
		compose.increaseComposed();
	}

    /**
     * Without the root socket listening, this still returns success, so the backup holds only the
     * APK. The .tar name is the APK name with "tar" in place of "apk", which is how
     * restoreAppsInOriginCase finds it again.
     */
    private int backupAppData(BackupAppInfo appInfo, Composer compose, String desPath, String appname) {
        updateG1ApkAndTar(appInfo, appname);

        int result = CommDefine.OKB_TASK_SUCCESS;

        if (CommonFunctions.isBSocket6939IsListen()) {
            String uid = String.valueOf(appInfo.getUid());
            String src = appInfo.getDataDir() + "/";
            String des = desPath + appInfo.getPackageName() + ".tar";
            // For this one package, its external-storage data folder is first copied with a
            // separate command. That result is only printed and does not affect the returned code.
            if (appInfo.getPackageName().equals("com.imangi.templerun2")) {
                String extSD = Environment.getExternalStorageDirectory().getAbsolutePath();
                File dataFileInSD = new File(extSD + "/Android/data/" + appInfo.getPackageName());
                if (dataFileInSD.exists()) {
                    String cmd = CommonFunctions.socketCommand(dataFileInSD.getAbsolutePath(), "/data/data/", uid, "5");
                    RootRestoreClient rc = new RootRestoreClient(compose.getContext(), cmd);
                    System.out.println(rc.getOperateResult());
                }
            }
            String data = CommonFunctions.socketCommand(src, des, uid, "4");
            RootRestoreClient rc = new RootRestoreClient(compose.getContext(), data);
            int copyResult = rc.getOperateResult();
            // Only a zero result from the root client counts as success; any other value fails
            // this app's backup.
            if (0 == copyResult) {
                result = CommDefine.OKB_TASK_SUCCESS;
            } else {
                result = CommDefine.OKB_TASK_FAIL;
            }
        }
        return result;
    }

    /**
     * Removes any older first-generation copies of this app's APK and data archive, so that after
     * a fresh backup the package is found only in the current location.
     */
    private void updateG1ApkAndTar(BackupAppInfo appInfo, String appname) {
        String updatePath = PathInfo.getAppFullPathG1();
        updatePath = updatePath + appname;
        File apkFile = new File(updatePath);
        if (apkFile.exists()) {
            boolean bDel = apkFile.delete();
            Logging.i("bDel" + bDel);
        }

        updatePath = PathInfo.getAppFullPathG1();
        updatePath = updatePath + appInfo.getPackageName() + ".tar";
        File tarFile = new File(updatePath);
        if (tarFile.exists()) {
            boolean bDelTar = tarFile.delete();
            Logging.i("bDelTar = " + bDelTar);
        }
    }


    /**
     * Scans the destination and parses each .apk. It deletes the first one whose package equals
     * the app being backed up and then stops. Files that fail to parse are left alone.
     */
    private boolean apkIsNeedToBackup(BackupAppInfo appInfo, Composer compose)
    {
        boolean bResult = false;
        boolean bFound = false;
        String desPath = compose.getPath();

        File sdPath = new File(desPath);
        File[] files = sdPath.listFiles();
        if ( files != null && files.length > 0 )
        {
            for(File file : files)
            {
                String filePath = file.getPath();
                if(filePath.contains(".apk"))
                {
                    ApkInfo apk = new ApkInfo();
                    boolean bRet =  getApkInfoFromAPKEx(compose.getContext(), filePath, apk);
                    if (bRet)
                    {
                        String filename  = apk.getPackageName();
                        String srcname = appInfo.getPackageName();
                        if ((filename != null) && (filename.equals(srcname)))
                        {
                            boolean bDel = file.delete();
                            Logging.i("bDel" + bDel);
                            break;
                        }
                    }
                }
            }
        }

        if (!bFound)
        {
            bResult = true;
        }
        return  bResult;
    }

    /**
     * Only an entry the list does not already contain gets its installed state and pinyin name
     * filled in before it is appended.
     */
    public void updateFileList(List<ApkInfo> fileList, ApkInfo apkInfo) {
        if (!fileList.contains(apkInfo)) {
            setApkInfoInstalledAndPinyin(apkInfo);
            fileList.add(apkInfo);
        }
    }

    /**
     * The two sorts rely on Collections.sort being stable. After sorting by pinyin, the sort by
     * install state keeps the alphabetical order inside each group. The result is uninstalled apps
     * first, then installed ones, each alphabetical. The method returns null rather than an empty
     * list when storage is not mounted or nothing was found.
     */
    public List<ApkInfo> getApkInfoListFromPath() {
        List<ApkInfo> fileList = new ArrayList<ApkInfo>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                getRestoreFileListFormPath(fileList);
                Collections.sort(fileList, new PinyinComparator());
                Collections.sort(fileList, new InstallComparator());
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }
        }
        if (0 == fileList.size()) {
            fileList = null;
        }
        return fileList;
    }

    private List<String> getInstallApps(Context context) {
        List<String> installedApps = new ArrayList<String>();
        List<PackageInfo> installApkList = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < installApkList.size(); i++) {
            PackageInfo pak = installApkList.get(i);
            // 判断是否为非系统预装的应用程序
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                installedApps.add(pak.packageName);
            }
        }
        return installedApps;
    }

    /**
     * Each file in each restore directory goes through getApkInfoFromSDCard, which does the .apk
     * and size filtering. Any exception is logged, and whatever was collected so far is kept.
     */
    private void getRestoreFileListFormPath(List<ApkInfo> fileList) {
        try {
            ApkInfo apkInfo;
            Context cx = BackupApplication.getContext();
            List<String> apkPath = PathInfo.getRestoreApkPathList();
            for (String strPath : apkPath) {
                File sdPath = new File(strPath);
                File[] files = sdPath.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        apkInfo = new ApkInfo();
                        boolean bRet = getApkInfoFromSDCard(cx, file, apkInfo);
                        if (bRet) {
                            addToFileList(fileList, apkInfo);
                        }
                    }
                }
            }

            //将已改名的TD备份应用名字改为正常名字
            TDCompatibleTools TDTool = new TDCompatibleTools(cx);
            // Runs after all folders are collected, so the adjustment sees the complete list.
            TDTool.updataListWithTDAPK(fileList);

        } catch (Exception e) {
            Logging.e(e.getMessage());
        }
    }

    private void setApkInfoInstalledAndPinyin(ApkInfo apkInfo) {
        String packageName = apkInfo.getPackageName();

        setApkInstalledInfo(apkInfo, packageName);
        setApkInfoApkNamePinyin(apkInfo);
    }

    /**
     * A package that is not installed leaves both the installed and same-version fields as they
     * were. Otherwise the version codes are compared: a backup with 12 against an installed 12 is
     * the same version, while 13 is not. applicationsRestore skips reinstalling when they match.
     */
    private void setApkInstalledInfo(ApkInfo apkInfo, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = BackupApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        apkInfo.setInstalled(true);
        boolean bResult = apkInfo.getVersionCode() == packageInfo.versionCode ? true : false;
        apkInfo.setSameVersionCode(bResult);
    }

    /**
     * When no pinyin is produced the field stays unset, and PinyinComparator sorts such entries
     * first.
     */
    private void setApkInfoApkNamePinyin(ApkInfo apkInfo) {
        String pinyinName = HanziToPinyin.getInstance().getFullPinYin(apkInfo.getApkName());
        if (pinyinName != null) {
            apkInfo.setApkNamePinYin(pinyinName);
        }
    }

    public void addToFileList(List<ApkInfo> fileList, ApkInfo apkInfo) {
        // APKs outside the current app path belong to the first generation
        if (!apkInfo.getApkDir().contains(PathInfo.getAppPath())) {
            apkInfo.setGenerationOne(true);
        }
        updateFileList(fileList, apkInfo);
    }

    /**
     * The parse result of getApkInfoFromAPKEx is not checked here; success instead means a
     * non-empty app name. The size is stored in MiB: 3,145,728 bytes / 1,048,576 gives 3.0. Empty
     * files and non-.apk paths return false without parsing.
     */
    public boolean getApkInfoFromSDCard(Context cx, File file, ApkInfo apkInfo) {
        boolean bRet = false;
        if (file.getPath().contains(".apk")) {
            long appSize = file.length();
            if (appSize > 0) {
                AppsAction.getInstance().getApkInfoFromAPKEx(
                        cx, file.getPath(), apkInfo);
                // Stores the full file path, not its parent directory, and does so even when the
                // name check below fails.
                apkInfo.setApkDir(file.getPath());
                if ((apkInfo.getApkName() != null)
                        && (apkInfo.getApkName().length() != 0)) {
                    float size = (float) appSize / (1 << 20);
                    apkInfo.setApkSize(size);
                    bRet = true;
                }

            } else {
                bRet = false;
            }
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values half up. At density 2.0, 45 px gives
     * 22.5 + 0.5 = 23 dp. If the context cannot supply metrics, the result is 0.
     */
    public static int px2dip(Context context, float pxValue) {
        int dip = 0;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            dip = (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return dip;
    }

    /**
     * Same rounding as px2dip in the other direction. At density 1.5, 60 dp gives 90.0 + 0.5,
     * which truncates to 90 px. If the context cannot supply metrics, the result is 0.
     */
    public static int dip2px(Context context, float dipValue) {
        int px = 0;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            px = (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return px;
    }

    /**
     * Renders the drawable into a square bitmap. The side is 60 dp by default, 80 on xhdpi and 120
     * on xxhdpi; xhdpi is tested first. Any failure, such as a null drawable, is logged and gives
     * null.
     */
    public Bitmap drawableToBitmap(Context cx, Drawable drawable) {
        Bitmap bitmap = null;
        try {
            int bitmapDip = 60;
            if (CommonFunctions.isXhdipPhone()) {
                bitmapDip = 80;
            } else if (CommonFunctions.isXXhdipPhone()) {
                bitmapDip = 120;
            }
            int bimapDx = dip2px(cx, bitmapDip);
            // Opaque drawables use RGB_565, which has no alpha and needs half the memory. Anything
            // with transparency keeps ARGB_8888 so edges are not lost.
            bitmap = Bitmap.createBitmap(bimapDx, bimapDx,
                    drawable.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bimapDx, bimapDx);
            drawable.draw(canvas);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }

        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. If compress throws, whatever
     * bytes were already written are returned, possibly none.
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return baos.toByteArray();
    }

    /**
     * An empty array gives null without decoding. A null array throws NullPointerException when
     * its length is read.
     */
    public Bitmap bytes2Bitmap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * Eagerly created shared instance. The constructor is not private, so other instances can
     * exist, each with its own appResult.
     */
    private static final AppsAction mInstance = new AppsAction();

    /* The cloud disk's app jobs, which ApkRestoreManager does. */
    /** Copies the app, its data and its icon into dir, ready to upload. */
    public int backupApplicationsCloud(BackupAppInfo appInfo, Context context, String dir) {
        return ApkRestoreManager.getInstance().restoreAppWithData(appInfo, context, dir);
    }

    public int restoreApplicationsCloud(String apkPath) {
        return ApkRestoreManager.getInstance().restoreApkByPath(apkPath);
    }

    public static AppsAction getInstance() {
        return mInstance;
    }

    /**
     * Divides by 1024 at most twice, using integer division that truncates. For example, 1,572,864
     * bytes becomes 1536 and then 1, giving {"1","MB"}. Sizes under 1024 get no unit. Anything
     * larger stays in MB with grouping, so 5 GiB becomes "5,120" in a locale that uses commas.
     */
    public String[] filesize(long size) {
        String str = "";
        if (size >= 1024) {
            str = "KB";
            size = size / 1024;
            if (size >= 1024) {
                str = "MB";
                size = size / 1024;
            }
        }
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingSize(3);
        String result[] = new String[2];
        result[0] = formatter.format(size);
        result[1] = str;
        return result;
    }

    /**
     * Any exception, including a null archive info from an unparseable file, makes this return
     * false. It also returns false when the icon or label is missing, but fields already set on AI
     * before that point stay set.
     */
    public boolean getApkInfoFromAPKEx(Context context, String apkPath,
                                       ApkInfo AI) {
        boolean bResult = true;

        try {
            getApkInfo(context, apkPath, AI);
            if ((AI.getApkIcon() == null) || (AI.getApkName() == null)) {
                bResult = false;
            }
        } catch (Exception e) {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Order matters: the application info supplies the resource IDs, and the Resources built over
     * the same APK file is the table those IDs are resolved against in setAI.
     */
    private void getApkInfo(Context context, String apkPath, ApkInfo AI)
            throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException {
        ApplicationInfo info = getAppInfo(apkPath);
        Method addAssetPathMethod = getAddAssetPath();
        Resources res = getResource(context, apkPath, addAssetPathMethod);
        setAI(context, apkPath, AI, info, res);
    }

    /**
     * The icon and label IDs belong to the APK's own resource table, so they are read through res,
     * not the context's resources. An icon ID of 0 leaves the icon unset, which
     * getApkInfoFromAPKEx then reports as failure.
     */
    private void setAI(Context context, String apkPath, ApkInfo AI,
                       ApplicationInfo info, Resources res) {
        String temp;
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        if (info.icon != 0) {
            icon = res.getDrawable(info.icon);
            AI.setApkIcon(icon);
        }

        // An empty label string from the APK's resources, or no label resource at all, falls back
        // to the package manager's label for the same info.
        if (info.labelRes != 0) {
            temp = res.getText(info.labelRes).toString();

            if (TextUtils.isEmpty(temp)) {
                temp = pm.getApplicationLabel(info).toString();
            }
            AI.setApkName(temp);
        } else {
            temp = pm.getApplicationLabel(info).toString();
            AI.setApkName(temp);

        }

        if (info.packageName != null) {
            temp = info.packageName;
            AI.setPackageName(temp);
        }

        // A second archive parse supplies the version code. If it returns null, the version code
        // is left as it was.
        PackageInfo infoEx = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        if (infoEx != null) {
            AI.setVersionCode(infoEx.versionCode);
        }

    }

    /**
     * Builds a fresh AssetManager through its no-argument constructor, points it at the APK file,
     * and wraps it in Resources. The current display metrics and configuration are reused so that
     * drawables resolve for this screen's density.
     */
    private Resources getResource(Context context, String apkPath,
                                  Method addAssetPathMethod)
            throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException {
        String assetManagerClassName = "android.content.res.AssetManager";
        Class<?> assetManagerClass = Class.forName(assetManagerClassName);
        Constructor<?> assetManagerCtor = assetManagerClass
                .getConstructor((Class[]) null);
        Object assetManager = assetManagerCtor.newInstance((Object[]) null);
        Object[] args = new Object[1];
        args[0] = apkPath;
        addAssetPathMethod.invoke(assetManager, args);

        Class<Resources> resourcesClass = Resources.class;
        Resources res = context.getResources();
        Class<?>[] typeArgs = new Class[3];
        typeArgs[0] = assetManager.getClass();
        typeArgs[1] = res.getDisplayMetrics().getClass();
        typeArgs[2] = res.getConfiguration().getClass();
        Constructor<Resources> resourcesCtor = resourcesClass
                .getConstructor(typeArgs);
        args = new Object[3];
        args[0] = assetManager;
        args[1] = res.getDisplayMetrics();
        args[2] = res.getConfiguration();

        return resourcesCtor.newInstance(args);
    }

    private Method getAddAssetPath() throws ClassNotFoundException,
            NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        String assetManagerClassName = "android.content.res.AssetManager";
        Class<?> assetManagerClass = Class.forName(assetManagerClassName);

        Class<?>[] typeArgs = new Class[1];
        typeArgs[0] = String.class;

        return assetManagerClass.getDeclaredMethod(
                "addAssetPath", typeArgs);
    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse. Reading applicationInfo then
     * throws, and getApkInfoFromAPKEx catches it.
     */
    private ApplicationInfo getAppInfo(String apkPath)
            throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException {
        // The platform's package parser no longer has the String constructor; the package manager reads the file.
        return BackupApplication.getContext().getPackageManager().getPackageArchiveInfo(apkPath, 0).applicationInfo;
    }

    private ApplicationInfo parseAppInfo(String apkPath,
                                         Method parsePackageMethod, Constructor<?> parserCtor)
            throws InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchFieldException {
        Object[] args;
        Object pkgParser = parserCtor.newInstance(apkPath);

        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();

        args = new Object[4];
        args[0] = new File(apkPath);
        args[1] = apkPath;
        args[2] = metrics;
        args[3] = 0;
        Object pkg = parsePackageMethod.invoke(pkgParser, args);

        Field appInfoField = pkg.getClass().getDeclaredField("applicationInfo");
        return (ApplicationInfo) appInfoField.get(pkg);
    }

    private Constructor<?> parserConstructor() throws ClassNotFoundException,
            NoSuchMethodException {
        Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
        Class<?>[] typeArgs;
        typeArgs = new Class[1];
        typeArgs[0] = String.class;
        return parserClass.getConstructor(typeArgs);
    }

    private Method parsePackageMtd() throws ClassNotFoundException,
            NoSuchMethodException {
        Class<?> parserClass = Class.forName("android.content.pm.PackageParser");

        Class<?>[] parserMethodArgs = new Class[4];
        parserMethodArgs[0] = File.class;
        parserMethodArgs[1] = String.class;
        parserMethodArgs[2] = DisplayMetrics.class;
        parserMethodArgs[3] = int.class;
        return parserClass.getDeclaredMethod(
                "parsePackage", parserMethodArgs);
    }


    /**
     * Builds the complete app detail list on every call and returns the uid of the first package
     * that matches. It returns 0 when none matches, and callers pass that on as the string "0".
     */
    public int getApkUid(String apkPackage) {
        int iUid = 0;
        AppsGetAppsInfo gai = new AppsGetAppsInfo(BackupApplication.getContext(), false);
        ArrayList<BackupAppInfo> apkinfo = gai.getAppsDetailInfo();
        for (int i = 0; i < apkinfo.size(); i++) {
            if (apkinfo.get(i).getPackageName().equals(apkPackage)) {
                iUid = apkinfo.get(i).getUid();
                break;
            }
        }
        return iUid;
    }

    /**
     * Recognises the layout where an APK has a sibling directory named after its package. For
     * example, "/sdcard/bk/com.a.apk" together with a directory "/sdcard/bk/com.a" qualifies.
     */
    private boolean isTD_APK(String fullPath) {
        boolean bResult = false;

        ApkInfo apkInfo = new ApkInfo();
        AppsAction.getInstance().getApkInfoFromAPKEx(BackupApplication.getContext(), fullPath, apkInfo);
        if (apkInfo.getPackageName() != null) {
            File apk = new File(fullPath);
            if (apk.exists()) {
                String dir = apk.getParent();
                String data = dir + "/" + apkInfo.getPackageName();
                File dataFile = new File(data);
                if (dataFile.exists() && dataFile.isDirectory()) {
                    bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * A non-zero install result fails at once. The parsed package name is checked with
     * isPackageNameForPath before any path is built from it.
     */
    private int apkTDRestore(
            String appsListNode, int copyResult) {
        int result = CommDefine.OKB_TASK_FAIL;

        if (copyResult != 0) {
            Logging.e("apkTDRestore copyResult = " + copyResult);
        } else {
            ApkInfo apk = new ApkInfo();
            boolean bRet = AppsAction.getInstance().getApkInfoFromAPKEx(BackupApplication.getContext(), appsListNode, apk);
            if (!bRet) {
                Logging.e("apkTDRestore bRet = " + bRet);
            } else if (!isPackageNameForPath(apk.getPackageName())) {
                Logging.e("apkTDRestore invalid package name");
            } else {
                result = doRestoreTDApps(appsListNode, apk);
            }
        }
        return result;
    }

    /**
     * The data folder is the text before the first occurrence of the package name. For example,
     * "/sdcard/bk/com.a.apk" gives "/sdcard/bk/" and then "/sdcard/bk/com.a/com.a". The apk path
     * must contain the package name; otherwise indexOf gives -1 and substring throws. If that data
     * path does not exist, the APK-only restore counts as success.
     */
    private int doRestoreTDApps(String appsListNode, ApkInfo apk) {
        int restoreResult = CommDefine.OKB_TASK_SUCCESS;
        String filename = apk.getPackageName();
        int index = appsListNode.indexOf(filename);
        String dataPath = appsListNode.substring(0, index);
        String path = dataPath + filename + "/" + filename;
        File file = new File(path);
        if (file.exists()) {
            String uid = Integer.toString(AppsAction.getInstance().getApkUid(filename));
            // The four commands run in a chain. Each one runs only if the previous one returned 0,
            // and the first non-zero code is logged and turns the result into failure.
            int result = doRestoreSocketCommand(path, PathInfo.getAPPDATA() + filename, uid, "6");
            if (result == 0) {
                result = doRestoreSocketCommand(path, PathInfo.getAPPDATA(), uid, "5");
            }
            if (result == 0) {
                result = doRestoreSocketCommand(path, PathInfo.getAPPDATA() + filename, uid, "7");
            }
            if (result == 0) {
                result = doRestoreSocketCommand(path, PathInfo.getAPPDATA() + filename, uid, "8");
            }

            if (0 != result) {
                Logging.e("apkTDRestore result = " + result);
                restoreResult = CommDefine.OKB_TASK_FAIL;
            }
        }
        return restoreResult;
    }

    /**
     * Rejects empty names, path separators and "..", so the name can be appended to data paths
     * without leaving the intended directory. "com.a" passes and "../x" fails.
     */
    private static boolean isPackageNameForPath(String name) {
        return name != null && name.length() > 0
                && !name.contains("/") && !name.contains("\\")
                && !name.contains("..");
    }

    /**
     * One root command per call, built from the same four arguments as the other helpers; the
     * client's code is returned as is.
     */
    private int doRestoreSocketCommand(String path, String des, String uid, String flag) {
        String socketCommand = CommonFunctions.socketCommand(path, des, uid, flag);
        RootRestoreClient rm = new RootRestoreClient(BackupApplication.getContext(), socketCommand);
        return rm.getOperateResult();
    }

    /**
     * apkName is used as the APK's file path, both for install and for parsing. When the backup
     * has the same version code as the installed app, copyResult stays 0, so data is restored
     * without reinstalling.
     */
    public void applicationsRestore(BackupAppInfo appInfo,
                                    Composer compose) {
        String apkName = appInfo.getApkName();
        int copyResult = 0;

        boolean sameVersion = appInfo.isSameVersionCode();
        Logging.d(apkName + sameVersion);
        if (!sameVersion) {
            copyResult = appApkInstallRestore(apkName, compose);
        }

        compose.setAttached(appApkDataRestore(apkName, copyResult));
        compose.increaseComposed();
    }


    /**
     * The client's code is passed through unchanged. restoreAppsInOriginCase maps 1 to
     * OKB_TASK_APPFULL and any other non-zero value to failure.
     */
    private int appApkInstallRestore(String apkName, Composer compose) {
        String data = CommonFunctions.socketCommand(apkName, "ZTE", "install", "0");
        RootRestoreClient install = new RootRestoreClient(compose.getContext(), data);
        return install.getOperateResult();
    }

    /**
     * Chooses between the per-package directory layout and the single .tar layout.
     */
    private int appApkDataRestore(String apkName, int copyResult) {
        int result;
        boolean bTDStatus = isTD_APK(apkName);
        if (!bTDStatus) {
            result = restoreAppsInOriginCase(apkName, copyResult);
        } else {
            result = apkTDRestore(apkName, copyResult);
        }
        return result;
    }

    // packages whose app data is not restored
    private boolean excludeApk(String path) {
        boolean result = false;
        String[] list = {
                "com.cootek.smartinput",
                "com.sohu.inputmethod.sogou",
                "org.android.seeker.reader.hgzhz",
                "com.moji.mjweather",
                "com.nd.android.pandahome2",
                "com.outfit7.talkingtom",
                "com.outfatmob.rthunder2play"};
        // Matches a substring of the whole tar path, so a directory name that contains one of
        // these strings also excludes the data.
        for (String sub : list) {
            if (path.contains(sub)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The tar path is the APK path without its last three characters, plus "tar": "/sd/com.a.apk"
     * becomes "/sd/com.a.tar". This assumes the path ends in "apk". A missing .tar or an excluded
     * package counts as success with the APK alone.
     */
    public int restoreAppsInOriginCase(String apkPath,
                                        int copyResult) {
        int appDataResult;
        if (copyResult == 1) {
            Logging.e("copyResult = " + copyResult);
            appDataResult = CommDefine.OKB_TASK_APPFULL;
        } else if (copyResult != 0) {
            Logging.e("copyResult = " + copyResult);
            appDataResult = CommDefine.OKB_TASK_FAIL;
        } else {
            ApkInfo apk = new ApkInfo();
            boolean bRet = AppsAction.getInstance().getApkInfoFromAPKEx(BackupApplication.getContext(), apkPath, apk);
            if (!bRet) {
                Logging.e("bRet = " + bRet);
                appDataResult = CommDefine.OKB_TASK_FAIL;
            } else if (!isPackageNameForPath(apk.getPackageName())) {
                Logging.e("invalid package name");
                appDataResult = CommDefine.OKB_TASK_FAIL;
            } else {
                String filename = apk.getPackageName();
                String pathT = apkPath.substring(0, apkPath.length() - 3);
                String path = pathT + "tar";
                File file = new File(path);
                if (!file.exists() || excludeApk(path)) {
                    appDataResult = CommDefine.OKB_TASK_SUCCESS;
                } else {
                    String uid = Integer.toString(AppsAction.getInstance().getApkUid(
                            filename));
                    //tar lib dir
                    int tarLibDir = tarAppLibDir(filename, path, uid);

                    appDataResult = releaseAppTar(filename, path, uid);
                    // Ownership is changed only after the archive was unpacked successfully.
                    if (appDataResult == CommDefine.OKB_TASK_SUCCESS) {
                        appDataResult = chAppDataOwn(filename, path, uid);
                    }
                    if (tarLibDir == CommDefine.OKB_TASK_SUCCESS) {
                        tarLibDir = releaseAndDelLibTar(filename, path, uid);
                        Logging.i("releaseAndDelLibTar:" + tarLibDir);
                    }

                    // For this one package, and only if the lib archive step worked, the files
                    // folder is copied out to its external-storage directory. That result is only
                    // printed.
                    if (apk.getPackageName().equals("com.imangi.templerun2")) {
                        if (tarLibDir == CommDefine.OKB_TASK_SUCCESS) {
                            String extSD = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String desInSD = extSD + "/Android/data/" + apk.getPackageName();
                            new FileHelper().creatDir(desInSD);

                            String cmd = CommonFunctions.socketCommand("/data/data/" + apk.getPackageName() + "/files", desInSD, uid, "5");
                            RootRestoreClient rc = new RootRestoreClient(BackupApplication.getContext(), cmd);
                            System.out.println(rc.getOperateResult());
                        }
                    }

                }

            }
        }
        return appDataResult;
    }

    /**
     * The temporary lib archive is deleted whether or not extracting it succeeded.
     */
    private int releaseAndDelLibTar(String filename, String path, String uid) {
        String s = path + "lib";
        String des = PathInfo.getAPPDATA() + filename + "/lib";
        String socketCommand = CommonFunctions.socketCommand(s, des, uid, "2");
        RootRestoreClient copyData = new RootRestoreClient(BackupApplication.getContext(), socketCommand);
        int dataCopy = copyData.getOperateResult();

        File libTar = new File(s);
        if (libTar.exists()) {
            boolean bDel = libTar.delete();
            Logging.i("bDel:" + bDel);
        }

        return dataCopy != 0 ? CommDefine.OKB_TASK_FAIL : CommDefine.OKB_TASK_SUCCESS;
    }

    /**
     * The source is the installed app's lib directory and the target is the temporary "<tar
     * path>lib" file that releaseAndDelLibTar reads.
     */
    private int tarAppLibDir(String filename, String path, String uid) {
        int result;
        String src = PathInfo.getAPPDATA() + filename + "/lib";
        String des = path + "lib";
        String socketCommand = CommonFunctions.socketCommand(src, des, uid, "1");
        RootRestoreClient rc = new RootRestoreClient(BackupApplication.getContext(), socketCommand);
        int copyResult = rc.getOperateResult();
        if (copyResult == 0) {
            result = CommDefine.OKB_TASK_SUCCESS;
        } else {
            Logging.e("tarAppLibDir copyResult = " + copyResult);
            result = CommDefine.OKB_TASK_FAIL;
        }
        return result;
    }

    private int chAppDataOwn(String filename, String path, String uid) {
        //change own for appdata
        String socketCommand = CommonFunctions.socketCommand(path, PathInfo.getAPPDATA() + filename, uid, "7");
        RootRestoreClient copyData = new RootRestoreClient(BackupApplication.getContext(), socketCommand);
        int dataCopy = copyData.getOperateResult();
        int result;
        if (dataCopy != 0) {
            Logging.e("chAppDataOwn dataCopy = " + dataCopy);
            result = CommDefine.OKB_TASK_FAIL;
        } else {
            result = CommDefine.OKB_TASK_SUCCESS;
        }
        return result;
    }

    private int releaseAppTar(String filename, String path, String uid) {
        // Unpacks the whole data archive into the package's folder under the app data root.
        String socketCommand = CommonFunctions.socketCommand(path, PathInfo.getAPPDATA() + filename, uid, "2");
        RootRestoreClient copyData = new RootRestoreClient(BackupApplication.getContext(), socketCommand);
        int dataCopy = copyData.getOperateResult();
        return dataCopy != 0 ? CommDefine.OKB_TASK_FAIL : CommDefine.OKB_TASK_SUCCESS;
    }

    /**
     * Returns 0 when the package is in the list and is not newer, 2 when visionCode is higher than
     * the listed version, and 1 when the package is absent. The first matching entry decides. For
     * example, listed 5 and given 6 returns 2. An entry with a null package name throws.
     */
    public int apkIsUpdated(String packageName, int visionCode,
                            List<ApkInfo> apkList) {
        int iResult = 0;

        for (ApkInfo apk : apkList) {
            String filename = apk.getPackageName();
            if (!filename.equals(packageName)) {
                continue;
            } else {
                if (visionCode > apk.getVersionCode()) {
                    iResult = 2;
                }
                return iResult;
            }
        }

        iResult = 1;
        return iResult;
    }

    /**
     * Maps uninstalled to -1 and installed to 1, so the difference is -2, 0 or 2 and uninstalled
     * entries sort first.
     */
    public static class InstallComparator implements Comparator<ApkInfo>
    {
        @Override
        public int compare(ApkInfo object1, ApkInfo object2)
        {
            int obj1Value = -1;
            int obj2Value = -1;

            if (object1.isInstalled()) {
                obj1Value = 1;
            }

            if (object2.isInstalled()) {
                obj2Value = 1;
            }

            return obj1Value - obj2Value;
        }
    }

    /**
     * Null names sort before any name. Otherwise names compare case-insensitively, so "abc" and
     * "ABC" are treated as equal.
     */
    public static class PinyinComparator implements Comparator<ApkInfo>
    {
        @Override
        public int compare(ApkInfo object1, ApkInfo object2)
        {
            String pinYin1 = object1.getApkNamePinYin();
            String pinYin2 = object2.getApkNamePinYin();
            if (pinYin1 == null)
            {
                return pinYin2 == null ? 0 : -1;
            }
            if (pinYin2 == null)
            {
                return 1;
            }
            return pinYin1.compareToIgnoreCase(pinYin2);
        }
    }

    /**
     * Reads exactly the first three restore paths. Fewer than three throws an index exception,
     * which is caught and gives null. The newest of the three dates is formatted as yyyy.MM.dd. If
     * no APK exists anywhere, epoch zero is formatted.
     */
    public String getLastBackupApkDate() {
        String sDStateString = Environment.getExternalStorageState();
        String lastTime = null;
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

                List<String> apkPath = PathInfo.getRestoreApkPathList();
                Date date1 = getLastAPKDateFromPath(apkPath.get(0));
                Date date2 = getLastAPKDateFromPath(apkPath.get(1));
                Date date3 = getLastAPKDateFromPath(apkPath.get(2));
                long dataInt1 = date1.getTime();
                long dataInt2 = date2.getTime();
                long dataInt3 = date3.getTime();
                long temp = dataInt1;

                if (temp < dataInt2) {
                    temp = dataInt2;
                }
                if (temp < dataInt3) {
                    temp = dataInt3;
                }
                lastTime = formatter.format(temp);
            } catch (Exception e) {
                Log.e("App origin null", e.toString());
            }
        }
        return lastTime;
    }

    /**
     * After sorting newest first, the first file whose path contains ".apk" gives the date, which
     * is the newest APK in the folder. An unreadable folder or one with no APK gives epoch zero.
     */
    private Date getLastAPKDateFromPath(String strPath) {
        File sdPath = new File(strPath);
        File[] files = sdPath.listFiles();
        Date date = new Date(0);
        if (null != files) {
            Arrays.sort(files, new CompratorByLastModified());
            if (files.length > 0) {
                for (File file : files) {
                    String filePath = file.getPath();
                    if (filePath.contains(".apk")) {
                        date = new Date(file.lastModified());
                        break;
                    }
                }

            }

        }
        return date;
    }

    /**
     * Orders files newest first. It returns the sign of the long difference instead of casting it
     * to int, because a cast could overflow and flip the order.
     */
    static class CompratorByLastModified implements Comparator<File> {
        public int compare(File o1, File o2) {
            long diff = o1.lastModified() - o2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}

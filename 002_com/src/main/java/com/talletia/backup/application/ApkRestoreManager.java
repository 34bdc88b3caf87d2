/*
 * Locates backed-up APK files in the configured scan folders, reads each one's name, icon, package
 * and version through the package manager and the archive's own resources, and drives restoring
 * apps and their private data or copying them out. Each privileged copy, install or ownership step
 * here is a semicolon-joined parameter string handed to RootRestoreClient, whose integer result is
 * compared with 0 and mapped to a CommDefine task code. Restoring runs restoreApp, then installApk
 * when versions differ, then dispatchRestore, which picks the package-folder layout
 * (restoreApkByCode) or the flat layout (restoreApkFile). Copying out runs composeApp or
 * restoreAppWithData, then FileCopier, then restoreUserData, and stores the outcome in
 * composeResult. One shared instance is reached through getInstance, and callers set and read a
 * static running flag.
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
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.detection.DetectionManager;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.utils.HanziToPinyin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 管理具体的应用APK
 */
public class ApkRestoreManager {
    
    /**
     * 管理类实例
     */
    private static final  ApkRestoreManager INSTANCE = new ApkRestoreManager();

    /**
     * 运行状态
     */
    private static boolean running;
    
    /**
     * 当前的备份或恢复状态
     */
    private int status = 0;
    
    /**
     * 备份恢复结果
     */
    private int composeResult = 0;

    /**
     * 以像素为单位转换为以dp为单位
     */
    public static int pxToDp(Context context, float pxValue) {
        // Divides by screen density and adds 0.5 before truncating, which rounds to nearest; e.g.
        // 45 px at density 2.0 gives 22.5 + 0.5 = 23. Any exception, such as a null context, is
        // logged and 0 is returned.
        int dPxValue = 0;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            dPxValue = (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return dPxValue;
    }

    /**
     * 恢复应用APK文件
     * @param dir
     * @param apkInfo
     * @return 恢复的结果
     */
    private int restoreApk(String dir, ApkInfo apkInfo) {
        boolean tarAppLibDirResult = true;
        int apkTDRestore = CommDefine.OKB_TASK_SUCCESS;
        String packageName = apkInfo.getPackageName();

        // In this layout the data sits in a folder named twice after the package, beside the APK's
        // folder: for dir /sdcard/bk/a.apk and package com.a the source is /sdcard/bk/com.a/com.a.
        String strRestoreSourceDir = new File(dir).getParent() + "/"
                + packageName + "/" + packageName;

        File fRestoreSourceDir = new File(strRestoreSourceDir);
        // When that folder is missing nothing is copied and the method still reports success, so
        // an APK without saved data counts as restored.
        if (fRestoreSourceDir.exists()) {
            // The installed package's uid, as a decimal string, becomes the owner argument of each
            // copy; getUidByPackage yields 0 when the package is not listed.
            String userId = Integer.toString(ApkRestoreManager.getInstance().getUidByPackage(packageName));

            // The copies form a chain: each later call runs only while the previous result is 0,
            // so the first non-zero result skips the rest and is the one logged below.
            int copyResult = runRootCopy(strRestoreSourceDir,
                    StoragePaths.getBackupRootDir() + packageName,
                    userId,
                    "");
            if(copyResult == 0) {
                copyResult = runRootCopy(strRestoreSourceDir,
                        StoragePaths.getBackupRootDir(),
                        userId,
                        "");
            }
            if(copyResult == 0) {
                copyResult = runRootCopy(strRestoreSourceDir,
                        StoragePaths.getBackupRootDir() + packageName,
                        userId,
                        "");
            }
            if(copyResult == 0) {
                copyResult = runRootCopy(strRestoreSourceDir,
                        StoragePaths.getBackupRootDir() + packageName,
                        userId,
                        "");
            }
            if (copyResult != 0) {
                tarAppLibDirResult = false;
                Logger
                        .error("apkTDRestore result = "
                                + copyResult);
            }

            if (tarAppLibDirResult) {
                apkTDRestore = CommDefine.OKB_TASK_SUCCESS;
            } else {
                apkTDRestore = CommDefine.OKB_TASK_FAIL;
            }
        }
        return apkTDRestore;
    }

    private int restoreLibDir(String packageName, String dir, String userId) {
        int returnValue = CommDefine.OKB_TASK_SUCCESS;

        // lib is appended with no separator; restoreApkFile passes the APK path with its last
        // three characters removed, so /s/com.a.apk leads to /s/com.a.lib.
        String dataDir = dir+ "lib";
        String backupTarDir = StoragePaths.getBackupRootDir() + packageName + "/lib";

        // Mode 2 with the lib entry as source and the package folder under the backup root as
        // target; copyAppLibDir runs the opposite direction with mode 1 and is called before this
        // one.
        String param = BackupCommonUtils.joinWithSemicolon(
                dataDir,
                backupTarDir,
                userId,
                "2");

        RootRestoreClient rootCopyTask = new RootRestoreClient(
                BackupApplication.getContext(),
                param);

        // The result is read right after construction; 0 counts as success and anything else maps
        // to OKB_TASK_FAIL.
        int copyResult = rootCopyTask.getOperateResult();

        // The lib entry is deleted whatever the copy returned; File.delete removes only a file or
        // an empty directory and otherwise returns false, which is just logged.
        File delfile = new File(dataDir);
        if (delfile.exists()) {
            boolean bDel = delfile.delete();
            Logger.info("bDel:" + bDel);
        }

        if (copyResult != 0) {
            returnValue = CommDefine.OKB_TASK_FAIL;
        }

        return returnValue;
    }

    /**
     * Packs source, target, owner uid and the fourth argument into one semicolon-joined string,
     * the form every RootRestoreClient call in this class uses, and returns the raw result with 0
     * meaning success.
     */
    private int runRootCopy(String sourceDir, String apkSubRestoreDir, String userId,
                           String excludeFiles) {
        String param = BackupCommonUtils
                .joinWithSemicolon(sourceDir, apkSubRestoreDir, userId,
                        excludeFiles);

        RootRestoreClient restoreTask = new RootRestoreClient(
                        BackupApplication.getContext(),
                        param);

        return restoreTask.getOperateResult();
    }

    private ApplicationInfo parseApplicationInfo(String filename, Method parsePackageMethod,
            Constructor pkgParserCt) throws IllegalAccessException,
            InstantiationException, NoSuchFieldException,
            InvocationTargetException {
        Object pkgParser = pkgParserCt.newInstance(filename);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        // 调用paresePackage方法
        Object pkgObj = parsePackageMethod.invoke(pkgParser, new File(filename),
                filename, metrics, 0);
        Class claPackageParser = pkgObj.getClass();
        // 从PackageParser$Package中获取applicationInfo内部变量
        Field appInfoFld = claPackageParser.getDeclaredField("applicationInfo");
        return (ApplicationInfo) appInfoFld.get(pkgObj);
    }

    private Resources loadResources(Context context, String filename, Method addAssetPath)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Class cAssetManager = Class.forName("android.content.res.AssetManager");
        Constructor constructor = cAssetManager.getConstructor((Class[]) null);
        Object assetManager = constructor.newInstance((Object[]) null);
        addAssetPath.invoke(assetManager, filename);

        Class c = Resources.class;
        Resources context_res = context.getResources();
        constructor = c.getConstructor(assetManager.getClass(), context_res
                .getDisplayMetrics().getClass(), context_res.getConfiguration()
                .getClass());
        return (Resources) constructor.newInstance(assetManager,
                context_res.getDisplayMetrics(), context_res.getConfiguration());
    }

    /**
     * Fallback used when the APK's ApplicationInfo has no icon id; returns null if the package
     * manager cannot read the archive.
     */
    private Drawable getArchiveIcon(PackageManager pm, String dir) {
        Drawable result = null;
        PackageInfo pi = pm.getPackageArchiveInfo(dir, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            result = pm.getApplicationIcon(pi.applicationInfo);
        }
        return result;
    }

    private List getUserPackageNames(Context context) {
        List packs = new ArrayList();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); ++i) {
            PackageInfo pInfo = installedPackages.get(i);
            if ((pInfo.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packs.add(pInfo.packageName);
            }
        }
        return packs;
    }

    private void fillApkInfo(Context context, String filename, ApkInfo apkInfo, ApplicationInfo appInfo,
            Resources res) {
        PackageManager pm = context.getPackageManager();
        // A non-zero icon id is resolved against the archive's own Resources built by
        // loadResources, because the id belongs to that APK and not to this app.
        if (appInfo.icon != 0) {
            Drawable icon = res.getDrawable(appInfo.icon);
            apkInfo.setApkIcon(icon);
        } else {
            Drawable icon = getArchiveIcon(pm, filename);
            if (icon != null) {
                apkInfo.setApkIcon(icon);
            }
        }
        // The label resource is tried first and an empty text falls back to the package manager's
        // label for appInfo; a zero label id goes straight to that fallback.
        if (appInfo.labelRes != 0) {
            String apkName = res.getText(appInfo.labelRes).toString();
            if (TextUtils.isEmpty(apkName)) {
                apkName = pm.getApplicationLabel(appInfo).toString();
            }
            apkInfo.setApkName(apkName);
        } else {
            String apkName = pm.getApplicationLabel(appInfo).toString();
            apkInfo.setApkName(apkName);
        }

        if (appInfo.packageName != null) {
            apkInfo.setPackageName(appInfo.packageName);
        }
        // The version code comes from a second archive read; if that read returns null the field
        // keeps whatever ApkInfo already held.
        PackageInfo pi = pm.getPackageArchiveInfo(filename,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        if (pi != null) {
            apkInfo.setVersionCode(pi.versionCode);
        }
    }

    /**
     * Removes the temp-dir copy named fileName and the temp entry named after the package; each
     * delete result is only logged, so a failure does not stop composeApp.
     */
    private void deleteTempFiles(BackupAppInfo appinfo, String fileName) {
        String tmpApkPath = StoragePaths.getTempDir() + fileName;
        File tmpApkFile = new File(tmpApkPath);
        if (tmpApkFile.exists()) {
            boolean bDel = tmpApkFile.delete();
            Logger.info("bDel" + bDel);
        }
        String tmpApkTarPath = StoragePaths.getTempDir() + appinfo.getPackageName() + "";
        File tmpApkTarFile = new File(tmpApkTarPath);
        if (tmpApkTarFile.exists()) {
            boolean bDel = tmpApkTarFile.delete();
            Logger.info("" + bDel);
        }
    }

    /**
     * Called once per newly listed APK from addApkIfAbsent; it needs the package name, version
     * code and name already filled by tryLoadApkInfo.
     */
    private void updateInstallInfo(ApkInfo apkInfo) {
        String packageName = apkInfo.getPackageName();
        checkInstalled(apkInfo, packageName);
        fillPinyinName(apkInfo);
    }

    private void checkInstalled(ApkInfo apkInfo, String packageName) {
        boolean bIfInstall;
        Context context = BackupApplication.getContext();
        PackageInfo packageInfo = null;
        // getPackageInfo throws NameNotFoundException for an absent package, which is how
        // not-installed is detected; in that case apkInfo is left untouched.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    0);
            bIfInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            bIfInstall = false;
            packageInfo = null;
        }
        if (bIfInstall) {
            apkInfo.setInstalled(true);
            // Only equal codes give true; an older or a newer installed build both give false.
            apkInfo.setSameVersionCode(apkInfo.getVersionCode() == packageInfo.versionCode);
        }
    }

    private void scanApkFiles(List apkList, Handler mThreadHandler) {
        try {
            Context context = BackupApplication.getContext();
            List<String> apkScanDirs = StoragePaths.getApkScanDirs();
            // Every entry of every scan folder is tried; a missing or unreadable folder gives null
            // from listFiles and is skipped.
            for (String dirPath : apkScanDirs) {
                File dir = new File(dirPath);
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        ApkInfo apkInfo = new ApkInfo();
                        if (parseApkFile(context, file, apkInfo)) {
                            addApkWithGeneration(apkList, apkInfo);
                            // A progress message with the app's name goes to the handler for each
                            // accepted APK, before any sorting.
                            BackupCommonUtils.sendDetailMessage(context, mThreadHandler,
                                    apkInfo.getApkName());
                        }
                    }
                }
            }
            // Sorting happens only after all folders are read; an exception anywhere jumps to the
            // catch, skips the sort and keeps the entries gathered so far.
            new DataTypeUtils(context).sortApkList(apkList);
        } catch (Exception e) {
           Logger.error(e.getMessage());
        }
    }

    public static void setRunning(boolean isRun) {
        running = isRun;
    }

    /**
     * 以dp为单位转换为以像素为单位
     */
    public static int dpToPx(Context context, float dpValue) {
        // Multiplies by density and adds 0.5 before truncating; e.g. 60 dp at density 1.5 gives
        // 90.5, stored as 90. On any exception 0 is returned.
        int pxValue = 0;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            pxValue = (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return pxValue;
    }

    private int restoreUserData(BackupAppInfo appinfo, Context context,
            String apkDstDir) {
        int apkDataResult = CommDefine.OKB_TASK_SUCCESS;
        // Without root access nothing is copied and OKB_TASK_SUCCESS is still returned.
        if (BackupCommonUtils.checkRootAccess()) {
            boolean dataResult = true;
            // The source is the app's data dir with a trailing slash; the target is apkDstDir
            // followed directly by the package name, so with /sd/bk/ and com.a it is /sd/bk/com.a.
            String userId = String.valueOf(appinfo.getUid());
            String dataDir = appinfo.getDataDir() + "/";
            String backupTarDir = apkDstDir + appinfo.getPackageName()
                    + "";

            // Package-specific handling runs before the generic copy, whatever that copy later
            // returns.
            new SpecialAppRestorer().restoreSpecialApp(appinfo, userId);

            String param = BackupCommonUtils.joinWithSemicolon(dataDir,
                    backupTarDir, userId, "4");
            RootRestoreClient rootCopyTask = new RootRestoreClient(
                    context, param);
            int copyResult = rootCopyTask.getOperateResult();
            if (copyResult != 0) {
                dataResult = false;
            } else {
                // The extra MicroMsgBackup pass runs only after a successful copy and only while
                // its static useExternalStorage flag is set; its outcome does not change the
                // returned code.
                if(MicroMsgBackup.useExternalStorage) {
                    MicroMsgBackup backup = new MicroMsgBackup();
                    backup.backupMicroMsg(appinfo.getPackageName(), null);
                }
            }

            if (dataResult) {
                apkDataResult = CommDefine.OKB_TASK_SUCCESS;
            } else {
                apkDataResult = CommDefine.OKB_TASK_FAIL;
            }
        }
        return apkDataResult;
    }

    private int restoreApkByCode(String apkFile, int installResult) {
        int apkRestoreResult = 0;
        // Any non-zero install result fails at once; otherwise the APK must still parse with icon
        // and name before restoreApk copies its package-named data folder.
        if (installResult != 0) {
            Logger.error("apkTDRestore copyResult = "
                    + installResult);
            apkRestoreResult = CommDefine.OKB_TASK_FAIL;
        } else {
            ApkInfo apkInfo = new ApkInfo();
            boolean bRet = getInstance().tryLoadApkInfo(BackupApplication.getContext(),
                    apkFile, apkInfo);
            if (!bRet) {
                Logger.error("apkTDRestore bRet = "
                        + bRet);
                apkRestoreResult = CommDefine.OKB_TASK_FAIL;
            } else {
                int restoreResult = restoreApk(apkFile, apkInfo);
                if (restoreResult == CommDefine.OKB_TASK_SUCCESS) {
                    apkRestoreResult = CommDefine.OKB_TASK_SUCCESS;
                } else {
                    apkRestoreResult = CommDefine.OKB_TASK_FAIL;
                }
            }
        }
        return apkRestoreResult;
    }

    private int copyAppLibDir(String packageName, String dataDir,
            String userId) {
        boolean copyLibResult = true;
        int returnValue = CommDefine.OKB_TASK_SUCCESS;
        // Reads lib from the package folder under the backup root and writes to dataDir followed
        // directly by lib with mode 1, the reverse direction of restoreLibDir.
        String backupTarDir = StoragePaths.getBackupRootDir() + packageName
                + "/lib";

        String param = BackupCommonUtils.joinWithSemicolon(backupTarDir,
                dataDir + "lib", userId, "1");
        RootRestoreClient rootCopyTask = new RootRestoreClient(
                BackupApplication.getContext(), param);

        int copyResult = rootCopyTask.getOperateResult();

        if (copyResult != 0) {
            copyLibResult = false;
            Logger.error("tarAppLibDir copyResult = "
                    + copyResult);
        }

        if (copyLibResult) {
            returnValue = CommDefine.OKB_TASK_SUCCESS;
        } else {
            returnValue = CommDefine.OKB_TASK_FAIL;
        }

        return returnValue;
    }

    private void loadApkInfo(Context context, String filename, ApkInfo apkInfo)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        // Three steps in order: read the ApplicationInfo from the archive, build a Resources
        // object over the archive, then use both to fill apkInfo; any parse or reflection failure
        // propagates to tryLoadApkInfo.
        final ApplicationInfo appInfo = parseApkPackage(filename);
        final Method addAssetPath = getAddAssetPathMethod();
        Resources res = loadResources(context, filename, addAssetPath);
        fillApkInfo(context, filename, apkInfo, appInfo, res);
    }

    private void fillPinyinName(ApkInfo apkInfo) {
        String pinyinName = HanziToPinyin.getInstance().getFullPinYin(apkInfo.getApkName());
        // A null pinyin result leaves the pinyin field unset and only logs the name.
        if (pinyinName == null) {
            Logger.debug(null + apkInfo.getApkName());
        } else {
            apkInfo.setApkNamePinYin(pinyinName);
        }
    }

    private int dispatchRestore(String apkFile, int result) {
        //目录APK
        if (isDirectoryApk(apkFile)) {
            result = restoreApkByCode(apkFile, result);
        } else {
            result = restoreApkFile(apkFile, result);
        }
        return result;
    }

    private int changeAppDataOwner(String packageName, String dataDir,
            String userId) {
        boolean dataResult = true;
        int returnValue = CommDefine.OKB_TASK_SUCCESS;
        // Passes mode 7 with the same source and target as copyAppData; restoreApkFile calls it
        // only after that copy succeeds.
        String param = BackupCommonUtils.joinWithSemicolon(dataDir,
                StoragePaths.getBackupRootDir() + packageName, userId, "7");
        RootRestoreClient rootCopyTask = new RootRestoreClient(
                BackupApplication.getContext(), param);

        int dataCopy = rootCopyTask.getOperateResult();
        if (dataCopy != 0) {
            Logger.error("chAppDataOwn dataCopy = " + dataCopy);
            dataResult = false;
        }

        if (dataResult == true) {
            returnValue = CommDefine.OKB_TASK_SUCCESS;
        } else {
            returnValue = CommDefine.OKB_TASK_FAIL;
        }
        return returnValue;
    }

    /**
     * 
     * 返回是否正在运行
     * 
     * @return true is running else false
     */
    public static boolean isRunning() {
        return running;
    }

    private boolean deleteExistingApk(BackupAppInfo appinfo, Composer composer) {
        String apkDirPath = composer.getPath();
        File apkDir = new File(apkDirPath);
        File[] apkFiles = apkDir.listFiles();
        if (apkFiles != null && apkFiles.length > 0) {
            for (File apkFile : apkFiles) {
                String filePath = apkFile.getPath();
                // Each entry whose path contains .apk is parsed; only the first one whose package
                // matches appinfo is deleted, and then the loop stops.
                if (filePath.contains(".apk")) {
                    ApkInfo fileApkInfo = new ApkInfo();
                    Context ctx = composer.getContext();
                    boolean bRet = tryLoadApkInfo(ctx, filePath, fileApkInfo);
                    if (bRet) {
                        String packageName = fileApkInfo.getPackageName();
                        String appPackageName = appinfo.getPackageName();
                        if (packageName != null && packageName.equals(appPackageName)) {
                            boolean bDel = apkFile.delete();
                            Logger.info("bDel" + bDel);
                            break;
                        }
                    }
                }
            }
        }
        // Always returns true; a failed delete is only logged.
        return true;
    }

    private int copyAppData(String packageName, String dataDir,
            String userId) {
        // Mode 2 copy from dataDir to the package folder under the backup root, reduced to
        // OKB_TASK_SUCCESS for result 0 and OKB_TASK_FAIL otherwise.
        String param = BackupCommonUtils.joinWithSemicolon(dataDir,
                StoragePaths.getBackupRootDir() + packageName, userId, "2");
        RootRestoreClient rootCopyTask = new RootRestoreClient(
                BackupApplication.getContext(), param);
        return rootCopyTask.getOperateResult() != 0 ? CommDefine.OKB_TASK_FAIL : CommDefine.OKB_TASK_SUCCESS;
    }

    /**
     * Flags 0 asks only for basic info; if the archive cannot be read, getPackageArchiveInfo
     * returns null and the applicationInfo access throws NullPointerException, which
     * tryLoadApkInfo turns into false.
     */
    private ApplicationInfo parseApkPackage(String filename)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        // The platform's package parser no longer has the String constructor; the package manager reads the file.
        return BackupApplication.getContext().getPackageManager().getPackageArchiveInfo(filename, 0).applicationInfo;
    }

    public static ApkRestoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * 判断APK所在目录下是否存在以包名命名的数据目录
     */
    private boolean isDirectoryApk(String apkDir) {
        // The parse result is not checked; only a non-null package name matters. For /sd/bk/a.apk
        // holding com.a the answer is true only if /sd/bk/com.a exists and is a directory.
        ApkInfo fileApkInfo = new ApkInfo();
        ApkRestoreManager.getInstance().tryLoadApkInfo(
                BackupApplication.getContext(), apkDir, fileApkInfo);
        File file = new File(apkDir);
        return fileApkInfo.getPackageName() != null && file.exists() && new File(
                file.getParent() + "/" + fileApkInfo.getPackageName()).exists()
                && new File(file.getParent() + "/" + fileApkInfo.getPackageName()).isDirectory();
    }

    private Method getAddAssetPathMethod() throws ClassNotFoundException,
            NoSuchMethodException {
        // Looked up reflectively because addAssetPath is hidden API; loadResources uses it to
        // attach the APK file to a new AssetManager.
        Class cAssetManager = Class.forName("android.content.res.AssetManager");
        return cAssetManager.getDeclaredMethod("addAssetPath",
                String.class);
    }

    private boolean isBlacklisted(String sourceDir) {
        String[] backupBlacklist =
                {"com.cootek.smartinput", "com.sohu.inputmethod.sogou",
                        "org.android.seeker.reader.hgzhz",
                        "",
                        "com.nd.android.pandahome2", "com.outfit7.talkingtom", "", ""};
        // 先检测黑名单
        for (String packageName : backupBlacklist) {
            // Matches by substring against the whole source path, so a path containing a listed
            // name counts; restoreApkFile then skips the data restore and reports success.
            if (sourceDir.contains(packageName)) {
                return true;
            }
        }
        return false;
    }
    
    private Constructor getPackageParserConstructor()
            throws ClassNotFoundException, NoSuchMethodException {
        Class clsPkgParser = Class.forName("android.content.pm.PackageParser");
        return clsPkgParser.getConstructor(String.class);
    }

    private Date getLatestApkDate(String sourcehDir) {
        File apkFolder = new File(sourcehDir);
        File[] apkFiles = apkFolder.listFiles();
        // Starts from epoch 0, which is returned for a missing folder or one with no .apk entry;
        // after sorting newest first, the first path containing .apk gives the date.
        Date bestDate = new Date(0);
        if (apkFiles != null) {
            // 修改时间降序排列
            Arrays.sort(apkFiles, new FileModifiedComparator());
            if (apkFiles.length > 0) {
                for (File file : apkFiles) {
                    String path = file.getPath();
                    if (path.contains(".apk")) {
                        bestDate = new Date(file.lastModified());
                        break;
                    }
                }
            }
        }
        return bestDate;
    }

    private Method getParsePackageMethod() throws ClassNotFoundException,
            NoSuchMethodException {
        Class clsPkgParser = Class.forName("android.content.pm.PackageParser");
        return clsPkgParser.getDeclaredMethod("parsePackage", File.class,
                String.class, DisplayMetrics.class, int.class);
    }

    /**
     * 得到当前运行状态
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    public int restoreApp(BackupAppInfo appinfo) {
        String apkFile = appinfo.getApkName();
        boolean sameVersion = appinfo.isSameVersionCode();
        Logger.debug(apkFile + sameVersion);
        int installResult = 0;
        // Install is skipped when the backup reports the same version code, leaving installResult
        // at 0 so the data restore still runs.
        if (!sameVersion) {
            //如果版本号不一致，则安装，否则代表已经安装，不再安装。
            installResult = installApk(apkFile);
        }
        
        return dispatchRestore(apkFile, installResult);
        
    }

    /**
     * 恢复App和数据
     * @param appinfo
     * @param context
     * @param apkDstDir
     * @return
     */
    public int restoreAppWithData(BackupAppInfo appinfo, Context context,
            String apkDstDir) {
        int restoreResult;
        String fileName = appinfo.getPackageName() + ".apk";
        String srcPath = appinfo.getApkResourceDir();
        FileCopier copier = new FileCopier();
        // The APK is copied from its installed location into apkDstDir as packageName.apk, with
        // null in place of a Composer.
        boolean restoreApkResult = copier.copyFileCancelable(srcPath,
                apkDstDir,
                fileName,
                null);
        if (restoreApkResult) {
            restoreResult = restoreUserData(appinfo,
                    context,
                    apkDstDir);
            // The icon comes from the installed package, not from the copied file, and is saved
            // only when the package manager has one; the data result is not affected by this step.
            Drawable appIcon = getAppIcon(appinfo.getPackageName());
            if (appIcon != null) {
                saveIcon(context,
                        appIcon,
                        apkDstDir,
                        appinfo.getPackageName());
            }

        } else {
            restoreResult = CommDefine.OKB_TASK_FAIL;
        }
        // The result is both stored for getComposeResult and returned.
        composeResult = restoreResult;
        return composeResult;
    }

    public int restoreApkFile(String apkFile, int installResult) {
        int apkRestoreResult ;
        // Install code 1 is reported as OKB_TASK_APPFULL, any other non-zero code as
        // OKB_TASK_FAIL, and 0 continues to the data restore.
        if (installResult == 1) {
            Logger.error("copyResult = " + installResult);
            apkRestoreResult = CommDefine.OKB_TASK_APPFULL;
        } else if (installResult != 0) {
            Logger.error("copyResult = " + installResult);
            apkRestoreResult = CommDefine.OKB_TASK_FAIL;
        } else {
            ApkInfo apkInfotmp = new ApkInfo();
            boolean bRet = getInstance().tryLoadApkInfo(
                    BackupApplication.getContext(), apkFile,
                    apkInfotmp);
            if (!bRet) {
                Logger.error("" + bRet);
                apkRestoreResult = CommDefine.OKB_TASK_FAIL;
            } else {
                String packageName = apkInfotmp.getPackageName();
                int length = apkFile.length();
                // The flat layout's data folder is the APK path with its last three characters
                // cut, so /sd/bk/com.a.apk maps to /sd/bk/com.a. with the dot kept.
                String strRestoreSourceDir = apkFile.substring(0, length - 3) + "";
                // A missing data folder or a blacklisted path counts as success with nothing
                // copied.
                if (!new File(strRestoreSourceDir).exists()
                        || isBlacklisted(strRestoreSourceDir)) {
                    apkRestoreResult = CommDefine.OKB_TASK_SUCCESS;
                }else {
                    String userId = Integer.toString(getInstance()
                            .getUidByPackage(packageName));

                    // Lib and data copies both run; the ownership step needs a successful data
                    // copy, while restoreLibDir and the MicroMsgBackup and QQMirrorBackup passes
                    // need a successful lib copy.
                    int copyLibResult = copyAppLibDir(packageName,
                            strRestoreSourceDir, userId);
                    int dataResult = copyAppData(packageName,
                            strRestoreSourceDir, userId);
                    if (dataResult == CommDefine.OKB_TASK_SUCCESS) {
                        dataResult = changeAppDataOwner(packageName,
                                strRestoreSourceDir, userId);
                    }
                    if (copyLibResult == CommDefine.OKB_TASK_SUCCESS) {
                        copyLibResult = restoreLibDir(packageName,
                                strRestoreSourceDir, userId);
                        Logger.info("releaseAndDelLibTar:" + copyLibResult);
                        
                        if(MicroMsgBackup.useExternalStorage) {
                            MicroMsgBackup backup = new MicroMsgBackup();
                            backup.restoreMicroMsg(
                                    apkInfotmp.getPackageName(), null);
                        }
                        if(QQMirrorBackup.supported) {
                            new QQMirrorBackup().restore(
                                    apkInfotmp.getPackageName(), null);
                        }
                    }

                    // SpecialAppRestorer receives the lib outcome, but the returned code comes
                    // only from the data and ownership steps, so a lib failure alone does not fail
                    // the restore.
                    new SpecialAppRestorer()
                            .restoreSpecialAppByType(
                                            apkInfotmp, userId,
                                            copyLibResult);

                    apkRestoreResult = dataResult;
                }
            }
        }
        return apkRestoreResult;
    }


    /**
     * 返回应用的版本号，
     * 1、应用未安装，则为1。
     * 2、本地版本号相同或更高，则为0。
     * 3、本次版本号较大，返回2。
     * @param appPackageName 应用包名
     * @param appVersionCode 应用版本号
     * @param apkList 本地已安装应用列表
     * @return 版本比较结果
     */
    public int compareVersion(String appPackageName, int appVersionCode,
            List apkList) {
        // 1 stays when no entry matches; the first match decides, e.g. a listed version 5 gives 2
        // for code 7 and 0 for codes 5 or 3.
        int iRet = 1;
        for (int i = 0; i < apkList.size(); i++) {
            ApkInfo apkInfo = (ApkInfo) apkList.get(i);
            String packageName = apkInfo.getPackageName();
            if (packageName.equals(appPackageName)) {
                if (appVersionCode > apkInfo.getVersionCode()) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }

        return iRet;
    }

    /**
     * 创建应用图标。
     * @param context
     * @param drawable
     * @return
     */
    public Bitmap createIconBitmap(Context context, Drawable drawable) {
        Bitmap bitmap = null;
        try {
            int iconSize = 0;
            // The base size in dp is 80 for medium, 120 for large and 60 otherwise, then dpToPx
            // scales it; e.g. medium at density 2.0 gives a 160 by 160 bitmap.
            if(BackupCommonUtils.isMediumScreen())
                iconSize = 80;
            else if (BackupCommonUtils.isLargeScreen())
                iconSize = 120;
            else
                iconSize = 60;
            
            iconSize = dpToPx(context, iconSize);

            // A non-opaque drawable needs the alpha-capable ARGB_8888, opaque ones use the smaller
            // RGB_565; on a failure the error is logged and whatever bitmap exists by then,
            // possibly null, is returned.
            bitmap = Bitmap.createBitmap(iconSize,
                    iconSize,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, iconSize, iconSize);
            drawable.draw(canvas);

        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return bitmap;
    }

    /**
     * 编码为Bitmap
     * @param iconBytes 流的数据。
     * @return
     */
    public Bitmap decodeBitmap(byte[] iconBytes) {
        Bitmap bitMapIcon = null;
        // An empty array returns null without decoding; BitmapFactory also yields null for bytes
        // it cannot decode.
        if (iconBytes.length != 0) {
            bitMapIcon = BitmapFactory
                    .decodeByteArray(iconBytes, 0, iconBytes.length);
        }
        return bitMapIcon;
    }

    /**
     * 获取应用图标
     * @param packageName App应用的包名
     * @return Drawable
     */
    public Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        PackageManager pm = BackupApplication.getContext().getPackageManager();
        try {
            // Null is returned when the package is not installed.
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    /**
     * 扫描SD卡中所有的APK。
     * @return
     */
    public List scanApkList(Handler mThreadHandler) {

        List apkList = new ArrayList();

        // With no SD card ready nothing is scanned.
        if (BackupCommonUtils
                .isSdcardReady(BackupApplication.getContext())) {
            try {
                scanApkFiles(apkList, mThreadHandler);

            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        // An empty result is returned as null instead of an empty list, so callers must check for
        // null.
        if (apkList.size() == 0) {
            return null;
        } else {
            return apkList;
        }
    }
    
    /**
     * 将应用图标保存为JPEG文件
     */
    public void saveIcon(Context context, Drawable drawable, String dir,
            String packageName) {
        // Writes dir/packageName.jpg at JPEG quality 100; the stream is closed in finally, and a
        // missing directory only prints the FileNotFoundException.
        Bitmap bitmap = createIconBitmap(context, drawable);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dir + "/" + packageName
                    + ".jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void composeApp(BackupAppInfo appinfo, Composer composer) {
        String srcPath;
        boolean copyApkResult;
        String apkDstDir = composer.getPath();
        String fileName = appinfo.getPackageName() + ".apk";

        srcPath = appinfo.getApkResourceDir();
        //删除原应用
        deleteExistingApk(appinfo, composer);
        // 复制流程
        FileCopier copier = new FileCopier();
        // The composer is passed to the copier; right after, isCancel is checked together with the
        // copy result.
        copyApkResult = copier.copyFileCancelable(srcPath, apkDstDir, fileName,
                composer);

        if (composer.isCancel() || !copyApkResult) {
            composeResult = CommDefine.OKB_TASK_FAIL;
        } else {
            // On success the detection manager is marked finished, temp files are cleared and then
            // user data is copied, in that order.
            DetectionManager.getInstance().setFinished(true);
            //备份完成后删除APK和USER tar.
            deleteTempFiles(appinfo, fileName);

            //备份USER DATA
            composeResult = restoreUserData(appinfo,
                    composer.getContext(),
                    apkDstDir);
        }

        // isCancel is checked again after the data step, so a cancel seen here removes the copied
        // APK and the package entry under apkDstDir and overrides the result with OKB_TASK_CANCEL.
        if (composer.isCancel()) {
            File delApkfile = new File(apkDstDir + appinfo.getPackageName() + ".apk");
            if (delApkfile != null && delApkfile.exists()) {
                boolean result = delApkfile.delete();
                Logger.debug("delete file result: " + result);
            }

            File delApkTarfile = new File(apkDstDir + appinfo.getPackageName() + "");

            if (delApkTarfile != null && delApkTarfile.exists()) {
                boolean result = delApkTarfile.delete();
                Logger.debug("delete file result: " + result);
            }
            composeResult = CommDefine.OKB_TASK_CANCEL;
        }

        //记录压缩结果
        composer.setAttached(composeResult);
        // The result is attached and the composed count bumped whether the copy succeeded, failed
        // or was cancelled.
        composer.increaseComposed();
    }

    /**
     * 加入一个APK对象
     * @param apkList apkList 已加入的APK对象列表。
     * @param apkInfo 需要加入的对象。
     */
    public void addApkIfAbsent(List apkList, ApkInfo apkInfo) {
        // Deduplication uses ApkInfo's equals through List.contains; install state and pinyin are
        // filled only for entries that are actually added.
        if (!apkList.contains(apkInfo)) {
            updateInstallInfo(apkInfo);
            apkList.add(apkInfo);
        }
    }

    public boolean parseApkFile(Context context, File file, ApkInfo apkInfo) {
        // Any path containing .apk qualifies, not only names ending in it; e.g. a.apk.bak is
        // parsed too.
        if (file.getPath().contains(".apk")) {
            if (loadApkFile(context, file, apkInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不在当前APK目录下的APK标记为旧版本备份后加入列表
     */
    public void addApkWithGeneration(List apkList, ApkInfo apkInfo) {
        // Relies on getApkDir having been set by loadApkFile; an APK whose path lies outside the
        // current backup folder is flagged before the duplicate check.
        if (!apkInfo.getApkDir().contains(StoragePaths.getCurrentApkDir())) {
            apkInfo.setGenerationOne(true);
        }
        addApkIfAbsent(apkList, apkInfo);
    }

    public boolean loadApkFile(Context context, File file, ApkInfo apkInfo) {
        boolean isLoadSuccess = false;
        long apkSize = file.length();
        // Empty or missing files are rejected before parsing, since File.length returns 0 for
        // both.
        if (apkSize <= 0) {
            return isLoadSuccess;
        }
        // The parse flag is ignored; a non-empty name is the acceptance test instead.
        getInstance().tryLoadApkInfo(context,
                file.getPath(), apkInfo);
        apkInfo.setApkDir(file.getPath());
        if (apkInfo.getApkName() != null
                && apkInfo.getApkName().length() != 0) {

            // Size in megabytes as a float; e.g. 3,145,728 bytes gives 3.0 and 1,572,864 gives
            // 1.5.
            float size = apkSize / (float) (1024 * 1024);
            apkInfo.setApkSize(size);

            long lastUpdateTime = file.lastModified();
            apkInfo.setLastUpdateTime(lastUpdateTime);

            isLoadSuccess = true;
        }
        return isLoadSuccess;
    }

    /**
     * 恢复安装路径下的指定路径应用文件。
     * @param apkDstDir 应用文件存放路径
     * @return
     */
    public int restoreApkByPath(String apkDstDir) {
        // Always installs, unlike restoreApp, and always uses the flat-layout restore.
        int result = installApk(apkDstDir);
        return restoreApkFile(apkDstDir, result);
    }

    /**
     * 安装应用文件。
     * @param apkDstDir 应用文件存放路径
     * @return
     */
    public int installApk(String apkDstDir) {
        // Reuses the four-part parameter format with an empty target and install in the third
        // slot; the raw result goes back so restoreApkFile can tell 1 apart from other failures.
        String param = BackupCommonUtils.joinWithSemicolon(apkDstDir, "",
                "install", "0");
        RootRestoreClient rootTarInstallTask = new RootRestoreClient(
                BackupApplication.getContext(),
                param);
        return rootTarInstallTask.getOperateResult();
    }

    public List getApkInfoList() {
        List apkList = new ArrayList();
        List<String> apkScanDirs = StoragePaths.getApkScanDirs();
        for (String dirPath : apkScanDirs) {
            File apkDir = new File(dirPath);
            File[] apkFiles = apkDir.listFiles();
            if (apkFiles == null || apkFiles.length <= 0) {
                continue;
            }
            
            for (File apkFile : apkFiles) {
                String path = apkFile.getPath();
                if (path.contains(".apk")) {
                    ApkInfo apkInfo = new ApkInfo();
                    // Unlike scanApkList, this keeps every parsed APK with a package name, without
                    // install checks, deduplication, generation flags or sorting.
                    boolean bret = tryLoadApkInfo(BackupApplication.getContext(), path, apkInfo);
                    if (bret && apkInfo.getPackageName() != null) {
                        apkList.add(apkInfo);
                    }
                }
            }
        }
        return apkList;
    }

    public String getOriginDate() {
        String date = null;
        if (BackupCommonUtils
                .isSdcardReady(BackupApplication
                        .getContext())) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Date curr_bkup_newest, old_bkup_newest, usb_bkup_newest;
                List<String> apkScanDirs = StoragePaths.getApkScanDirs();
                // Reads the first three scan folders; with fewer than three, get throws and the
                // method returns null.
                String currentBackupDir = apkScanDirs.get(0);
                String oldBackupDir = apkScanDirs.get(1);
                String usbStorageDir = apkScanDirs.get(2);
                
                curr_bkup_newest = getLatestApkDate(currentBackupDir);
                old_bkup_newest = getLatestApkDate(oldBackupDir);
                usb_bkup_newest = getLatestApkDate(usbStorageDir);

                long currLongDate = curr_bkup_newest.getTime();
                long oldLongDate = old_bkup_newest.getTime();
                long usbLongDate = usb_bkup_newest.getTime();
                

                // The newest of the three dates wins; a folder without APKs contributes epoch 0.
                // The winner is formatted as yyyy.MM.dd.
                long bestLong = currLongDate;
                bestLong = bestLong >= oldLongDate? bestLong : oldLongDate;
                bestLong = bestLong >= usbLongDate? bestLong : usbLongDate;

                date = sdf.format(bestLong);
            } catch (Exception e) {
                Log.e("App origin null", e.toString());
            }

        }
        return date;
    }    
    
    public boolean tryLoadApkInfo(Context context, String filename, ApkInfo apkInfo) {
        // Returns true only when parsing finished and both icon and name were set; any exception
        // is swallowed and reported as false, and apkInfo may then be partly filled.
        try {
            loadApkInfo(context, filename, apkInfo);
            if (apkInfo.getApkIcon() != null && apkInfo.getApkName() != null) {
                return true;
            }
        } catch (Exception e) {
            // 解析失败视为无效APK
        }
        return false;
    }

    public byte[] bitmapToPng(Bitmap bitMap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // PNG at quality 100 into memory; a failure is logged and whatever bytes were written,
            // possibly none, are returned.
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } catch (Exception e) {
            Log.e("App error", e.toString());
        }
        return baos.toByteArray();
    }

    public String[] formatSize(long size) {
        String unit = "";
        // At most two integer divisions, dropping remainders; e.g. 5,000,000 becomes 4882 and then
        // 4, and 900 stays 900. The number is then formatted with a grouping size of three.
        if (size >= 1024) {
            unit = "";
            size /= 1024;
            if (size >= 1024) {
                unit = "";
                size /= 1024;
            }
        }
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        String stringSize = df.format(size);
        return new String[] {
                stringSize, unit
        };
    }

    public int getComposeResult() {
        return composeResult;
    }

    public int getUidByPackage(String packageName) {
        int uid = 0;
        // Loads the full app list on every call and takes the first matching package; 0 is
        // returned when none matches.
        AppInfoLoader loader = new AppInfoLoader(
                BackupApplication.getContext(), false);
        ArrayList appInfos = loader.getAppInfos();

        for (int i = 0; i < appInfos.size(); i++) {
            if (((BackupAppInfo) appInfos.get(i)).getPackageName().equals(
                    packageName)) {
                uid = ((BackupAppInfo) appInfos.get(i)).getUid();
                break;
            }
        }
        return uid;
    }

    public void composeAppInfo(BackupAppInfo appinfo, Composer composer) {
        // This local composeResult shadows the field, so getComposeResult does not see this
        // outcome; the Composer gets it through setAttached.
        int composeResult = restoreApp(appinfo);
        // 记录结果。
        composer.setAttached(composeResult);
        composer.increaseComposed();
    }
}

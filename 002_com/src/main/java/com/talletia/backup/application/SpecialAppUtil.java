/*
 * Copies extra data for two specific packages, in addition to their normal app backup and restore.
 * Each copy builds a command with CommonFunctions.socketCommand from a source, a destination, the
 * app's backup directory and the argument "5". It passes that command to a RootRestoreClient and
 * prints the result. Restore runs only after a task reports OKB_TASK_SUCCESS.
 */
package com.talletia.backup.application;

import android.os.Environment;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.RootPathInfo;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.service.RootRestoreClient;

import java.io.File;

public class SpecialAppUtil {
    private static final String COM_IMANGI_TEMPLERUN2 = "com.imangi.templerun2";
    private static final String ZTE_COM_CN_CLOUDNOTEPAD = "talletia.com.cn.cloudnotepad";
    public static final String ZTE_NOTE_DIR = ".ZteNote";

    /**
     * Dispatches on the exact package name; any other package does nothing.
     */
    public void backupSpecialAppData(BackupAppInfo appInfo, String appDirPath) {
        if (appInfo.getPackageName().equals(COM_IMANGI_TEMPLERUN2))
        {
            backupTempleRunData(appInfo, appDirPath);
        } else if (appInfo.getPackageName().equals(ZTE_COM_CN_CLOUDNOTEPAD)) {
            backupZteNoteData(appDirPath);
        }
    }

    public void restoreSpecialAppData(ApkInfo apk, String appDirPath, int flag) {
        // Skips all extra restoring when the app's own restore did not succeed.
        if (flag != CommDefine.OKB_TASK_SUCCESS) {
            return;
        } else if (apk.getPackageName().equals(COM_IMANGI_TEMPLERUN2)) {
            restoreTempleRunData(apk, appDirPath);
        } else if (apk.getPackageName().equals(ZTE_COM_CN_CLOUDNOTEPAD)) {
            restoreZteNoteData(appDirPath);
        }
    }

    public void deleteSpecialAppDat(String absPath, String datDirName) {
        // The name must equal the note package plus ".apk", i.e.
        // "talletia.com.cn.cloudnotepad.apk". Only then is absPath/.ZteNote removed, and only if
        // it exists.
        if (datDirName.equals(ZTE_COM_CN_CLOUDNOTEPAD + ".apk")) {
            File datDir = new File(absPath, ZTE_NOTE_DIR);
            if (datDir.exists()) {
                FileHelper.delDir(datDir.getAbsolutePath());
            }
        }
    }

    // backup note files
    private void backupZteNoteData(String appDirPath) {
        // Backup copies <phone storage>/.ZteNote into the app's backup path.
        String source = RootPathInfo.getInstance().getPhoneStoragePath() + File.separator + ZTE_NOTE_DIR;
        String destination = PathInfo.getAppFullPath();
        copyData(appDirPath, source, destination, ZTE_NOTE_DIR);
    }

    // restore note file
    private void restoreZteNoteData(String appDirPath) {
        // Restore reads <app backup path>.ZteNote and copies it back under phone storage,
        // mirroring the backup.
        String source = PathInfo.getAppFullPath() + ZTE_NOTE_DIR;
        String destination = RootPathInfo.getInstance().getPhoneStoragePath() + File.separator;
        copyData(appDirPath, source, destination, ZTE_NOTE_DIR);
    }

    private void copyData(String appDirPath, String source, String destination, String addedPath) {
        // The existing copy at destination/addedPath is deleted first so the new copy replaces it
        // rather than merging with it. This happens even when the source is missing.
        File existDes = new File(destination, addedPath);

        if (existDes.exists()) {
            FileHelper.delDir(existDes.getAbsolutePath());
        }

        File existFile = new File(source);
        // Nothing is copied when the source does not exist, but the destination has already been
        // cleared.
        if (existFile.exists()) {
            FileHelper h = new FileHelper();
            // The destination directory is created before the copy command runs.
            h.creatDir(destination);
            String cmd = CommonFunctions.socketCommand(source, destination, appDirPath, "5");
            RootRestoreClient client = new RootRestoreClient(BackupApplication.getContext(), cmd);
            System.out.println(client.getOperateResult());
        }
    }

    private void backupTempleRunData(BackupAppInfo appInfo, String appDirPath) {
        String sdCardParentDirString = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dataFileInSD = new File(sdCardParentDirString + "/Android/data/" + appInfo.getPackageName());

        // Backup copies the package's Android/data directory on external storage into
        // "/data/data/", and only if that directory exists.
        if (dataFileInSD.exists()) {
            String destination = "/data/data/";
            String cmd = CommonFunctions.socketCommand(dataFileInSD.getAbsolutePath(), destination, appDirPath,
                    "5");
            RootRestoreClient client = new RootRestoreClient(BackupApplication.getContext(), cmd);
            System.out.println(client.getOperateResult());
        }
    }

    private void restoreTempleRunData(ApkInfo apk, String appDirPath) {
        String sdCardParentDirString = Environment.getExternalStorageDirectory().getAbsolutePath();
        String desInSD = sdCardParentDirString + "/Android/data/" + apk.getPackageName();
        FileHelper h = new FileHelper();
        // The external-storage target is created first. The copy from "/data/data/<package>/files"
        // runs without checking whether that source exists.
        h.creatDir(desInSD);
        String source = "/data/data/" + apk.getPackageName() + "/files";
        String cmd = CommonFunctions.socketCommand(source, desInSD, appDirPath, "5");
        RootRestoreClient client = new RootRestoreClient(BackupApplication.getContext(), cmd);
        System.out.println(client.getOperateResult());
    }

}

/*
 * Copies per-account folders under MICRO_MSG_PATH from media storage to a backup root and back,
 * but only when the package name equals WECHAT_PACKAGE. Backup asks MediaStore for folders whose
 * path ends in MICRO_MSG_PATH and skips any under backupRoot. Restore scans the single
 * MICRO_MSG_PATH folder under backupRoot. Both then keep child entries with account-style names
 * and copy each one with FileHelper.copyDirToDir. An optional DetectionListener gets one progress
 * tick per folder and can stop the loop.
 */
package com.talletia.backup.application;

import android.database.Cursor;
import android.provider.MediaStore;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.data.BackupPathPrefs;
import com.talletia.backup.listener.DetectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicroMsgBackup {
    private static final String MICRO_MSG_PATH = "/tencent/MicroMsg";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Evaluated once, when the class is loaded, so a later preference change is not seen through
     * this field.
     */
    public static boolean useExternalStorage = BackupPathPrefs.isExternalStorageEnabled();

    private String restoreRoot = null;
    private String backupRoot = null;

    /**
     * Both roots are fixed here, so a preference change made after construction only affects a new
     * instance.
     */
    public MicroMsgBackup() {
        backupRoot = StoragePaths.getBackupRoot();

        if (BackupPathPrefs.isBackupPathCurrent()) {
            restoreRoot = StoragePaths.getCurrentRestoreRoot();
        } else {
            restoreRoot = StoragePaths.getAlternateRestoreRoot();
        }
    }

    /**
     * Returns false for other packages or when no folder is found; otherwise it returns the flag
     * of the last copy attempted, since each pass overwrites state.
     */
    public boolean backupMicroMsg(String pkgName, DetectionListener detectionListener) {
        boolean state = false;

        if (!isWeChatPackage(pkgName)) {
            return state;
        }

        Logger.info("backup Mirco");
        List<File> microMsgFiles = findMicroMsgFiles();
        for (File file : microMsgFiles) {
            String srcPath = file.getAbsolutePath();
            String accountDirName = file.getName();
            // The destination keeps the account folder name, e.g. a source ending in
            // /tencent/MicroMsg/<32-char name> goes to backupRoot + /tencent/MicroMsg/<same name>.
            String dstPath = backupRoot + MICRO_MSG_PATH + File.separator + accountDirName;

            state = FileHelper.copyDirToDir(srcPath, dstPath);
            Logger.info("copy from: " + srcPath + "to:" + dstPath + "ret:" + state);
            // With no listener every folder is copied; with one, the stop check runs after each
            // copy, so the current copy always finishes and only the remaining folders are
            // skipped.
            if (detectionListener != null) {
                if (!detectionListener.isStopped()) {
                    detectionListener.onProgressChanged();
                    continue;
                }
                return state;
            }
        }
        return state;
    }

    public List<File> findMicroMsgFiles() {
        List<File> allFiles = queryMicroMsgFiles();
        return collectAccountDirs(allFiles);
    }

    public boolean restoreMicroMsg(String pkgName, DetectionListener detectionListener) {
        boolean state = false;
        if (!isWeChatPackage(pkgName)) {
            return state;
        }
        Logger.info("restore Mirco");
        // A null root from StoragePaths means there is no target, so nothing is copied and false
        // is returned.
        if (restoreRoot == null) {
            return state;
        }

        List<File> restoreDirs = getRestoreDirs();
        for (File file : restoreDirs) {
            String sourcePath = file.getAbsolutePath();
            String fileStr = file.getName();
            String desFile = restoreRoot + File.separator + MICRO_MSG_PATH + File.separator
                    + fileStr;

            state = FileHelper.copyDirToDir(sourcePath, desFile);

            Logger.info("restore copy from: " + sourcePath + "to:" + desFile + "ret:" + state);
            if (detectionListener != null) {
                if (!detectionListener.isStopped()) {
                    detectionListener.onProgressChanged();
                    continue;
                }
                return state;
            }

        }
        return state;
    }

    public List getRestoreDirs() {
        List allFiles = getBackupDirs();
        return collectAccountDirs(allFiles);
    }

    private List<File> getBackupDirs() {
        List<File> result = new ArrayList<File>();

        // The only parent scanned is the folder that backupMicroMsg writes into, so restore reads
        // back exactly the layout backup produced.
        File path = new File(backupRoot + MICRO_MSG_PATH);
        result.add(path);

        return result;
    }

    /**
     * Entries that are not directories, and directories whose listFiles returns null, are skipped;
     * children are kept by the name test alone.
     */
    private List collectAccountDirs(List<File> weChatDirs) {
        List<File> result = new ArrayList<File>();
        boolean isAccount = false;
        for (File file : weChatDirs) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    continue;
                }

                for (File dirFile : files) {
                    isAccount = isAccountDir(dirFile);
                    if (isAccount) {
                        result.add(dirFile);
                    }
                }
            }
        }
        return result;
    }

    // An account directory has a 32-character alphanumeric name
    private boolean isAccountDir(File file) {
        boolean isAccount = false;
        String fileStr = file.getName();
        int len = fileStr.length();
        Matcher matcher;

        // Length is checked before the pattern: a 31-character name fails at once, while a
        // 32-character name containing '_' fails the match.
        if (len == 32) {
            matcher = ALPHANUMERIC_PATTERN.matcher(fileStr);
            if (matcher.matches()) {
                isAccount = true;
            }
        }
        return isAccount;
    }

    private boolean isWeChatPackage(String packageName) {

        return (packageName.equals(WECHAT_PACKAGE));
    }

    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");

    private List<File> queryMicroMsgFiles() {
        List<File> allFiles = new ArrayList<File>();
        String[] projection = {
            MediaStore.Files.FileColumns.DATA
        };
        Cursor cursor = BackupApplication.getInstance().getContentResolver()
                .query(MediaStore.Files.getContentUri("external"), projection,
                        MediaStore.Files.FileColumns.DATA + " like ?", new String[] {
                            "%" + MICRO_MSG_PATH
                        }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do {
                String absPath = cursor.getString(index);
                // Rows under backupRoot are dropped so that an earlier backup copy is not taken as
                // a source for the next backup.
                if (!absPath.startsWith(backupRoot))
                    allFiles.add(new File(absPath));
            } while (cursor.moveToNext());
        }
        // The cursor is closed even when it held no rows.
        if (cursor != null) {
            cursor.close();
        }
        return allFiles;
    }
}

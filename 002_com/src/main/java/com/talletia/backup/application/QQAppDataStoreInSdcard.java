/*
 * Copies six fixed media and cache folders of one specific package between that package's storage
 * root, srcSD, and the backup root, dstSD, under the QQDATADIR subpath. The constructor sets dstSD
 * from PathInfo.getRootPath(). It sets srcSD to the SD-card root when
 * BackupPosition.isBackup2Phone() is true and to the phone root otherwise. Backup copies from
 * srcSD to dstSD, but only when not in backup-to-phone mode; restore copies back in either mode.
 * Both steps skip folders that do not exist and, after each folder, check an optional
 * CallBackInterface for cancellation and report progress.
 */
package com.talletia.backup.application;

import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.BackupPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QQAppDataStoreInSdcard
{
    /**
     * Computed once, when the class loads, from BackupPosition.isSupport().
     */
    public static boolean enableMobileqqInnerSd = BackupPosition.isSupport();
    private static final String QQPACKAGENAME = "com.tencent.mobileqq";
    private static final String QQDATADIR = "/tencent/MobileQQ";
    public static final String QQPHOTOGRAPHDIR = "photo";
    public static final String QQSENDPICDIR = "thumb";
    public static final String QQFONTINFODIR = "font_info";
    public static final String QQTHEMEDIR = "theme_pkg";
    public static final String QQBACKGROUNDDIR = "system_background";
    public static final String QQDISKCACHEDIR = "diskcache";
    private String srcSD = null;
    private String dstSD = null;

    /**
     * Both roots are fixed here, so a later change in backup position takes effect only in a new
     * instance.
     */
    public QQAppDataStoreInSdcard()
    {
        dstSD = PathInfo.getRootPath();
        if (BackupPosition.isBackup2Phone())
        {
            srcSD = PathInfo.getRootSDPath();
        }
        else
        {
            srcSD = PathInfo.getRootPhonePath();
        }
    }

    private boolean isMobileQQ(String packageName)
    {
        return packageName.equals(QQPACKAGENAME);
    }

    /**
     * Returns false for any other package or when a destination folder cannot be created. Returns
     * true without copying when getBackupFolders gives null, which happens in backup-to-phone
     * mode. Otherwise the return value reflects only the last folder copied, and it is false when
     * none of the folders exist.
     */
    public boolean backupAppDataStorageInSdCard(String packageName,
            CallBackInterface callBack)
    {
        if (!isMobileQQ(packageName))
        {
            return false;
        }
        Logging.d("backup Mirco");
        List<File> folderList = getBackupFolders();
        if (folderList == null)
        {
            return true;
        }
        String srcPath = null;
        String dstPath = null;
        String folderName = null;
        boolean bok = false;
        for (File folder : folderList)
        {
            srcPath = folder.getAbsolutePath();
            folderName = folder.getName();
            // Each folder keeps its own name under the backup root. For example, the photo folder
            // goes to dstSD + QQDATADIR + "/photo".
            dstPath = dstSD + QQDATADIR + File.separator + folderName;
            if (!CommonFunctionsFile.mkSdDir(dstPath))
            {
                return false;
            }
            bok = FileHelper.copyDirToDir(srcPath, dstPath);
            Logging.d("copy from: " + srcPath + "to:" + dstPath + "ret:" + bok);
            if (callBack != null)
            {
                // Cancellation is checked only after a folder has been copied, so a cancelled run
                // still finishes the current folder and returns that folder's result.
                if (callBack.isCancel())
                { // if cancel jump out
                    return bok;
                }
                else
                {
                    callBack.update();
                }
            }
        }
        return bok;
    }

    public List<File> getBackupFolders()
    {
        List<File> fromPathList = getQQDataStoragePath();
        if (fromPathList == null)
        {
            return null;
        }
        return getMobilizableFolder(fromPathList);
    }

    /**
     * A null result tells callers that there is nothing to back up in backup-to-phone mode. In the
     * other mode the six paths are returned whether or not they exist.
     */
    private List<File> getQQDataStoragePath()
    {
        List<File> pathList = new ArrayList<File>();
        if (BackupPosition.isBackup2Phone())
        {
            return null;
        }
        else
        {
            String pathHead = srcSD + File.separator + QQDATADIR
                    + File.separator;
            pathList.add(new File(pathHead + QQPHOTOGRAPHDIR));
            pathList.add(new File(pathHead + QQSENDPICDIR));
            pathList.add(new File(pathHead + QQDISKCACHEDIR));
            pathList.add(new File(pathHead + QQFONTINFODIR));
            pathList.add(new File(pathHead + QQTHEMEDIR));
            pathList.add(new File(pathHead + QQBACKGROUNDDIR));
        }
        return pathList;
    }

    /**
     * Returns false for other packages or a null srcSD. Otherwise it copies each existing folder
     * from the backup root back to srcSD. Unlike backup, it creates no destination directory
     * first, it runs in either position mode, and its return value reflects only the last folder
     * copied.
     */
    public boolean restoreAppDataStroageInSdCard(String packageName,
            CallBackInterface callBack)
    {
        if (!isMobileQQ(packageName))
        {
            return false;
        }
        Logging.d("restore Mirco");
        if (srcSD == null)
        {
            return false;
        }
        List<File> folderList = getRestoreFolders();
        String srcPath = null;
        String dstPath = null;
        String folderName = null;
        boolean bok = false;
        for (File folder : folderList)
        {
            srcPath = folder.getAbsolutePath();
            folderName = folder.getName();
            dstPath = srcSD + File.separator + QQDATADIR + File.separator
                    + folderName;
            bok = FileHelper.copyDirToDir(srcPath, dstPath);
            Logging.d("restore copy from: " + srcPath + "to:" + dstPath + "ret:"
                    + bok);
            if (callBack != null)
            {
                if (callBack.isCancel())
                { // if cancel jump out
                    return bok;
                }
                else
                {
                    callBack.update();
                }
            }
        }
        return bok;
    }

    public List<File> getRestoreFolders()
    {
        List<File> fromPathList = getRestoreQQDataPath();
        return getMobilizableFolder(fromPathList);
    }

    /**
     * Unlike getQQDataStoragePath, this never returns null, so restore always checks all six
     * folders under the backup root.
     */
    private List<File> getRestoreQQDataPath()
    {
        List<File> fromPathList = new ArrayList<File>();
        String pathHead = dstSD + File.separator + QQDATADIR + File.separator;
        fromPathList.add(new File(pathHead + QQPHOTOGRAPHDIR));
        fromPathList.add(new File(pathHead + QQSENDPICDIR));
        fromPathList.add(new File(pathHead + QQDISKCACHEDIR));
        fromPathList.add(new File(pathHead + QQFONTINFODIR));
        fromPathList.add(new File(pathHead + QQTHEMEDIR));
        fromPathList.add(new File(pathHead + QQBACKGROUNDDIR));
        return fromPathList;
    }

    /**
     * Keeps only the entries that exist, in input order. exists() is also true for plain files, so
     * a file with one of these names passes as well.
     */
    private List<File> getMobilizableFolder(List<File> fromPathList)
    {
        List<File> folderList = new ArrayList<File>();
        for (File folder : fromPathList)
        {
            if (folder.exists())
            {
                folderList.add(folder);
            }
        }
        return folderList;
    }
}

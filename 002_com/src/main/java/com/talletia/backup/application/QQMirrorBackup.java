/*
 * Copies a fixed set of subdirectories for the QQ_PACKAGE package between a storage root and the
 * backup data directory. The constructor takes baseDir from the backup data path, and takes
 * storageRoot from primary or secondary storage depending on BackupPathPrefs. backup copies the
 * existing storage-side directories into baseDir, and restore copies the existing baseDir
 * directories back to storageRoot. Both notify a DetectionListener after each directory, and the
 * listener can stop the loop. Only directories that exist are copied, selected through
 * filterExisting.
 */
package com.talletia.backup.application;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.data.BackupPathPrefs;
import com.talletia.backup.listener.DetectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QQMirrorBackup
{
    public static final String PHOTO_DIR = "photo";
    
    public static final String THUMB_DIR = "thumb";
    
    public static final String DISK_CACHE_DIR = "diskcache";
    
    public static final String FONT_INFO_DIR = "font_info";
    
    public static final String THEME_PKG_DIR = "theme_pkg";
    
    public static final String SYSTEM_BACKGROUND_DIR = "system_background";
    
    private static final String QQ_DIR_PATH = "/tencent/MobileQQ";
    
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    
    /**
     * Evaluated once when the class is loaded, so later changes in path availability are not
     * reflected.
     */
    public static boolean supported = BackupPathPrefs.isPathAvailable();
    
    private String storageRoot = null;
    
    private String baseDir = null;
    
    /**
     * 构造函数
     */
    public QQMirrorBackup()
    {
        baseDir = StoragePaths.getBackupDataPath();
        // storageRoot is primary storage when the backup path is current, secondary storage
        // otherwise.
        if (BackupPathPrefs.isBackupPathCurrent())
        {
            storageRoot = StoragePaths.getPrimaryStoragePath();
        
        }
        else
        {
            storageRoot = StoragePaths.getSecondaryStoragePath();
        }
    }
    
    /**
     * Keeps only the files that exist, in input order, in a new list.
     */
    private List filterExisting(List files)
    {
        List existFiles = new ArrayList();
        Iterator iter = files.iterator();
        while (iter.hasNext())
        {
            File file = (File)iter.next();
            if (file.exists())
            {
                existFiles.add(file);
            }
        }

        return existFiles;
    }
    
    private boolean isQQPackage(String packageName)
    {
        return packageName.equals(QQ_PACKAGE);
    }
    
    /**
     * 获取存储目录下需要备份的QQ目录列表
     */
    private List getStorageFileList()
    {
        List fileList = new ArrayList();

        // Returns null rather than an empty list when the backup path is current; backup treats
        // null as nothing to copy and returns true.
        if (BackupPathPrefs.isBackupPathCurrent())
        {
            return null;
        }

        String qqDirPath = storageRoot + File.separator + QQ_DIR_PATH + File.separator;
        fileList.add(new File(qqDirPath + PHOTO_DIR));
        fileList.add(new File(qqDirPath + THUMB_DIR));
        fileList.add(new File(qqDirPath + DISK_CACHE_DIR));
        fileList.add(new File(qqDirPath + FONT_INFO_DIR));
        fileList.add(new File(qqDirPath + THEME_PKG_DIR));
        fileList.add(new File(qqDirPath + SYSTEM_BACKGROUND_DIR));
        
        return fileList;
    }
    
    
    /**
     * Lists the same six subdirectory names as getStorageFileList, but under baseDir and
     * regardless of the backup path preference.
     */
    private List getBaseFileList()
    {
        List fileList = new ArrayList();
        
        String qqDirPath = baseDir + File.separator + QQ_DIR_PATH + File.separator;
        fileList.add(new File(qqDirPath + PHOTO_DIR));
        fileList.add(new File(qqDirPath + THUMB_DIR));
        fileList.add(new File(qqDirPath + DISK_CACHE_DIR));
        fileList.add(new File(qqDirPath + FONT_INFO_DIR));
        fileList.add(new File(qqDirPath + THEME_PKG_DIR));

        fileList.add(new File(qqDirPath + SYSTEM_BACKGROUND_DIR));
        
        return fileList;
    }
    
    public List listStorageFiles()
    {
        List fileList = getStorageFileList();
        if (fileList == null)
        {
            return null;
        }
        else
        {
            return filterExisting(fileList);
        }

    }

    
    /**
     * Returns false for any other package, and true when the storage list is null. Otherwise the
     * result is that of the last directory copied, so an earlier failed copy is hidden by a later
     * success. An empty list of existing directories returns false.
     */
    public boolean backup(String packageName, DetectionListener detectionListener)
    {
        if (isQQPackage(packageName))
        {
            Logger.log("backup Mirco");

            List fileList = listStorageFiles();
            if (fileList == null)
            {
                return true;
            }
            
            boolean ret = false;
            Iterator iter = fileList.iterator();
            while (iter.hasNext())
            {
                File file = (File)iter.next();
                String srcDir = file.getAbsolutePath();
                String subDir = file.getName();
                
                // No separator is added between baseDir and QQ_DIR_PATH because that constant
                // starts with one. For the photo directory the target is baseDir + QQ_DIR_PATH +
                // "/photo".
                String destDir = baseDir + QQ_DIR_PATH + File.separator + subDir;

                // A target directory that cannot be created aborts the whole backup with false.
                if (!FileUtils.makeDirs(destDir))
                {
                    return false;
                }

                ret = FileHelper.copyDirectory(srcDir, destDir);
                Logger.log("copy from: " + srcDir + "to:" + destDir + "ret:" + ret);
                
                // After each directory the listener gets a progress call. If the listener has been
                // stopped, the loop ends and returns the result of the copy just made.
                if (null != detectionListener)
                {
                    if (!detectionListener.isStopped())
                    {
                        detectionListener.onProgressChanged();
                    }
                    else
                    {
                        return ret;
                    }
                }
                
            }
            return ret;
        }
        else
        {
            return false;
        }
    }
    
    public List listBaseFiles()
    {
        List fileList = getBaseFileList();
        return filterExisting(fileList);
    }
    
    public boolean restore(String packageName, DetectionListener detectionListener)
    {
        boolean ret = false;

        if (isQQPackage(packageName))
        {
            Logger.log("restore Mirco");
            
            // Without a storage root there is no destination, so restore fails before copying
            // anything.
            if (storageRoot == null)
            {
                return false;
            }

            // Unlike backup, no makeDirs call precedes each copy, and an empty list returns false.
            List fileList = listBaseFiles();
            Iterator iter = fileList.iterator();
            while (iter.hasNext())
            {
                File file = (File)iter.next();
                String srcDir = file.getAbsolutePath();
                String subDir = file.getName();
                String destDir = storageRoot + File.separator + QQ_DIR_PATH + File.separator + subDir;
                ret = FileHelper.copyDirectory(srcDir, destDir);
                Logger.log("restore copy from: " + srcDir + "to:" + destDir + "ret:" + ret);
                
                if (null != detectionListener)
                {
                    if (!detectionListener.isStopped())
                    {
                        detectionListener.onProgressChanged();
                    }
                    else
                    {
                        return ret;
                    }
                }
            }
            return ret;
        }
        else
        {
            return ret;
        }

    }
}

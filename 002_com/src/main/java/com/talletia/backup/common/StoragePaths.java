package com.talletia.backup.common;

import java.util.List;

import com.talletia.backup.data.BackupPathPrefs;

/**
 * The backup folders under the names the flavour-B classes use. Each is the same place as its
 * {@link PathInfo} twin: the card root is the primary place, the phone storage the secondary one.
 */
public final class StoragePaths
{
    private StoragePaths()
    {
    }
    
    /** The card root, where the backup folders live. */
    public static String getPrimaryPath()
    {
        return PathInfo.getRootSDPath();
    }
    
    /** The phone storage, the other place a backup can go. */
    public static String getSecondaryPath()
    {
        return PathInfo.getRootPhonePath();
    }
    
    public static String getPrimaryStoragePath()
    {
        return getPrimaryPath();
    }
    
    public static String getSecondaryStoragePath()
    {
        return getSecondaryPath();
    }
    
    public static String getCurrentRestoreRoot()
    {
        return getPrimaryPath();
    }
    
    public static String getAlternateRestoreRoot()
    {
        return getSecondaryPath();
    }
    
    public static String getSdcardPath()
    {
        return getPrimaryPath();
    }
    
    public static String getExternalSdPath()
    {
        return getPrimaryPath();
    }
    
    public static String getRootPath()
    {
        return getPrimaryPath();
    }
    
    public static String getBackupRootPath()
    {
        return getPrimaryPath();
    }
    
    /** The root the user chose for backups (BackupPathPrefs), the primary one by default. */
    public static String getBackupRoot()
    {
        return BackupPathPrefs.getBackupPath();
    }
    
    public static String getBackupDataPath()
    {
        return getBackupRoot();
    }
    
    /** "/backup/" under the card root: the composers add their own Data/ or App/ folder. */
    public static String getBackupOutPath()
    {
        return PathInfo.getFolderPath();
    }
    
    public static String getAppsOutPath()
    {
        return PathInfo.getFolderPath();
    }
    
    /** The data backups: "/backup/Data/" under the card root. */
    public static String getDataPath()
    {
        return PathInfo.getDataFullPath();
    }
    
    public static String getDirectoryPath()
    {
        return PathInfo.getDataFullPath();
    }
    
    public static String getRootDirPath()
    {
        return PathInfo.getDataFullPath();
    }
    
    public static String getContextRootDir()
    {
        return PathInfo.getDataFullPath();
    }
    
    /** The app's own files folder. */
    public static String getDefaultRootDir()
    {
        return PathInfo.getFILESPATH();
    }
    
    /** The apps' backups: "/backup/App/" under the card root. */
    public static String getApkDir()
    {
        return PathInfo.getAppFullPath();
    }
    
    public static String getAppBackupDir()
    {
        return PathInfo.getAppFullPath();
    }
    
    public static String getTempDirPath()
    {
        return PathInfo.getAppFullPath();
    }
    
    public static String getNoteDataPath()
    {
        return PathInfo.getAppFullPath();
    }
    
    /** The first-generation app folder, whose stale copies are removed after a backup. */
    public static String getTempDir()
    {
        return PathInfo.getAppFullPathG1();
    }
    
    /** The app folder relative to a root, as shown to the user and matched in apk paths. */
    public static String getCurrentApkDir()
    {
        return PathInfo.getAppPath();
    }
    
    public static String getBackupSubPath()
    {
        return PathInfo.getAppPath();
    }
    
    /** The data folder relative to a root, as shown to the user. */
    public static String getUploadDir()
    {
        return PathInfo.getDataPath();
    }
    
    /** The app folders of every generation, the current one first. */
    public static List<String> getApkScanDirs()
    {
        return PathInfo.getRestoreApkPathList();
    }
    
    /** Where the installed apps keep their data; a package's folder is this plus its name. */
    public static String getBackupRootDir()
    {
        return PathInfo.getAPPDATA();
    }
}

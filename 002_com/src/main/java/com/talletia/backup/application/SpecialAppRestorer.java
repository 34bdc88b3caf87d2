/*
 * Performs extra data copies for two specific packages, GAME_PKG and NOTE_PKG, by sending
 * semicolon-joined commands to the root service through RootRestoreClient. restoreSpecialApp and
 * restoreSpecialAppByType choose a handler by package name, and cleanupNotes removes the note
 * directory from a backup location. Each command holds two path fields, then rootAccess, then the
 * fixed field "5". The operation result is only printed to standard output, so callers get no
 * success value.
 */
package com.talletia.backup.application;

import android.os.Environment;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.StorageManager2;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.service.RootRestoreClient;

import java.io.File;

public class SpecialAppRestorer
{
    private static final String GAME_PKG = "com.imangi.templerun2";
    
    public static final String NOTE_DIR_NAME = ".ZteNote";
    
    private static final String NOTE_PKG = "talletia.com.cn.cloudnotepad";
    
    /**
     * Creates the external Android/data/<package> directory first. Then it sends the internal
     * /data/data/<package>/files path as the first path field and that external directory as the
     * second.
     */
    private void restoreGameFiles(ApkInfo backupApp, String rootAccess)
    {
        String dirSrc = "/data/data/" + backupApp.getPackageName() + "/files";
        
        StringBuffer dirTarget = new StringBuffer();
        dirTarget.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        dirTarget.append("/Android/data/");
        dirTarget.append(backupApp.getPackageName());
        
        FileHelper fileHelper = new FileHelper();
        fileHelper.makeDirectory(dirTarget.toString());
        
        String sendCmdString = null;
        
        sendCmdString = BackupCommonUtils.joinWithSemicolon(dirSrc, dirTarget.toString(), rootAccess, "5");
        
        RootRestoreClient client = new RootRestoreClient(BackupApplication.getInstance(), sendCmdString);
        
        System.out.println(client.getOperateResult());
    }
    
    private void restoreNotes(String rootAccess)
    {
        String dirTarget = StorageManager2.getInstance().getStoragePath() + File.separator + NOTE_DIR_NAME;
        String dirSrc = StoragePaths.getNoteDataPath();
        
        // The storage-side note directory is sent first and the note data path second, the reverse
        // of restoreNotesFromBackup.
        restoreDirectory(rootAccess, dirTarget, dirSrc, NOTE_DIR_NAME);
    }
    
    /**
     * Deletes dirSrc/dirName if present. Then, only when dirTarget exists, it makes sure dirSrc
     * exists and sends dirTarget as the first path field and dirSrc as the second. Both callers
     * pass NOTE_DIR_NAME as dirName, so the deleted directory is always the one inside dirSrc.
     */
    private void restoreDirectory(String rootAccess, String dirTarget, String dirSrc, String dirName)
    {
        File fileTarget = new File(dirSrc, dirName);
        
        if (fileTarget.exists())
        {
            FileHelper.deleteDirectoryByPath(fileTarget.getAbsolutePath());
        }
        
        File fileSrc = new File(dirTarget);
        if (fileSrc.exists())
        {
            FileHelper fileHelper = new FileHelper();
            fileHelper.makeDirectory(dirSrc);
            
            String sendCmdString = null;
            
            sendCmdString = BackupCommonUtils.joinWithSemicolon(dirTarget, dirSrc, rootAccess, "5");
            RootRestoreClient client = new RootRestoreClient(BackupApplication.getInstance(), sendCmdString);
            
            System.out.println(client.getOperateResult());
        }
        
    }
    
    /**
     * Runs only when the external Android/data/<package> directory exists, sending it as the first
     * path field and /data/data/ as the second.
     */
    private void restoreExternalPackage(BackupAppInfo registeredApp, String rootAccess)
    {
        StringBuffer dirSrcBuf;
        
        dirSrcBuf = new StringBuffer();
        dirSrcBuf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        dirSrcBuf.append("/Android/data/");
        dirSrcBuf.append(registeredApp.getPackageName());
        
        File targetDir = new File(dirSrcBuf.toString());
        if (targetDir.exists())
        {
            String sendCmdString =
                    BackupCommonUtils.joinWithSemicolon(targetDir.getAbsolutePath(), "/data/data/", rootAccess, "5");
            RootRestoreClient client = new RootRestoreClient(BackupApplication.getInstance(), sendCmdString);
            
            System.out.println(client.getOperateResult());
        }
    }
    
    private void restoreNotesFromBackup(String rootAccess)
    {
        // NOTE_DIR_NAME is appended without a separator, so the note data path must end with one.
        // The storage path gets an explicit separator, so dirSrc ends with one too.
        String dirTarget = StoragePaths.getNoteDataPath() + NOTE_DIR_NAME;
        String dirSrc = StorageManager2.getInstance().getStoragePath() + File.separator;
        
        restoreDirectory(rootAccess, dirTarget, dirSrc, NOTE_DIR_NAME);
    }
    
    /**
     * 恢复数据
     * 
     * @param registeredApp 应用信息
     * @param rootAccess 是否需要root权限
     */
    public void restoreSpecialApp(BackupAppInfo registeredApp, String rootAccess)
    {
        // Uses restoreExternalPackage and restoreNotes, a different pair of handlers from
        // restoreSpecialAppByType; other packages are ignored.
        if (registeredApp.getPackageName().equals(GAME_PKG))
        {
            restoreExternalPackage(registeredApp, rootAccess);
        }
        else if (registeredApp.getPackageName().equals(NOTE_PKG))
        {
            restoreNotes(rootAccess);
        }
    }
    
    /**
     * 恢复备份数据,数据用特权方式恢复
     * 
     * @param backupApp 应用信息
     * @param rootAccess 是否需要root权限
     * @param type 所要恢复的类型
     */
    public void restoreSpecialAppByType(ApkInfo backupApp, String rootAccess, int type)
    {
        // Any type other than CommDefine.OKB_TASK_SUCCESS does nothing.
        if (type == CommDefine.OKB_TASK_SUCCESS)
        {
            if (backupApp.getPackageName().equals(GAME_PKG))
            {
                restoreGameFiles(backupApp, rootAccess);
            }
            else if (backupApp.getPackageName().equals(NOTE_PKG))
            {
                restoreNotesFromBackup(rootAccess);
            }
        }
    }
    
    /**
     * 删除文件
     * 
     * @param backupPath 备份地址
     * @param appApkName apk文件名
     */
    public void cleanupNotes(String backupPath, String appApkName)
    {
        // Matches on the APK file name, NOTE_PKG plus ".apk", not on the package name. Any other
        // name leaves backupPath untouched.
        if (appApkName.equals(NOTE_PKG + ".apk"))
        {
            File noteDir = new File(backupPath, NOTE_DIR_NAME);
            
            if (noteDir.exists())
            {
                FileHelper.deleteDirectoryByPath(noteDir.getAbsolutePath());
            }
        }
    }
}

/*
 * Copies the per-account data folders of the MICROMSGPACKAGE app between device storage and the
 * backup root. Backup finds candidate MICROMSGDIR directories through MediaStore outside dstSD,
 * keeps child folders whose names are 32 letters or digits, and copies each one under dstSD plus
 * MICROMSGDIR. Restore reads the same kind of child folders from dstSD's MICROMSGDIR and copies
 * them under srcSD. Both loops report through the callback after each folder and stop early once
 * it reports cancellation. The two roots are fixed in the constructor from PathInfo and
 * BackupPosition, so an instance reflects the backup position at the time it was created.
 */
package com.talletia.backup.application;

import android.database.Cursor;
import android.provider.MediaStore;

import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.BackupPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Copies WeChat data folders between the phone storage and the backup storage.
public class AppDataInnerSdcard
{
    /**
     * Matches names made only of ASCII letters and digits, with at least one character.
     */
    private static final Pattern PATTERN = Pattern.compile ("^[A-Za-z0-9]+$");
        
    private static final String MICROMSGDIR = "/tencent/MicroMsg";
    
    private static final String MICROMSGPACKAGE = "com.tencent.mm";
    
    /**
     * Storage root that restore writes into; it is the root opposite the backup target chosen in
     * the constructor.
     */
    private String srcSD = null;
    
    /**
     * Backup root: backups are written under it and restores read from it.
     */
    private String dstSD = null;
    
    /**
     * Evaluated once, when the class is loaded, not for each instance.
     */
    public static boolean enableMicroMsgInnerSd = BackupPosition.isSupport();
    public AppDataInnerSdcard()
    {
        dstSD = PathInfo.getRootPath();
        // When backing up to the phone, the data lives under the SD root; otherwise it lives under
        // the phone root.
        if (BackupPosition.isBackup2Phone())
        {
            srcSD = PathInfo.getRootSDPath();
        }
        else
        {
            srcSD = PathInfo.getRootPhonePath();
        }
    }
    
    private boolean isMicroMsg(String packageName)
    {
        // Exact, case-sensitive comparison; a null packageName throws NullPointerException.
        return packageName.equals(MICROMSGPACKAGE);
    }
    
    public boolean backupAppDataStorageInSdCard(
            String packageName, CallBackInterface callBack)
    {
        boolean bok = false; 
        if (isMicroMsg(packageName))
        {
            Logging.d("backup Mirco");
            List<File> folderList = getBackupFolders();
            // bok keeps only the result of the last copy, so an earlier failure is overwritten; an
            // empty folder list returns false.
            for (File folder : folderList)
            {
                String srcPath = folder.getAbsolutePath();
                String folderName = folder.getName();
                String dstPath = dstSD + MICROMSGDIR + File.separator + folderName;
                bok = FileHelper.copyDirToDir(srcPath, dstPath);
                Logging.d("copy from: " + srcPath + "to:" + dstPath + "ret:" + bok);

                if (callBack != null)
                {
                    // Cancellation is checked only after a folder finishes copying, so the current
                    // copy always completes; update runs only when not cancelled.
                    if (callBack.isCancel())
                    {
                        return bok;
                    }
                    callBack.update();
                }
            }
            return bok;
         }
        return false;
    }
    
    public List<File> getBackupFolders()
    {
        List<File> fromPathList = getPhoneStorageMicroPath();
        return getNeedMoveFolder(fromPathList);
    }
    
    private List<File> getExternalMicroFolder()
    {
        List<File> fromPathList = new ArrayList<File>();
        // The only restore source root is dstSD followed by MICROMSGDIR.
        fromPathList.add(new File(dstSD + MICROMSGDIR));
        return fromPathList;
    }
    
    public boolean restoreAppDataStroageInSdCard(
            String packageName, CallBackInterface callBack)
    {
        boolean bok = false; 
        if (isMicroMsg(packageName))
        {
            Logging.d("restore Mirco");
            if(srcSD != null)
            {
                List<File> folderList = getRestoreFolders();
                for (File folder : folderList)
                    {
                        String srcPath = folder.getAbsolutePath();
                        String folderName = folder.getName();
                        // Destination is srcSD, a separator, MICROMSGDIR, another separator and
                        // the folder name.
                        String dstPath = srcSD + File.separator + MICROMSGDIR + File.separator + folderName;
                        bok = FileHelper.copyDirToDir(srcPath, dstPath);
                        Logging.d("restore copy from: " + srcPath + "to:" + dstPath + "ret:" + bok);

                        if (callBack != null)
                        {
                            if (callBack.isCancel())
                            {
                                return bok;
                            }
                            callBack.update();
                        }
                    }
                return bok;
            }
                    
        }           
        return false;
    }

    public List<File> getRestoreFolders()
    {
        List<File> fromPathList = getExternalMicroFolder();
        return getNeedMoveFolder(fromPathList);
    }    

    // Only folders with 32-character alphanumeric names are moved.
    private boolean needMove(File file)
    {
        String filename = file.getName();
        // For example, a 32-character name of letters and digits is moved, while a 31-character
        // name or one containing "-" is not.
        return (filename.length() == 32 && PATTERN.matcher (filename).matches());
    }
    
    private List<File> getNeedMoveFolder(List<File> fromPathList)
    {
        List<File> folderList = new ArrayList<File>();
        for (File microPath : fromPathList)
        {
            // Non-directory roots are skipped, and listFiles returns null when a directory cannot
            // be read.
            if (microPath.isDirectory())
            {
                File[] childList = microPath.listFiles();
                if (childList == null)
                {
                    continue;
                }
                for (File folder : childList)
                {
                    if (needMove(folder))
                    {
                        folderList.add(folder);
                    }
                }
            }
        }
        return folderList;
    }
    
    private List<File> getPhoneStorageMicroPath()
    {
        List<File> pathList = new ArrayList<File>();
        String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };
        // The LIKE pattern has a leading wildcard only, so it matches indexed paths that end with
        // MICROMSGDIR.
        Cursor cursor = BackupApplication.getContext()
                .getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                        MediaStore.Files.FileColumns.DATA + " like ?",
                        new String[] { "%"
                                + MICROMSGDIR
                                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int dataindex = cursor
                    .getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do
            {
                String path = cursor.getString(dataindex);
                // Paths under dstSD are skipped so the backup copy itself is not taken as a
                // source.
                if (!path.startsWith(dstSD))
                {
                    pathList.add(new File(path));
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it returned rows.
        if (cursor != null)
        {
            cursor.close();
        }
        return pathList;
    }
    
}

/*
 * Backs up notes through a CloudNotepadBackup formatter, together with a copy of the .ZteNote
 * directory under the storage path. compose returns no-data when the formatter counts no rows.
 * Otherwise it reports progress, copies the directory into the backup path, and prunes the copy
 * with deleteChildDirs and clearDirectories, keeping only the Resource, Wallpapers and location
 * directories and the directories that contain them. It then runs the formatter. A failure at the
 * formatter step deletes the whole output directory at path.
 */
package com.talletia.backup.composer.notes;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.StorageManager2;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.BaseDbBackup;
import com.talletia.backup.format.database.CloudNotepadBackup;

import java.io.File;

public class ZteNoteBackupComposer extends Composer
{
    /**
     * Matched against directory names only, ignoring case, at the top level of the copy and one
     * level below it.
     */
    private final static String[] excludedDirNames = { "Resource", "Wallpapers","location" };
    
    /**
     * Computed for each instance when it is built, from the storage path at that moment.
     */
    String zteNoteDir = StorageManager2.getInstance().getStoragePath() + File.separator + ".ZteNote";
    
    private BaseDbBackup formatter = null;

    public ZteNoteBackupComposer(Context context)
    {
        super(context);
        
        type = DataType.ZTENOTE;
        
        formatter = new CloudNotepadBackup(this);
        totalNum = formatter.countRows();
        size = formatter.getStartId();
        
        File file = new File(zteNoteDir);
        // size adds the formatter's start id to the size FileUtils reports for the source
        // directory, measured before the copy is pruned.
        size = size + FileUtils.getDirSize(file);
        
    }

    /*
     * remove the child directories of the copied .ZteNote directory that hold no excluded directory
     */
    private void deleteChildDirs(String dirPath)
    {
        File dirFile = new File(dirPath);       
        File[] files = dirFile.listFiles();
        if (files != null)
        {
            // Only directories are examined, so plain files at the top of the copy are kept.
            // Example: A holding Resource and tmp loses tmp but stays; B holding only tmp loses
            // tmp and is then deleted; Wallpapers itself is skipped.
            for (File file : files)
            {
                /*
                 * if is dir, is not excluded and keeps no excluded child, delete it
                 */
                if (file.isDirectory() && !isExcludedDir(file))
                {
                    if (clearDirectories(file))
                    {
                        FileHelper.deleteDirectoryByPath(file.getAbsolutePath());
                    }
                }
            }
        }
    }
    
    private boolean copyToBackupDir()
    {
        // Deletes the restore staging directory, which lies inside .ZteNote, so leftover restore
        // data is not copied into the backup.
        FileHelper.deleteDirectoryByPath(ZteNoteRestoreComposer.RESTORE_DIR);
        File file = new File(zteNoteDir);
        if (file != null && file.exists())
        {
            String dstPath = getPath() + ".ZteNote";
            if (!FileHelper.copyDirectory(zteNoteDir, dstPath))
            {
                return false;
            }
            else
            {
                deleteChildDirs(dstPath);      
                return true;
            }
        }
        else
        {
            // A missing source directory is not treated as failure; the backup then holds only the
            // formatter's output.
            return true;
        }
    }
    
    /**
     * deletes the non-excluded sub-directories; returns false if an excluded sub-directory is kept
     */
    private boolean clearDirectories(File targetDir)
    {
        boolean bResult = true;
        File[] files = targetDir.listFiles();
        if (null != files)
        {
            for (File childFile : files)
            {
                if (childFile.isDirectory())
                {
                    if (isExcludedDir(childFile))
                    {
                        // The loop keeps deleting the other subdirectories after an excluded one
                        // is found; false only tells the caller to keep targetDir itself. Files
                        // directly in targetDir are left alone.
                        bResult = false;
                    }
                    else
                    {
                        FileHelper.deleteDirectoryByPath(childFile.getAbsolutePath());
                    }
                }
            }
        }
        
        return bResult;
    }
    
    private boolean isExcludedDir(File fileDir)
    {
        boolean bIsExcluded = false;
        
        for (String excludedDirName : excludedDirNames)
        {
            if (fileDir.getName().equalsIgnoreCase(excludedDirName))
            {
                bIsExcluded = true;
                break;
            }
        }
        
        return bIsExcluded;
    }

    public int compose()
    {
        int iRet = CommDefine.OKB_TASK_SUCCESS;
        if (totalNum == 0)
        {
            iRet = CommDefine.OKB_TASK_NODATA;
            return iRet;
        }
        // Progress is reported once, before both the directory copy and the database backup.
        reporter.updateProcessStatus(this);
        if (!copyToBackupDir())
        {
            iRet = CommDefine.OKB_TASK_FAIL;
            return iRet;
        }
        else
        {
            iRet = formatter.backup();
        }
        // Deleting path removes everything under the output root, including any formatter output.
        if (iRet != CommDefine.OKB_TASK_SUCCESS && new File(path).exists())
        {
            FileHelper.deleteDirectoryByPath(path);
        }
        return iRet;
    }

    public String getFolderDir()
    {
        return "ZteNote";
    }

    public boolean init()
    {
        return true;
    }
}

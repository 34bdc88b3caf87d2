/*
 * Restores notes through a CloudNotepadBackup formatter after staging any backed-up .ZteNote copy
 * into a Restore directory inside the device's .ZteNote directory. compose stages the copy first,
 * runs the formatter only if staging succeeded, and then deletes the staging directory.
 * ZteNoteBackupComposer clears the same directory before it copies .ZteNote, so staging data is
 * not copied into a new backup.
 */
package com.talletia.backup.composer.notes;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.StorageManager2;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.BaseDbBackup;
import com.talletia.backup.format.database.CloudNotepadBackup;

import java.io.File;

public class ZteNoteRestoreComposer extends Composer
{                   
    private BaseDbBackup formatter  = null;
    
    /**
     * Resolved once, when the class is loaded, from the storage path at that time.
     */
    public static final String RESTORE_DIR =  StorageManager2.getInstance().getStoragePath() + File.separator + ".ZteNote" + File.separator + "Restore";

    public ZteNoteRestoreComposer(Context context)
    {
        super(context);

        type = DataType.ZTENOTE;
        
        totalNum = BackupCommonUtils.getItemCount(type);

        formatter = new CloudNotepadBackup(this);        
    }
    
    private boolean prepareRestoreDir()
    {
        String restorePath = getPath() + ".ZteNote";
        File restoreFile = new File(restorePath);        
        // Old staging data is deleted and the directory is recreated before copying, so files from
        // an earlier restore do not mix in. A backup with no .ZteNote copy skips staging and still
        // counts as success.
        if (null != restoreFile && restoreFile.exists())
        {
            FileHelper.deleteDirectoryByPath(RESTORE_DIR);
            
            FileUtils.makeDirs(RESTORE_DIR);
            
            return FileHelper.copyDirectory(restorePath, RESTORE_DIR);
        }
        else
        {
            return true;
        }
    }

    public int compose()
    {
        int iRet = CommDefine.OKB_TASK_SUCCESS;      
        if (prepareRestoreDir())
        {
            iRet = formatter.restore(false);
            // The staging directory is removed whatever the formatter returns; if staging failed,
            // the formatter is not run and FAIL is returned.
            FileHelper.deleteDirectoryByPath(RESTORE_DIR);
        }
        else
        {
            iRet = CommDefine.OKB_TASK_FAIL;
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

/*
 * Backs up browser bookmarks through a BrowserBookmarkDBBackup that the constructor builds. The
 * constructor reads the item count and the data size from that helper once. getTotalNum and
 * getSize return those stored values. compose skips the helper when the count is zero; otherwise
 * it runs the backup and, on any non-success result, passes the existing output folder to
 * CommonFunctions.deleteDirRecursion.
 */
package com.talletia.backup.composer.browser;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.BrowserBookmarkDBBackup;
import com.talletia.backup.format.db.DBBackup;

import java.io.File;

public class BrowserBackupComposer extends Composer
{
    private static String LOG_TAG = "BrowserBackupComposer";
    
    private DBBackup db = null;
    
    public BrowserBackupComposer(Context ctx)
    {
        super(ctx);
        this.type = DataType.BROWSER;
        
        // The helper receives this composer, so it is built after super(ctx) and the type are set.
        this.db = new BrowserBookmarkDBBackup(this);
        this.totalNum = this.db.getItemCount();
        this.size = this.db.getBackupDataSize();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean init()
    {
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int compose()
    {
        Log.d(LOG_TAG, "backup call history compose begin");
        
        int iResult;
        
        // Zero items yields OKB_TASK_NODATA, and no backup is attempted.
        if (totalNum == 0)
        {
            iResult = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            iResult = this.db.startBackup();
            // Any code other than success triggers the cleanup, and that same code is still
            // returned.
            if (iResult != CommDefine.OKB_TASK_SUCCESS)
            {
                File file = new File(this.path);
                if (file.exists())
                {
                    CommonFunctions.deleteDirRecursion(this.path);
                }
                
            }
        }
        
        return iResult;
    }
    
    public String getFolderDir()
    {
        return "Browser";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getTotalNum()
    {
        return this.totalNum;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize()
    {
        return this.size;
    }
    
    
}

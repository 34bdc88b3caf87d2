/*
 * Backs up bookmarks for the ZTEBROWSER data type through a ZTEBrowserBookmarkDBBackup created in
 * the constructor. The count and size are read from that helper once, so getTotalNum and getSize
 * return stored values. compose returns OKB_TASK_NODATA for a zero count; otherwise it runs the
 * helper's backup and, on any non-success result, hands the existing output folder to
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
import com.talletia.backup.format.db.DBBackup;
import com.talletia.backup.format.db.ZTEBrowserBookmarkDBBackup;

import java.io.File;

public class ZTEBrowserBackupComposer extends Composer
{
    private static String LOG_TAG = "ZTEBrowserBackupComposer";
    
    private DBBackup db = null;
    
    public ZTEBrowserBackupComposer(Context ctx)
    {
        super(ctx);
        this.type = DataType.ZTEBROWSER;
        
        // Built after the type is set, because the helper is given this composer.
        this.db = new ZTEBrowserBookmarkDBBackup(this);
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
        Log.d(LOG_TAG, "backup zte browser compose begin");
        
        int iResult;
        // Uses the count taken in the constructor, so nothing is re-queried here.
        if (totalNum == 0)
        {
            iResult = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            iResult = this.db.startBackup();
            // Any non-success code, including no-data codes from the helper, triggers the cleanup;
            // the code itself is returned unchanged.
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
        return "ZTEBrowser";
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

/*
 * Restores ZTEBROWSER bookmarks from the ZTEBrowser subfolder of the input path, through a
 * ZTEBrowserBookmarkDBBackup. totalNum comes from the backup XML count, and compose just returns
 * the helper's restore result.
 */
package com.talletia.backup.composer.browser;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.DBBackup;
import com.talletia.backup.format.db.ZTEBrowserBookmarkDBBackup;

public class ZTEBrowserRestoreComposer extends Composer
{
    private static String LOG_TAG = "ZTEBrowserRestoreComposer";
    
    private DBBackup db;
    
    public ZTEBrowserRestoreComposer(Context ctx)
    {
        super(ctx);
        this.type = DataType.ZTEBROWSER;
        this.totalNum = CommonFunctions.getItemCountFromBackupXml(this.type);
        this.db = new ZTEBrowserBookmarkDBBackup(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean init()
    {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int compose()
    {
        Log.d(LOG_TAG, "ZTEBrowserRestoreComposer begin");
        // There is no zero-count check, so the helper runs even when the XML reports no items.
        return this.db.startRestore(false);
    }
    
    public String getFolderDir()
    {
        return "ZTEBrowser";
    }
    
    public void setInPath(String path)
    {
        // Must run before compose, and the path is not checked; e.g. /sdcard/bak becomes
        // /sdcard/bak/ZTEBrowser/.
        this.path = path + "/" + this.getFolderDir() + "/";
    }
}

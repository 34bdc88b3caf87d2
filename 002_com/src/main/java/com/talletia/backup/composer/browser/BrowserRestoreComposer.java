/*
 * Restores browser bookmarks through a BrowserBookmarkDBBackup, from either a backup folder or a
 * U960S3 zip archive. setInPath must run before compose and picks the mode: an existing .zip file
 * sets isU960S3 and keeps the archive path, while anything else becomes path/Browser/. In zip
 * mode, compose extracts browser/bookmark.db next to the archive under the helper's DB name,
 * restores from that folder and then deletes the extracted file.
 */
package com.talletia.backup.composer.browser;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.BrowserBookmarkDBBackup;
import com.talletia.backup.format.db.DBBackup;

import java.io.File;

public class BrowserRestoreComposer extends Composer
{
    private static String LOG_TAG = "BrowserRestoreComposer";
    
    private DBBackup db;
    
    /**
     * Set only by setInPath for a zip input; it selects the extraction branch in compose.
     */
    boolean isU960S3  = false;
    
    public BrowserRestoreComposer(Context ctx)
    {
        super(ctx);
        this.type = DataType.BROWSER;
        this.totalNum = CommonFunctions.getItemCountFromBackupXml(this.type);
        this.db = new BrowserBookmarkDBBackup(this);
    }
    
    //是否U960s3备份文件路径匹配
    public static boolean isU960S3Browser(String path)
    {
    	return path.equalsIgnoreCase("browser/bookmark.db");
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
        Log.d(LOG_TAG, "BrowserRestoreComposer begin");
        int iResult;
        if(isU960S3)
        {
        	File file=new File(this.path);
        	// Example: an archive at /sdcard/b.zip gives /sdcard/ as the extraction folder.
        	String path = file.getParent() + File.separator;
        	String unZipFilePath = path + this.db.getDBName();
            boolean bl = CommonFunctions.unZipFile(this.path, "browser/bookmark.db",unZipFilePath);
            // If extraction fails, the result is OKB_TASK_FAIL and no restore is attempted.
            if(!bl){
            	iResult=CommDefine.OKB_TASK_FAIL;
            }else{
            	// this.path moves from the archive to its parent folder before startRestore and is
            	// not moved back.
            	this.path=path;
            	iResult = this.db.startRestore(false);
            	
            	/*******删除解压的db文件**********************/
            	File deleteFIle = new File(unZipFilePath);
        		// The delete result is only logged and never changes iResult.
        		boolean bDel = deleteFIle.delete();
        		Logging.i("bDel:" + bDel);
            	
            }
        	
        }else{
        	iResult = this.db.startRestore(false);
        }
        
        return iResult;
    }
    
    public String getFolderDir()
    {
        return "Browser";
    }
    
    public void setInPath(String path)
    {
        File file=new File(path);
    	// A directory or a non-zip file falls through to the folder layout, e.g. /sdcard/bak
    	// becomes /sdcard/bak/Browser/.
    	if 	(file.exists() && file.isFile() && path.endsWith(".zip"))
    	{
    		this.path = path;
    		isU960S3=true;
    	}
    	else{
    		this.path = path + "/" + this.getFolderDir() + "/";
    	}
    }
}

/*
 * Restores settings from a backup folder or from a zip archive, and setInPath picks which as it
 * does for notes. For an archive, compose extracts settings/settings.db next to the zip, points
 * path at that directory, restores and deletes the extracted file. For a folder, it first checks
 * that the Setting directory can be listed.
 */
package com.talletia.backup.composer.settings;

import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.SettingsBackup;

import java.io.File;

public class SettingsRestoreComposer extends Composer
{
    private SettingsBackup db = null;
    boolean isU960S3 = false;

    public SettingsRestoreComposer(Context context)
    {
        super(context);
        db = new SettingsBackup(this);
        type = DataType.SETTINGS;
        // totalNum is taken from SettingsBackup only when the backup XML lists settings. Otherwise
        // the constructor leaves it unassigned.
        if (CommonFunctions.getItemCountFromBackupXml(type) != 0)
        {
            totalNum = db.getBackupOrRestoreCount();
        }
    }
    
    public static boolean isU960S3Settings(String sPath)
    {
        return sPath.equalsIgnoreCase("settings/settings.db");
    }

    @Override
    public boolean init()
    {
        return true;
    }

    @Override
    public int compose()
    {
        int iResult;
        if (isU960S3)
        {
        	File file = new File(path);
        	String newPath = file.getParent() + File.separator;
        	// Unlike the notes restore, the extracted file name is fixed as settings.db.
        	String dbFile = newPath + "settings.db";
        	
        	if (!CommonFunctionsFile.unZipFile(path, "settings/settings.db", dbFile)) {
            	iResult = CommDefine.OKB_TASK_FAIL;
            } else {
            	path = newPath;
                iResult = db.startSettingsRestore();
                

            	File file1 = new File(dbFile);
            	// 拷贝成功删除中间文件
            	boolean bDel = file1.delete();
            	Logging.i("bDel:" + bDel);
            }
            
        }
        else
        {
            File pathFile = new File(getPath());
            File[] files = pathFile.listFiles();
            // 判断目录是否可读
            if (files == null)
            {
                return CommDefine.OKB_TASK_NODATA;
            }        

            iResult = db.startSettingsRestore();
        }        	

        return iResult;
    }

    @Override
    public String getFolderDir()
    {
        return "Setting";
    }
       
   @Override
	public void setInPath(String path)
	{	
		File f = new File(path);
		if ((f.exists())&&(f.isFile())&&path.endsWith(".zip"))
		{
			this.path = path;
			isU960S3 = true;
		}else{
			this.path = path + "/" + getFolderDir() + "/";
		}		
	}

}

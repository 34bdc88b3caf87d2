/*
 * Restores notes from either a backup folder or a zip archive, and setInPath picks which. For an
 * existing .zip file it keeps the path and sets a flag. compose then extracts the notes/note.db
 * entry beside the archive, points path at that directory, runs the database restore and deletes
 * the extracted file. Any other path becomes its Note subfolder and is restored directly, so
 * setInPath must run before compose.
 */
package com.talletia.backup.composer.notepad;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.DBBackup;
import com.talletia.backup.format.db.NotepadDBBackup;

import java.io.File;

public class NotepadRestoreComposer extends Composer
{   
    private DBBackup db;
    private static String LOG_TAG = "NotepadRestoreComposer";
    boolean isU960S3 = false;

    public NotepadRestoreComposer(Context context)
    {
        super(context);
        type = DataType.NOTES;
        totalNum = CommonFunctions.getItemCountFromBackupXml(type);
        db = new NotepadDBBackup(this);        
    }
    
    /**
     * The entry name is compared without regard to case, so "Notes/Note.DB" also matches.
     */
    public static boolean isU960S3Note(String sPath)
    {
        return sPath.equalsIgnoreCase("notes/note.db");
    }

    @Override
    public boolean init()
    {
        return true;
    }

    @Override
    public int compose()
    {    
    	Log.d(LOG_TAG,"NotepadRestoreComposer begin");
        int iResult;
        if (isU960S3){
        	File file = new File(path);
        	// For "/sdcard/b/backup.zip" this gives "/sdcard/b/", and the database file is written
        	// there under the name from db.getDBName().
        	String newPath = file.getParent() + File.separator;
        	String dbFile = newPath + db.getDBName();
        	
        	if (!CommonFunctionsFile.unZipFile(path, "notes/note.db", dbFile)) {
            	iResult = CommDefine.OKB_TASK_FAIL;
            }else{
            	path = newPath;
            	iResult = db.startRestore(false); 

            	File file1 = new File(dbFile);
            	// 拷贝成功删除中间文件
            	boolean bDel = file1.delete();
            	Logging.i("bDel:" + bDel);
            }
        }else{
        	iResult = db.startRestore(false);      	
        }        
	
        return iResult;
    }

    @Override
    public String getFolderDir()
    {
        return "Note";
    }
    
    @Override
	public void setInPath(String path)
	{
		File f = new File(path);
		// All three checks must hold. A missing path, or a directory whose name ends in .zip,
		// falls to the folder form, so "/sdcard/b" becomes "/sdcard/b/Note/". Only this branch
		// sets the flag to true.
		if ((f.exists())&&(f.isFile())&&path.endsWith(".zip"))
		{
			this.path = path;
			isU960S3 = true;
		}else{
			this.path = path + "/" + getFolderDir() + "/";
		}		
	}

}

/*
 * Restores alarm data either from a folder-based backup or from a zip archive, and setInPath picks
 * which. For an existing ".zip" file, setInPath keeps the archive path and sets isU960S3;
 * otherwise it points path at the Alarm subfolder. In the zip case, compose extracts the
 * "alarms/alarm.db" entry next to the archive under the name db reports, repoints path to that
 * directory, runs db.startRestore(false) and then deletes the extracted copy. In the folder case
 * it restores directly. setInPath must therefore run before compose.
 */
package com.talletia.backup.composer.alarm;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.AlarmDBBackup;
import com.talletia.backup.format.db.DBBackup;

import java.io.File;

public class AlarmRestoreComposer extends Composer
{
	private static String LOG_TAG = "AlarmRestoreComposer" ;
    private DBBackup db;
    /**
     * Set only by setInPath, for an existing .zip input; it selects the extract-then-restore
     * branch in compose.
     */
    boolean isU960S3 = false;
    
    /**
     * constructor of AlarmRestoreComposer
     * @param context Context of the service. 
     */
    public AlarmRestoreComposer(Context context)
    {
        super(context);
        type = DataType.ALARM;
        db = new AlarmDBBackup(this);
        // The count comes from the backup's XML description, not from the database or the archive.
        totalNum = CommonFunctions.getItemCountFromBackupXml(type);
    }
    
    /**
     * Compares the entry name without regard to case, so "Alarms/Alarm.DB" also returns true.
     */
    public static boolean isU960S3Alarm(String fileName) {
        return fileName.equalsIgnoreCase("alarms/alarm.db");
    }
    
    /**
     * overwrite init of Composer
     */
    @Override
    public boolean init()
    {
        return true;
    }
    
    /**
     * overwrite compose of Composer
     */
    @Override
    public int compose()
    {
    	Log.d(LOG_TAG, "AlarmRestoreComposer begin");
        int result = CommDefine.OKB_TASK_SUCCESS;
        if (isU960S3) {
            File file = new File(path);
            // Directory of the archive with a trailing separator, e.g. "/sdcard/bk/a.zip" gives
            // "/sdcard/bk/".
            String newPath = file.getParent() + File.separator;
            String dbFile = newPath + db.getDBName();
            // If the entry cannot be extracted, compose fails before any restore is attempted.
            if(!CommonFunctions.unZipFile(path, "alarms/alarm.db", dbFile)) {
                return CommDefine.OKB_TASK_FAIL;
            }
            // Repointed from the archive to its folder before the restore starts, so later reads
            // of path see the directory that holds the extracted file.
            path = newPath;

            result = db.startRestore(false);
            File dbFileHandle = new File(dbFile);
            // The extracted copy is removed whatever the restore returned; a failed delete is only
            // logged.
            boolean bDel = dbFileHandle.delete();
            Logging.i("bDel:"+bDel);
        } else {
            result = db.startRestore(false);
        }
        return result;
    }
    
    @Override
    public String getFolderDir()
    {
        return "Alarm";
    }

    @Override
    public void setInPath(String inPath) {
        File file = new File(inPath);
        // The zip branch needs an existing regular file whose name ends in lower-case ".zip";
        // anything else is treated as a backup root folder.
        if (file.exists() && file.isFile() && inPath.endsWith(".zip")) {
            path = inPath;
            isU960S3 = true;
        } else {
            // For example, "/sdcard/bk" becomes "/sdcard/bk/Alarm/".
            path = inPath + "/" + getFolderDir() + "/";
        }
    }
}

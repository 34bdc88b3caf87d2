/*
 * Restores the call log from one of two layouts, chosen in setInPath. An existing ".zip" file is
 * kept as the path and sets isU960S3. Any other path gets "/CallHistory/" appended. In the zip
 * case, compose extracts "callHistory/CallHistory.db" beside the archive, points path at that
 * folder and restores, then deletes the extracted file. setInPath must therefore run before
 * compose.
 */
package com.talletia.backup.composer.callhistory;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.CalllogDataDBBackup;
import com.talletia.backup.format.db.DBBackup;

import java.io.File;

public class CallHistoryRestoreComposer extends Composer
{
    private DBBackup db;
    private static String LOG_TAG = "CallHistoryRestoreComposer";

    public CallHistoryRestoreComposer(Context context)
    {
        super(context);
        type = DataType.CALLHISTORY;

        // The item count comes from the backup's XML summary, not from the data being restored.
        totalNum = CommonFunctions.getItemCountFromBackupXml(type);

        db = new CalllogDataDBBackup(this, null);
    }

    // 初始化
    public boolean init()
    {
        return true;
    }

    /**
     * Set only by setInPath when the input is a zip file.
     */
    boolean isU960S3 = false;

    public static boolean isU960S3CallHistory(String path)
    {
        // The match ignores case, so "CallHistory/callhistory.DB" also matches.
        if (path.equalsIgnoreCase("callHistory/CallHistory.db"))
        {
            return true;
        }
        return false;
    }

    public int compose()
    {
        Log.d(LOG_TAG, "CallHistoryRestoreComposer begin");
        int result;
        if (isU960S3)
        {
            // 从zip包中解压出数据库文件后再恢复
            File p = new File(path);
            // For path "/sdcard/b/x.zip", backupPath is "/sdcard/b/" and targetPath is
            // "/sdcard/b/" plus the helper's database name.
            String backupPath = p.getParent() + File.separator;
            String targetPath = backupPath + db.getDBName();
            boolean ret = CommonFunctions.unZipFile(path, "callHistory/CallHistory.db", targetPath);
            if (!ret)
            {
                return CommDefine.OKB_TASK_FAIL;
            }
            // startRestore reads from path, so path is switched from the archive to its folder
            // after extraction.
            path = backupPath;
            result = db.startRestore(false);
            File f = new File(targetPath);
            // The extracted copy is deleted whatever the restore result; the delete result is only
            // logged.
            boolean bDel = f.delete();
            Logging.i("bDel:" + bDel);
        }
        else
        {
            result = db.startRestore(false);
        }
        return result;
    }

    public String getFolderDir()
    {
        return "CallHistory";
    }

    @Override
    public void setInPath(String path)
    {
        File f = new File(path);
        if (f.exists() && f.isFile() && path.endsWith(".zip"))
        {
            this.path = path;
            isU960S3 = true;
        }
        else
        {
            this.path = path + "/" + getFolderDir() + "/";
        }
    }
}

/*
 * Adapts the generic DBBackup flow to a notes app's provider. It returns null for the selection,
 * projection, existence keys and version-diff keys, and 0 for the database version. Each row
 * passed through changeContentValues gets a type column set to ztenote. The backup size is the
 * length of the notes database file when there are items. Incremental backup and batch insert are
 * both turned off.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.List;

public class ZteNoteDBBackup extends DBBackup
{
    public static final String ZteNoteUri = "content://talletia.com.cn.cloudnotepad.data/notes";
    private static final String ZteNoteAUTHORITY = "talletia.com.cn.cloudnotepad.data";
    private static final String NotesTable = "notes";
    private static final String NotesDB = "ztenote.db";
    private static final String NotesDBPath = "/data/data/talletia.com.cn.cloudnotepad/databases/notepad.db";
    
    /**
     * 判断是否支持便签备份：便签版本号大于7时支持
     * @return
     */
    public static boolean isSupportZteNoteBackup()
    {
        boolean result = false;
        
        // An app that is not installed raises NameNotFoundException, which is caught, so the
        // result stays false.
        PackageManager pm = BackupApplication.getContext().getPackageManager();
        PackageInfo info;
        try
        {
            info = pm.getPackageInfo("talletia.com.cn.cloudnotepad", 0);

            // Example: versionCode 8 gives true, while 7 or lower gives false.
            if (info.versionCode > 7)
            {
                result = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    
    public ZteNoteDBBackup(Composer composer)
    {
        super(composer);
    }
        
    @Override
    public Uri getURI()
    {
        return Uri.parse(ZteNoteUri);
    }
    
    @Override
    public String getTableName()
    {
        return NotesTable;
    }
    
    @Override
    public String getDBName()
    {
        return NotesDB;
    }
    
    @Override
    public String getQueryDBSelwhenBackup()
    {
        // Passes no selection, so the backup read is not filtered here.
        return null;
    }
    
    @Override
    public String[] getProjection()
    {
        return null;
    }
    
    @Override
    public ContentValues changeContentValues(ContentValues values)
    {
        // Copies all entries first, then tags the copy with type=ztenote so restored rows carry
        // that type.
        ContentValues mValues = new ContentValues();
        mValues.putAll(values);
        if (values != null)
        {
            mValues.put("type", "ztenote");
        }
        
        return mValues;
    }
        
    @Override
    public List<String> getCheckExistKeys()
    {
        return null;
    }
    
    @Override
    public String[] getDiffDBVersionKeys()
    {
        return null;
    }
    
    @Override
    public int getDBVersionBySDKVersion()
    {
        return 0;
    }
    
    /**
     * 获取备份到本地数据库大小
     */
    @Override
    public long getBackupDataSize()
    {
        long result = 0;
        long count = getItemCount();
        
        if (count > 0 && (NotesDBPath != null))
        {
            File f = new File(NotesDBPath);
            
            // File.length gives 0 when the file is missing, so the size is then 0 even if the
            // count is positive.
            long length = f.length();
            
            result = length;
        }
        return result;
    }
    
    
    @Override
    protected boolean needIncremental()
    {
        // Returns false, turning incremental backup off for notes.
        return false;
    }

    /**
     * 是否需要批量插入
     */
    @Override
    protected boolean needBathInsert()
    {
        // Returns false, so rows are not inserted in batches.
        return false;
    }
    
    @Override
    public void getConditionkeys(OkbDBInterface db)
    {
        
    }
}

/*
 * Adapts the generic DBBackup flow to a browser's bookmark provider. It supplies the content URI,
 * the table and backup file names, and the selection and projection used to read rows. It also
 * supplies the keys used to spot existing rows on restore. getConditionkeys has to run before
 * getCheckExistKeys, because it sets the two account_name flags by probing the table reached
 * through OkbDBInterface and then the provider. The backup size comes from the browser's on-disk
 * database file, and restored rows without a url are rejected.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZTEBrowserBookmarkDBBackup extends DBBackup
{
    /**
     * Set by getConditionkeys when the table read through OkbDBInterface has an account_name
     * column; it is never reset to false afterwards.
     */
    private boolean isHaveAccountName = false;
    /**
     * Set by getConditionkeys when the cursor from the provider has an account_name column.
     */
    private boolean isProviderHaveAccountName = false;
    
    private Context context;
    
    public static final String BrowserBookmarkDBPath = "/data/data/com.ume.browser/databases/browser.db";
    public static final String BrowserBookmarkDBPath2 = "/data/data/com.ume.browser/databases/browser2.db";
    
    public ZTEBrowserBookmarkDBBackup(Composer composer)
    {
        super(composer);
        context=composer.getContext();
        LOG_TAG="BrowserBookmarkDBBackup";
    }
    
    @Override
    public Uri getURI()
    {
        return Uri.parse("content://com.ume.browser.bookmark/bookmarks");
    }
    
    @Override
    public String getTableName()
    {
        return "bookmarks";
    }
    
    @Override
    public String getDBName()
    {
        return "bookmark.db";
    }
    
    /**
     * 匹配包含空title的bookmark条目
     */
    @Override
    public String getQueryDBSelwhenBackup()
    {
        // Only null urls are dropped here; empty-string urls still pass and are rejected later by
        // validRowValues.
        return " url is NOT null ";
    }
    
    /**
     * 备份字段
     */
    @Override
    public String[] getProjection()
    {
        String[] projection = {"_id", "title", "url", "url_hostname", "folder", "parent", "position", "deleted",
                "version", "created", "modified", "dirty", "sort", "favicon", "depth"};
        return projection;
    }
    
    @Override
    public ContentValues changeContentValues(ContentValues values)
    {
        // Returns a new ContentValues holding the same entries, so the caller's object is not the
        // one handed back.
        ContentValues mValues = new ContentValues();
        mValues.putAll(values);
        return mValues;
    }
    
    @Override
    public List<String> getCheckExistKeys()
    {
        String titleKey = "title";
        String urlKey = "url";
        String accountTye = "account_name";
        String deleteKey23 = "bookmark";
        
        List<String> keys = new ArrayList<String>();
        keys.add(titleKey);
        keys.add(urlKey);
        // account_name becomes a match key only when both sides have the column, so no match
        // refers to a column missing on either side.
        if (isHaveAccountName && isProviderHaveAccountName)
        {
            keys.add(accountTye);
        }
        // 对T40 T41不添加bookmark恢复校验
        if(!CommDefine.T40&&!CommDefine.T41){
            // With neither flag set on a non-T40/T41 device, the keys come out as title, url,
            // bookmark.
            keys.add(deleteKey23);
        }
        return keys;
    }
    
    @Override
    public String[] getDiffDBVersionKeys()
    {
        String[] diffVerionHasKey = {
                "url",
                "visits",
                "date",
                "bookmark",
                "title",
                "favicon",
                "thumbnail",
                "touch_icon",
                "user_entered"};
        return diffVerionHasKey;
    }
    
    @Override
    public void getConditionkeys(OkbDBInterface db)
    {
        Cursor cur = null;
        try
        {
            // Queries with no projection so that every column of the table is visible to the
            // account_name check.
            cur = db.getDB().query(getTableName(), null, null, null, null, null, null);
            if (cur == null)
            {
                return;
                
            }
            
            // The helper closes the cursor it inspects, so the next query below needs a fresh
            // cursor.
            if (isHaveAccountName(cur)) isHaveAccountName = true;
            
            DBProvider dbProviderImpl = new DBProvider(context, getURI());
            // Reuses the same selection and projection as the backup read, so the check sees only
            // the columns that read would return.
            cur = dbProviderImpl.query(getQueryDBSelwhenBackup(), getProjection());
            
            if (isHaveAccountName(cur)) isProviderHaveAccountName = true;
        }
        catch (Exception ex)
        {
            
            // Any failure is logged, and the flags keep whatever values were already set.
            Log.e(LOG_TAG, ex.getMessage());
        }
        
        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        
    }
    
    /**
     * 手机中是否存在account_name字段，检查后关闭游标
     * 
     * @return
     */
    private boolean isHaveAccountName(Cursor cur)
    {
        boolean bRet = false;
        try
        {
            // Compares every column name exactly and case-sensitively; a null cursor throws here,
            // the exception is swallowed, and false is returned.
            int columnCount = cur.getColumnCount();
            for (int i = 0; i < columnCount; i++)
            {
                String colName = cur.getColumnName(i);
                if (colName.equals("account_name")) bRet = true;
            }
            
        }
        catch (Exception e)
        {}
        
        finally
        {
            if (cur != null) cur.close();
        }
        return bRet;
    }
    
    /**
     * 获取定长数据大小，第一个文件为空时取第二个
     * 
     * @return
     */
    private long getDataSizeByBookMarkDBPath(String firstDBPath, String secondDBPath)
    {
        
        long result = 0;
        
        // If either path is null, the size is 0 without touching the file system.
        if (firstDBPath == null || secondDBPath == null)
        {
            return result;
        }
        try
        {
            File f = new File(firstDBPath);
            
            long length = f.length();
            
            // File.length also gives 0 for a missing file. So if browser.db is absent or empty,
            // browser2.db's length is used, and if that is absent too the result stays 0.
            if (length == 0)
            {
                f = new File(secondDBPath);
                
                length = f.length();
            }
            
            result = length;
            
        }
        catch (Exception e)
        {
            
        }
        
        return result;
    }
    
    @Override
    public long getBackupDataSize()
    {
        long size = 0;
        // When there are no items, 0 is returned and the database files are never checked.
        if (getItemCount() > 0)
        {
            size = getDataSizeByBookMarkDBPath(BrowserBookmarkDBPath, BrowserBookmarkDBPath2);
        }
        
        return size;
    }
    
    @Override
    public int getDBVersionBySDKVersion()
    {
        int nowVersion = 0;
        
        // Compares the SDK string, so only API levels 14 and 15 map to version 1; every other
        // level maps to 0.
        if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14"))
        {
            nowVersion = 1;
        }
        
        return nowVersion;
    }
    
    /**
     * 是否有效的存在变量跳过恢复
     * 
     * @param values
     * @return
     */
    @Override
    public boolean validRowValues(ContentValues values)
    {
        // Rejects a row whose url is null or exactly the empty string.
        return values.get("url") != null && !values.get("url").equals("");
    }
    
    /**
     * 按_id删除游标中的条目
     * 
     * @param c
     * @return
     */
    @Override
    public boolean deleteRowsByID(Cursor c)
    {
        String id;
        // Needs a non-empty cursor with an _id column. Each row is deleted by its own resolver
        // call whose selection is built from _id, and the method returns false whatever happens.
        c.moveToFirst();
        do
        {
            id = c.getString(c.getColumnIndex("_id"));
            context.getContentResolver().delete(getURI(), "_id = " + id, null);
        }
        while (c.moveToNext());
        return false;
    }
    
}

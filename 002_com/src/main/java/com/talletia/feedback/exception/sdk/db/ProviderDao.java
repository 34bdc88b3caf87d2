/*
 * Implements the same record store as ExceptDao, but through a content provider at a fixed URI, so
 * the records live in whichever app serves that provider. Every method resolves the URI against
 * the context chosen at construction; query and delete failures are not caught here and propagate
 * to the caller, which for PayloadManager.run is its catch block.
 */
package com.talletia.feedback.exception.sdk.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.sdk.LogHelper;

import java.util.ArrayList;

public class ProviderDao implements ExcepDDM
{
    private Context context;
    
    public ProviderDao()
    {
        // Uses GlobalInfo.context as it is at construction time; later changes to it are not seen
        // by this object.
        this.context = GlobalInfo.context;
    }
    
    public ProviderDao(Context context) 
    {
        // The global context wins whenever it is set; the argument is used only when it is null.
        if (null == GlobalInfo.context)
        {
            this.context = context;
        }
        else
        {
            this.context = GlobalInfo.context;
        }
    }
    
    @Override
    public long insertExcept(String ajson)
    {

        ContentResolver contentResolver = context.getContentResolver();
        Uri insertUri = Uri.parse("content://zte.com.feedback.excepProvider/exception");
        ContentValues values = new ContentValues();
        values.put("content", ajson);
        try
        {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Reads the appuid entry from this app's manifest meta-data; if the package lookup
            // fails or there is no meta-data bundle, the exception is logged and the row is
            // inserted without appid.
            String appUid = appInfo.metaData.getString("appuid");

            values.put("appid", appUid);
        }
        catch (Exception e)
        {
            LogHelper.i("read appuid failed! exception:" + e);
        }
        contentResolver.insert(insertUri, values);
        // Returns 0 whatever the provider did with the insert.
        return 0;
    }
    
    @Override
    public String getJsonString(Integer id)
    {
        String json = "";
        ContentResolver contentResolver = context.getContentResolver(); // 得到一个ContentResolver对象
        Uri selectUri = Uri.parse("content://zte.com.feedback.excepProvider/exception"); // 根据uri得到执行的数据库数据
        Cursor cursor = contentResolver.query(selectUri, new String[]
        { "content" }, "id=?", new String[]
        { String.valueOf(id) }, null);
        if (cursor != null)
        {
            // As in ExceptDao, the last matching row wins, and no match gives the empty string.
            while (cursor.moveToNext())
            {
                json = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
        }
        return json;
    }
    
    @Override
    public ArrayList<Integer> getExceptionCount()
    {
        ArrayList<Integer> als = new ArrayList<Integer>(0);
        ContentResolver contentResolver = context.getContentResolver(); // 得到一个ContentResolver对象
        Uri selectUri = Uri.parse("content://zte.com.feedback.excepProvider/exception"); // 根据uri得到执行的数据库数据
        Cursor cursor = contentResolver.query(selectUri, null, null, null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                als.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
            cursor.close();
        }
        return als;
    }
    
    @Override
    public int deleteRecord(Integer id)
    {
        ContentResolver contentResolver = context.getContentResolver(); // 得到一个ContentResolver对象
        Uri selectUri = Uri.parse("content://zte.com.feedback.excepProvider/exception"); // 根据uri得到执行的数据库数据
        String[] args =
        { String.valueOf(id) };
        // Returns the count the provider reports for the id=? selection.
        int num = contentResolver.delete(selectUri, "id=?", args);
        return num;
    }
    
}

/*
 * Stores sign-in data and cached images in one SQLite database, cookie_db, at schema version 2,
 * through a single shared helper. The cookies table holds a uid primary key and three BLOB columns
 * (token, user, sim). The image table maps an integer URL hash to image bytes and a creation time.
 * The write methods each open the writable database and return Android's row id or row count,
 * while queryCookies passes an open cursor back to the caller.
 */
package org.zx.sso;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper 
{
	public static DbHelper instance=null;
	private String TAG="ZXSSODbHelper";
	
    private DbHelper(Context context)
    {
        super(context, "cookie_db", null, 2);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; later calls return that
     * helper and ignore their context argument.
     */
    public static synchronized DbHelper getInstance(Context context) 
    {
        if (instance == null)
        {
            instance = new DbHelper(context);
        }
        return instance;
    }
    
    /**
     * Null arrays are left out of the values, so those columns are stored as NULL. Returns the new
     * row id, or -1 when the insert fails, for example on a duplicate uid.
     */
    public long insertCookie(int uid,byte[] token,byte[] user,byte[] sim)
    {

    	long ret;
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	
    	System.out.println(" insert uid="+uid);
    	Log.i(TAG,"insert uid="+uid);
    	
    	values.put("uid", uid);
    	
    	if (token!=null)
    	{
    		values.put("token", token);
    	}
    	
    	if (user!=null)
    	{
    		values.put("user", user);
    	}
    	
    	if (sim!=null)
    	{
    		values.put("sim", sim);
    	}
    	
 		ret= db.insert("cookies", null, values);
        return ret;
    }

    /**
     * Finds the row by curuid and may rewrite its primary key to uid. Null arrays are left out, so
     * those columns keep their stored bytes. Returns the number of rows changed, which is 0 when
     * no row has curuid.
     */
    public int updateCookie(int curuid,int uid,byte[] token,byte[] user,byte[] sim)
    {
    	int ret;
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	String whereClause = ("uid=?");
    	
    	String[] whereArgs = {Integer.toString(curuid)};
    	
    	ContentValues values = new ContentValues();
    	
    	System.out.println(" update curuid ="+curuid+",uid="+uid);
    	Log.i(TAG,"update uid="+uid);
    	values.put("uid", uid);
    	
    	if (token!=null)
    	{
    		values.put("token", token);
    	}
    	
    	if (user!=null)
    	{
    		values.put("user", user);
    	}
    	
    	if (sim!=null)
    	{
    		values.put("sim", sim);
    	}
    	
    	ret= db.update("cookies",values, whereClause, whereArgs);
        return ret;
    }
    
    /**
     * Returns every column in table order, so index 0 is uid, 1 is token, 2 is user and 3 is sim.
     * The caller must close the cursor.
     */
    public Cursor queryCookies()
    {
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor;
    	Log.i(TAG,"select");
    	cursor = db.query("cookies", null, null, null, null, null, null);
    	
    	return cursor;
    }
    
    public int deleteCookie(int uid)
    {
    	int ret;
    	SQLiteDatabase db = this.getWritableDatabase();
    	String whereClause = ("uid=?");
    	String[] whereArgs = {Integer.toString(uid)};
    	Log.i(TAG,"delete");
    	ret = db.delete("cookies", whereClause, whereArgs);
        return ret;
    }

    public long insertImage(int urlhashcode,byte[] imgdata)
    {
    	long ret;
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	
    	values.put("urlhashcode", urlhashcode);    	
    	values.put("imagedata", imgdata);
    	
    	// Replace on conflict lets a second insert for the same hash overwrite the earlier row
    	// instead of failing, and createtime takes its default again.
    	ret= db.insertWithOnConflict("image",null, values,SQLiteDatabase.CONFLICT_REPLACE);
        return ret;
    }
    
    public byte[] queryImage(int urlhashcode)
    {   	
    	byte[] ret=null;
    	SQLiteDatabase db = this.getReadableDatabase();
    	String[] columns = { "imagedata" };	
    	String whereClause = "urlhashcode="+urlhashcode;
    	 
        Cursor mCursor = null;
        try {
			mCursor = db.query("image", columns, whereClause, null, null,
			        null, null);
			// When no row matches, moveToFirst returns false and getBlob throws, and the catch
			// turns that into a null result.
			mCursor.moveToFirst();
			ret=mCursor.getBlob(0);
		} catch (Exception e) {
			e.printStackTrace();
			ret=null;
		} finally {
			if (mCursor != null) {
				mCursor.close(); 
				}
		}
		return ret;
    }
    
    public int deleteImage(int urlhashcode)
    {
    	int ret;
    	SQLiteDatabase db = this.getWritableDatabase();
    	String whereClause = ("urlhashcode=?");
    	String[] whereArgs = {Integer.toString(urlhashcode)};
    	Log.i(TAG,"delete img data");
    	ret = db.delete("image", whereClause, whereArgs);
        return ret;
    }
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i(TAG,"onCreate");
		db.execSQL("Create table cookies(uid integer primary key,token BLOB,user BLOB,sim BLOB);");
		
		// Dropping image first lets onUpgrade call this method again without an error that the
		// table already exists.
		db.execSQL("drop table if exists image");
        StringBuffer sb = new StringBuffer(256);
        sb.append("Create table ");   
        sb.append("image");   
        sb.append("(");
        sb.append("urlhashcode");
        sb.append(" integer primary key,");
        sb.append("createtime");
        sb.append(" TimeStamp NOT NULL DEFAULT(datetime('now','localtime')),");
        sb.append("imagedata");
        sb.append(" BLOB");
        sb.append(");"); 
        String exeSQL = sb.toString();
        System.out.println("dbhelper.oncreate:"+exeSQL);
        db.execSQL(exeSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.i(TAG,"onUpgrade");
		// Only cookies is dropped here because onCreate drops and recreates image itself, so an
		// upgrade empties both tables.
		db.execSQL( " DROP TABLE IF EXISTS "+"cookies");
        onCreate(db);
	}

	
}

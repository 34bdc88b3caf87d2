/*
 * Wraps content resolver access for one URI: running a query, turning the current cursor row into
 * ContentValues, and counting rows. DBBackup uses it on the source provider during backup and to
 * convert saved rows during restore.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DBProvider
{
	private Context context = null;
	private Uri uri = null;

    public DBProvider(Context con, Uri uri)
	{
		this.context =con;
		this.uri = uri;
	}
	
	public Cursor query(String sel, String[] projection) throws Exception
    {
    	try
    	{
	    	return context.getContentResolver().query(uri, projection,
	                sel, null, null);
    	}
    	catch(Exception ex)
    	{
    		// The exception is rethrown unchanged, so callers see the resolver's own failure.
    		throw ex;
    	}
    }

	/**
	 * Reads the cursor's current row without moving it. _id is left out, the four image columns
	 * are read as blobs and left out when null, and every other column is stored as a string, null
	 * included.
	 */
	public ContentValues getOneRowValue(Cursor cur) 
	{
        ContentValues values = new ContentValues();
        
        int nColumnCount = cur.getColumnCount();
        
        for (int index = 0; index < nColumnCount; index ++)
        {
        	String strColumName = cur.getColumnName(index);
        	if(strColumName.equals("_id"))
        		continue;
        	
        	if(strColumName.equals("icon") || strColumName.equals("favicon") || strColumName.equals("thumbnail")
        			 || strColumName.equals("touch_icon"))
        	{
	        	byte[] value = cur.getBlob(index);
	        	if(value != null)
	        	{
	        		values.put(strColumName, value);
	        	}
        	}
        	else
        	{
        		String value = cur.getString(index);
        		values.put(strColumName, value);
        	}
        }
        
        return values;
    }

	/**
	 * With strField null, behaves like the single-argument form. Otherwise it copies only the
	 * columns named in strField, with the same blob rule, and keeps _id if it is listed. Listed
	 * names that are not in the cursor are ignored.
	 */
	public ContentValues getOneRowValue(Cursor cur, String[] strField) 
	{
		ContentValues values;
		
		if(strField == null)
		{
			values = getOneRowValue(cur);
		}
		else
		{
	        values = new ContentValues();
	        
	        int nColumnCount = cur.getColumnCount();
	        
	        for (int index = 0; index < nColumnCount; index ++)
	        {
	        	String strColumName = cur.getColumnName(index);
	        	
	        	for(String str : strField)
	        	{
	        		if(strColumName.equals(str))
	        		{
			        	if(strColumName.equals("icon") || strColumName.equals("favicon") || strColumName.equals("thumbnail")
			        			 || strColumName.equals("touch_icon"))
			        	{
				        	byte[] value = cur.getBlob(index);
				        	if(value != null)
				        	{
				        		values.put(strColumName, value);
				        	}
			        	}
			        	else
			        	{
			        		String value = cur.getString(index);
			            	values.put(strColumName, value);
			        	}
			        	break;
			        }
	        	}
	        }
		}
		
		return values;
	}

	public long getCount(String szQuery)
	{
		Cursor cursor = null;
		int iCount = 0;
		try
		{
			cursor = context.getContentResolver().query(uri, 
					null, szQuery, null, null);
			// Gives the count only when there is a first row, so an empty result returns 0. A null
			// cursor throws inside the try, and that case returns -1 like any other error.
			if(cursor.moveToFirst())
			{
				iCount = cursor.getCount();
			}
		}
		catch(Exception ex)
		{
			iCount = -1;
		}
		finally
		{
			if(cursor != null)	
				cursor.close();
		}
		
		return iCount;
	}

}

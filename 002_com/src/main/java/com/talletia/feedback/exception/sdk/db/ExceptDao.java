/*
 * Keeps exception records as rows of the SQLite table exceptions, with an id and a JSON content
 * column, through the shared DBHelper. Each method opens the database, runs one statement and
 * closes it in finally; failures are logged and turned into a fallback value instead of being
 * thrown.
 */
package com.talletia.feedback.exception.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.feedback.exception.sdk.Log;

import java.util.ArrayList;

public class ExceptDao implements ExcepDDM
{
    private String table = "exceptions";

    private DBHelper helper = DBHelper.getInstance();

    @Override
    public long insertExcept(String ajson)
    {
        // Stays -1 when opening the database or inserting fails; db.insert itself also returns -1
        // when the row cannot be written.
        long row = -1;
        SQLiteDatabase db = null;
        try
        {
            db = this.helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("content", ajson);
            row = db.insert(this.table, null, cv);
        }
        catch (Exception e)
        {
            Log.e(e.toString());
        }
        finally
        {
            if ((db != null) && db.isOpen())
            {
                db.close();
            }
        }
        return row;
    }

    @Override
    public String getJsonString(Integer id)
    {
        String json = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = this.helper.getWritableDatabase();
            cursor = db.query(this.table, new String[]
            { "content" }, "id=?", new String[]
            { String.valueOf(id) }, null, null, null);
            if (cursor != null)
            {
                // If several rows matched, the last one read wins; with no match or on error the
                // empty string is returned.
                while (cursor.moveToNext())
                {
                    json = cursor.getString(cursor.getColumnIndex("content"));
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Log.e(e.toString());
        }
        finally
        {
            if ((db != null) && db.isOpen())
            {
                db.close();
            }
        }
        return json;
    }

    @Override
    public ArrayList<Integer> getExceptionCount()
    {
        ArrayList<Integer> als = new ArrayList<Integer>(0);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = this.helper.getWritableDatabase();
            // All columns are fetched but only id is read; ids come back in cursor order, and on
            // error the list holds whatever was read before the failure.
            cursor = db.query(this.table, null, null, null, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    als.add(cursor.getInt(cursor.getColumnIndex("id")));
                }
                cursor.close();
            }

        }
        catch (Exception e)
        {
            Log.e(e.toString());
        }
        finally
        {
            if ((db != null) && db.isOpen())
            {
                db.close();
            }
        }
        return als;
    }

    @Override
    public int deleteRecord(Integer id)
    {

        // -1 signals an error; otherwise this is the number of deleted rows, 0 when the id does
        // not exist.
        int result = -1;
        SQLiteDatabase db = null;
        try
        {
            db = this.helper.getWritableDatabase();
            String[] args =
            { String.valueOf(id) };
            result = db.delete(this.table, "id=?", args);
        }
        catch (Exception e)
        {
            Log.e(e.toString());
        }
        finally
        {
            if ((db != null) && db.isOpen())
            {
                db.close();
            }
        }
        return result;
    }
}

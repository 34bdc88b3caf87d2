/*
 * Implements ExceptionStore against the local SQLite exceptions table from DatabaseHelper. Every
 * method opens the shared writable database, runs one statement, logs and swallows any exception,
 * and closes the database in finally. Each call therefore stands alone, and the next
 * getWritableDatabase reopens the file. Failures come back as sentinel values instead of
 * exceptions: -1 from insert and delete, an empty string from getContent and an empty list from
 * listIds.
 */
package com.talletia.feedback.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.crashreport.Logger;

import java.util.ArrayList;

public class DatabaseStore implements ExceptionStore {
  private String tableName = "exceptions";

  private DatabaseHelper helper;

  public DatabaseStore() {
    helper = DatabaseHelper.getInstance();
  }

  @Override
  public long insert(String body) {
    long result = -1;
    SQLiteDatabase dataBase = null;
    try {
      dataBase = helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("content", body);
      // Returns the new row id, or -1 when SQLite rejects the row; for example, the first insert
      // into a fresh table yields 1.
      result = dataBase.insert(tableName, null, values);
    } catch (Exception ex) {
      Logger.error(ex.toString());
    } finally {
      if (dataBase != null && dataBase.isOpen()) {
        dataBase.close();
      }
    }
    return result;
  }

  @Override
  public String getContent(Integer id) {
    String result = "";
    Cursor cursor = null;
    SQLiteDatabase dataBase = null;
    try {
      dataBase = helper.getWritableDatabase();
      cursor = dataBase.query(tableName,
          new String[] {"content"},
          "id=?", new String[] {String.valueOf(id)},
          null, null, null);
      if (cursor != null) {
        // id is the primary key, so at most one row matches; if none does, result stays the empty
        // string.
        while (cursor.moveToNext()) {
          result = cursor.getString(cursor.getColumnIndex("content"));
        }
        cursor.close();
      }
    } catch (Exception ex) {
      Logger.error(ex.toString());
    } finally {
      if (dataBase != null && dataBase.isOpen()) {
        dataBase.close();
      }
    }
    return result;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public ArrayList listIds() {
    ArrayList ids = new ArrayList(0);
    SQLiteDatabase dataBase = null;
    Cursor cursor = null;
    try {
      dataBase = helper.getWritableDatabase();
      cursor = dataBase.query(tableName, null, null, null, null, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          // Ids come back in the order the unordered query yields them, and ReportUploader sends
          // and deletes them in that order.
          ids.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
        cursor.close();
      }
    } catch (Exception ex) {
      Logger.error(ex.toString());
    } finally {
      if (dataBase != null && dataBase.isOpen()) {
        dataBase.close();
      }
    }
    return ids;
  }

  @Override
  public int delete(Integer id) {
    int result = -1;
    SQLiteDatabase dataBase = null;
    try {
      dataBase = helper.getWritableDatabase();
      String[] args = {String.valueOf(id)};
      // Returns the number of rows removed: 1 when the id existed and 0 when it did not.
      result = dataBase.delete(tableName, "id=?", args);

    } catch (Exception ex) {
      Logger.error(ex.toString());
    } finally {
      if (dataBase != null && dataBase.isOpen()) {
        dataBase.close();
      }
    }
    return result;
  }

}

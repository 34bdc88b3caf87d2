/*
 * Opens or creates a SQLite database file when constructed and builds tables from a list of column
 * name/type pairs. Each table gets an auto-incrementing integer _id primary key ahead of the
 * listed columns.
 */
package com.talletia.backup.format.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

/*
 * all the interface of operation to data base is declared here
 */
public class OkbDBInterface {
 /*
  * database object
  */
 SQLiteDatabase m_db;

 /**
   * 
   * @param strDBname : database name 
   * @param cursorfactory : a cursor factory
   */ 
 public OkbDBInterface(String strDBname, SQLiteDatabase.CursorFactory cursorfactory)
 {
   // Path-based open with a null factory uses the default cursor; if the file cannot be opened
   // this throws SQLiteCantOpenDatabaseException, which the restore path relies on.
   m_db = SQLiteDatabase.openOrCreateDatabase(strDBname, cursorfactory); 
 }
  
 public SQLiteDatabase getDB()
 {
   return m_db;
 }

 /*
  * create table
  */
 public void onCreate(SQLiteDatabase db, String tb_name, ArrayList<tb_item> Item)
 {
  StringBuffer sql = new StringBuffer();
  sql.append("CREATE TABLE IF NOT EXISTS ");
  sql.append(tb_name);
  sql.append("(");
  sql.append(BaseColumns._ID);
  sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

  int count = Item.size();
  for( int i = 0; i < count; i ++)
  {
   tb_item temp = Item.get(i);
   sql.append(temp.tb_key);
   sql.append(" ");
   sql.append(temp.tb_key_type);
   // For columns name TEXT and value TEXT this yields "(_id INTEGER PRIMARY KEY AUTOINCREMENT,
   // name TEXT, value TEXT )".
   if(i != count-1)
    sql.append(",");
   sql.append(" ");
  }
  sql.append(")");
  try
  {
   db.execSQL(sql.toString());
  }
  catch(Exception e)
  {
   // The error is logged and not rethrown, so callers return normally even if the table was not
   // created.
   Log.v("YMDB",e.toString());
  }
 }
}

/*
 * Opens a local SQLite file holding one exceptions table, with an autoincrement integer id and a
 * text content column, through a single shared helper built from Config.context on the first
 * getInstance call.
 */
package com.talletia.feedback.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.crashreport.Config;

public class DatabaseHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "feedback.db";
  private static final int DB_VERSION = 1;
  private static DatabaseHelper instance = null;

  private DatabaseHelper() {
    super(Config.context, DB_NAME, null, DB_VERSION);
  }

  /**
   * Lazy creation is synchronized so that concurrent first calls share one helper; Config.context
   * is read only here, so it must be set first, and later changes to it are ignored.
   */
  public static synchronized DatabaseHelper getInstance() {
    if (instance == null) {
      instance = new DatabaseHelper();
    }
    return instance;
  }

  @Override
  protected void finalize() throws Throwable {
    if (instance != null) {
      instance.close();
    }
    super.finalize();
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    final String exceptionTable = "CREATE TABLE IF NOT EXISTS exceptions "
      + "(id INTEGER primary key autoincrement,"
      + "content text)";
    sqLiteDatabase.execSQL(exceptionTable);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
    // Any change to DB_VERSION drops every stored report before the table is recreated empty.
    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS exceptions");
    onCreate(sqLiteDatabase);
  }

}

/*
 * Keeps one shared SQLiteOpenHelper for the statistics database, whose four tables hold device
 * data, page views, launch times and events. Upgrading drops and recreates every table, so all
 * stored data is lost; ZTEStatistics.clear calls onUpgrade(1, 1) to wipe the tables this way.
 */
package com.talletia.statistics.sdk.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.statistics.sdk.GlobalInfo;

/**
 * This class is used for database creation and maintenance. 
 * <p/>
 *
 */ 
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "statistics.db";
	private static final int VERSION = 1;
	private static DBHelper instance;

	private DBHelper() {
		// GlobalInfo.context must already be set, as ZTEStatistics.init does, before the first
		// getInstance call.
		super(GlobalInfo.context, DB_NAME, null, VERSION);
	}

	public synchronized static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper();			
		}		
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL("CREATE TABLE IF NOT EXISTS device (did text primary key,api_version text,model text,os_version text,os_id text,manufacturer text,brand text,lang text,mac text,resolutions text)");
		 db.execSQL("CREATE TABLE IF NOT EXISTS pv (sessionid integer,activity text,in_time integer,out_time integer)");
		 // UNIQUE(time) makes inserting a second launch with the same timestamp fail.
		 db.execSQL("CREATE TABLE IF NOT EXISTS usetimes (time integer,UNIQUE(time))");
		 db.execSQL("CREATE TABLE IF NOT EXISTS events (time integer,event text,prop text,value text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS pv");
		db.execSQL("DROP TABLE IF EXISTS device");
		db.execSQL("DROP TABLE IF EXISTS usetimes");
		db.execSQL("DROP TABLE IF EXISTS events");
		// Recreating the tables right away leaves the schema usable after the wipe.
		onCreate(db);
	}
	
	@Override
	protected void finalize() throws Throwable {	
		if(instance != null)
		{
			instance.close();
		}
		super.finalize();
	}
	
}

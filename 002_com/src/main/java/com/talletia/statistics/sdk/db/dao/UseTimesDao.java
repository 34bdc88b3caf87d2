/*
 * Records one row per app launch in the usetimes table, holding the launch time from
 * Util.offsetTime, and turns all rows into one LAUNCH MetricPayload whose "ts" array lists those
 * times. Inserts stop once the row count passes the limit, and deleteRecord empties the table
 * after a successful upload. Every method opens the database through the shared DBHelper and
 * closes the helper in a finally block, so no connection is held between calls.
 */
package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DBHelper;
import com.talletia.statistics.sdk.module.metric.MetricPayload;
import com.talletia.statistics.sdk.util.Util;

import org.json.JSONArray;

/**
 * application use times Dao, to JSON data
 * 
 */
public class UseTimesDao {

	/**
	 * Inserts are refused only when the count is above this, so the table can reach 10001 rows: at
	 * 10000 rows one more insert runs, and at 10001 increaseAppUse returns -1.
	 */
	private final int limit = 10000; // set DB limit
	
	/**
	 * the table name
	 */
	private String table = "usetimes";
	
	/**
	 * DataBaseHelper
	 */
	private DBHelper helper;

	/**
	 * constructor use times Dao, to JSON data
	 */
	public UseTimesDao() {
		helper = DBHelper.getInstance();
	}
	
	/**
	 * get json String from DB
	 * @return
	 * json string
	 */
	public String getJsonString() {
		
		String json = "";
		
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			
			
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				
				MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.LAUNCH);
				
				int count =0;
				JSONArray timeArray = new JSONArray();
				
				while (cursor.moveToNext()) {
					count ++;
					
					String time = cursor.getString(cursor.getColumnIndex("time"));

					timeArray.put(time);
				}
				
				// An empty table leaves json as "", which PayloadManager reads as nothing to send.
				if(count > 0){
					// build launch JSON
					payload.putJsonArray("ts", timeArray);
					json = payload.getAsJSON();
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}

		return json;
	}
	
	/**
	 * single app use times + 1 record
	 * 
	 * @return
	 * above -1 is normal, -1 is abnormal
	 */
	public long increaseAppUse() {
		long result = -1;
		
		// getCounts opens and closes the helper on its own before this method reopens it for the
		// insert.
		if(this.getCounts() > limit){
			return result;
		}
		
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
 
			ContentValues cv = new ContentValues();
			cv.put("time", Util.offsetTime());
			result = db.insert(table, null, cv);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}

		return result;
	}
	
	public int deleteRecord(){

		int result = -1;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			result = db.delete(table, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}

		return result;
	
	}
	
	private int getCounts(){

		int result = 0;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				result = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}

		return result;
	
	}
}

package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DBHelper;
import com.talletia.statistics.sdk.module.metric.MetricPayload;
import com.talletia.statistics.sdk.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used for operating the table named events in database.
 * <p/>
 * This table stores the recorded user action events.
 * <p/>
 */

public class EventsDao {
	private DBHelper helper;
	private String table = "events";
	/**
	 * The row cap. The check below uses >, so inserts are allowed up to a count of 10000 and the
	 * table can reach 10001 rows.
	 */
	private final int limit = 10000;

	public EventsDao() {
		helper = DBHelper.getInstance();
	}

	/**
	 * Insert event action data into events table.
	 * 
	 * @return the result value of insert operation
	 */
	public long insert(String... params) {
		long result = -1;
		// Outside enhanced mode, this returns -1 without touching the table. getCounts closes the
		// helper, and it is reopened below.
		if (!GlobalInfo.enhanced || getCounts() > limit) {
			// only record in enhanced mode and below the row limit
			return result;
		}
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("time", Util.offsetTime());
			// With no params or more than three, only the time is stored.
			switch (params.length) {
			case 1:
				values.put("event", params[0]);
				break;
			case 2:
				values.put("event", params[0]);
				values.put("prop", params[1]);
				break;
			case 3:
				values.put("event", params[0]);
				values.put("prop", params[1]);
				values.put("value", params[2]);
				break;
			}
			result = db.insert(table, null, values);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
		return result;
	}

	/**
	 * Read data from events table and return Json data.
	 * 
	 * @return json data
	 */

	public String getJsonString() {
		// Stays "" when there are no rows or the read fails.
		String json = "";
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			int numret = 0;
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {				
				MetricPayload p = new MetricPayload(ConstantDefine.RecordType.EVENT);		
				JSONArray arry = new JSONArray();
				while (cursor.moveToNext()) {
					String t = cursor.getString(cursor.getColumnIndex("time"));
					String e = cursor.getString(cursor.getColumnIndex("event"));
					String pp = cursor.getString(cursor.getColumnIndex("prop"));								
					String v = cursor.getString(cursor.getColumnIndex("value"));
					numret++;
					JSONObject obj = new JSONObject();
					obj.put("t", t);
					obj.put("e", e);
					// A null or empty prop or value is left out of the event object.
					if (pp != null && pp.length() > 0 )
					{
						obj.put("p", pp);
					}
					if (v != null && v.length() > 0 )
					{
						obj.put("v", v);
					}
					arry.put(obj);	
				}
				// Events are sent as the "es" array.
				p.putJsonArray("es", arry);
				if (numret > 0) {
					json = p.getAsJSON();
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
	 * delete records of the table.
	 */
	public int deleteRecord() {
		int result = -1;
		try {
			// delete table
			SQLiteDatabase db = helper.getWritableDatabase();
			result = db.delete(table, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
		return result;
	}

	/**
	 * Count records in events table.
	 * <p/>
	 * 
	 * @return the numbers of records in events table
	 */

	private int getCounts() {
		// Counts by fetching every row. Returns 0 on error, so a failed count does not block
		// inserts.
		int count = 0;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
		return count;
	}
}

package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DBHelper;
import com.talletia.statistics.sdk.module.metric.MetricPayload;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for operating the table named pv in database.
 * <p/>
 * This table store a group of activities with time spend in each activity that can be used to calculate page view per session.
 * <p/>
 */
public class PVdao {
	/**
	 * A visit row is opened by insert with out_time -1 and closed by update. Only closed rows are
	 * exported.
	 */
	private DBHelper helper;
	private String table = "pv";
	private final int limit = 10000;

	public PVdao() {
		helper = DBHelper.getInstance();
	}

	/**
	 * Deletes every row still open. Called during init, so visits left unfinished by an earlier
	 * run are dropped.
	 */
	public void verify() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			String val = String.valueOf(-1);
			String[] args = { val };
			db.delete(table, "out_time=?", args);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
	}

	/**
	 * Insert activity time data into pv table.
	 * <p/>
	 * 
	 * @param session_id
	 *            the session id
	 * @param activity_name
	 *            the activity short name
	 * @param start_time
	 *            the recording time of the activity postive
	 */
	public void insert(int session_id, String activity_name, int start_time) {
		// Same cap as the events table: inserts are allowed while the count is at most 10000.
		if (!GlobalInfo.enhanced || getCounts() > limit) {
			// only record in enhanced mode and below the row limit
			return;
		}
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// An out_time of -1 marks the visit as still open.
			db.execSQL("insert into pv (sessionid,activity,in_time,out_time) values(?,?,?,?)",
					new Object[] { session_id, activity_name, start_time, -1 });
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
	}

	/**
	 * Update pv table according to session id and activity name.
	 * <p/>
	 * 
	 * @param session_id
	 *            the session id
	 * @param activity_name
	 *            the activity short name
	 * @param end_time
	 *            the recording time of the activity negative
	 */
	public void update(int session_id, String activity_name, int end_time) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("out_time", end_time);
			String val = String.valueOf(session_id);
			String[] args = { val, activity_name };
			// Only open rows for this session and activity change. If none are open, nothing
			// changes. If two are open, both get this end_time.
			db.update(table, values, "sessionid = ? and  activity =? and out_time =-1", args);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
	}

	/**
	 * Read data from pv table and return Json data.
	 * 
	 * @return json data
	 */

	public String getJsonString() {
		// Runs outside the try, so a failure to open the database reaches the caller instead of
		// returning "".
		SQLiteDatabase db = helper.getWritableDatabase();
		MetricPayload p = new MetricPayload(ConstantDefine.RecordType.PAGEVIEW);
		String json = "";
		try {
			JSONArray paArray = new JSONArray();
			ArrayList<Integer> al = getSessionIds(db);
			int numret = 0;
			// One entry per distinct session that has at least one closed row.
			for (Integer sid : al) {
				genSessionArray(db, paArray, sid);
				numret++;
			}
			p.putJsonArray("pa", paArray);
			// numret counts sessions. The result is "" when no session has a closed row.
			if (numret > 0) {
				json = p.getAsJSON();
			}
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
		return json;
	}

	/**
	 * Do the actual work for getting a session array.
	 * 
	 * The method is used for collecting data for one session id and generate a session array.
	 * 
	 * @param db
	 *            the pointer to the database
	 * @param pa
	 *            the session array
	 * @param sid
	 *            session id
	 */
	private void genSessionArray(SQLiteDatabase db, JSONArray pa, Integer sid) throws JSONException {
		String[] columns = { "activity", "in_time", "out_time" };
		// Open rows are skipped, and visits are listed in entry order.
		String selection = "out_time != ? and sessionid = ?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = "-1";
		selectionArgs[1] = String.valueOf(sid);
		String groupBy = null;
		String having = null;
		String orderBy = "in_time asc";
		String limit = null;
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		if (cursor != null) {
			JSONArray array = new JSONArray();
			// This sentinel must exceed any in_time so the first row sets start_time.
			int start_time = 999999999;
			int end_time = 0;
			while (cursor.moveToNext()) {
				String activity = cursor.getString(cursor.getColumnIndex("activity"));
				int in = cursor.getInt(cursor.getColumnIndex("in_time"));
				int out = cursor.getInt(cursor.getColumnIndex("out_time"));
				if (start_time > in) {
					start_time = in;
				}
				if (end_time < out) {
					end_time = out;
				}
				JSONObject pv = new JSONObject();
				pv.put("a", activity);
				pv.put("it", in);
				pv.put("ot", out);
				array.put(pv);
			}
			JSONObject j = new JSONObject();
			// Example: rows (in 100, out 160) and (in 170, out 250) give du 150, de 2 and tt 100.
			// The gaps between visits count toward du.
			j.put("du", end_time - start_time);
			j.put("de", array.length());
			j.put("tt", start_time);
			j.put("array", array);
			cursor.close();
			pa.put(j);
		}
	}

	/**
	 * get all available session ids from pv table.
	 * <p/>
	 * 
	 * @return the session ids
	 */
	private ArrayList<Integer> getSessionIds(SQLiteDatabase db) {
		ArrayList<Integer> al = new ArrayList<Integer>();
		// Open rows are excluded here as well, so these ids match what genSessionArray will find.
		Cursor mCursor = db.rawQuery("SELECT distinct sessionid FROM " + this.table + " WHERE out_time != ?",
				new String[] { "-1" });
		while (mCursor.moveToNext()) {
			int sid = mCursor.getInt(mCursor.getColumnIndex("sessionid"));
			al.add(sid);
		}
		mCursor.close();
		return al;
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
	 * Count records in pv table.
	 * <p/>
	 * 
	 * @return the numbers of records in pv table
	 */

	private int getCounts() {
		// Returns 0 when the count fails.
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

package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DBHelper;
import com.talletia.statistics.sdk.module.metric.DeviceInfoPayload;

/**
 * This class is used for operating the table named device in database.
 * <p/>
 * This table store several typical pieces of information for a device that can be used to identify a device uniquely.
 * <p/>
 */

public class DeviceDao {
	/**
	 * The shared helper. Each method closes it in finally, and the next call reopens the database.
	 */
	private DBHelper helper;
	private String table = "device";

	public DeviceDao() {
		helper = DBHelper.getInstance();
	}

	/**
	 * Read data from device table and return Json data.
	 * <p/>
	 * 
	 * @return json data
	 */

	public String getJsonString() {
		// Stays "" when the table is empty or the read fails. With several rows, only the last
		// row's JSON is kept.
		String json = "";
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				DeviceInfoPayload p = new DeviceInfoPayload(ConstantDefine.RecordType.DEVICE);
				while (cursor.moveToNext()) {
					String ov = cursor.getString(cursor.getColumnIndex("os_version"));
					String od = cursor.getString(cursor.getColumnIndex("os_id"));
					String mf = cursor.getString(cursor.getColumnIndex("manufacturer"));
					String b = cursor.getString(cursor.getColumnIndex("brand"));
					String l = cursor.getString(cursor.getColumnIndex("lang"));
					String mc = cursor.getString(cursor.getColumnIndex("mac"));
					String rl = cursor.getString(cursor.getColumnIndex("resolutions"));
					String md = cursor.getString(cursor.getColumnIndex("model"));
					// The fields are written under "d" with short keys. did and api_version are
					// not exported here.
					p.setString(ov, "d", "ov");
					p.setString(od, "d", "od");
					p.setString(mf, "d", "mf");
					p.setString(b, "d", "b");
					p.setString(l, "d", "l");
					p.setString(mc, "d", "mc");
					p.setString(rl, "d", "rl");
					p.setString(md, "d", "md");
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
	 * Update device table.
	 * <p/>
	 * 
	 * @return the result value of update operation
	 */

	public long update() {
		long result = -1;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Clearing first keeps at most one row, the current device.
			db.delete(table, null, null);
			ContentValues values = new ContentValues();
			values.put("did", GlobalInfo.did);
			// The API version is stored as the fixed value "3".
			values.put("api_version", "3");
			values.put("model", GlobalInfo.model);
			values.put("os_version", GlobalInfo.os_version);
			values.put("os_id", GlobalInfo.os_id);
			values.put("manufacturer", GlobalInfo.manufacturer);
			values.put("brand", GlobalInfo.brand);
			values.put("lang", GlobalInfo.language);
			values.put("mac", GlobalInfo.MAC);
			values.put("resolutions", GlobalInfo.resolutions);
			// insert returns -1 on failure. ZTEStatistics.init treats -1 as an incomplete
			// initialization.
			result = db.insert(table, null, values);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
		return result;
	}

	/**
	 * delete records of the table.
	 */
	public int deleteRecord() {
		int result = -1;
		try {
			// delete table
			SQLiteDatabase db = helper.getWritableDatabase();
			// Returns the number of deleted rows, or -1 if an exception occurred.
			result = db.delete(table, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			helper.close();
		}
		return result;
	}

}

/*
 * Uploads stored statistics on a background thread and reports a per-type outcome to a
 * CollectionSendResult callback. ensureRunning starts at most one worker at a time through the
 * volatile running flag. run walks every RecordType, gets its JSON from the matching DAO, posts
 * it, deletes the rows on success and records OK, ERR or EMP in resultMap, then calls the callback
 * and clears the flag. putPayload is a separate path that keeps a payload in shared preferences
 * instead of sending it.
 */
package com.talletia.statistics.sdk.offline;

import android.content.Context;

import com.talletia.statistics.sdk.CollectionSendResult;
import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.comm.ZTEStatisticsClient;
import com.talletia.statistics.sdk.db.dao.DeviceDao;
import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.db.dao.PVdao;
import com.talletia.statistics.sdk.db.dao.UseTimesDao;

import com.talletia.statistics.sdk.module.metric.Payload;
import com.talletia.statistics.sdk.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class description: Manager PayloadManager<br>
 * key function {it's a singleton}
 * 
 * 
 */
public class PayloadManager implements Runnable{
	
	private static CollectionSendResult sendResult = null;
	
	private static PayloadManager instance;
	
	private static volatile boolean running = false; 
	
	private Map<ConstantDefine.RecordType, ConstantDefine.RESULT> resultMap = 
			new HashMap<ConstantDefine.RecordType, ConstantDefine.RESULT>();
	
	/**
	 * delete record by type
	 * 
	 * @param type
	 * @return
	 */
	private String deleteRecord(ConstantDefine.RecordType type) {
		String json = "";
		// DEVICE has no case here, so device rows are kept after a successful upload; the returned
		// string is always empty.
		switch (type) {
		
		case PAGEVIEW:
			new PVdao().deleteRecord();
			break;
		case LAUNCH:
			new UseTimesDao().deleteRecord();
			break;
		case EVENT:
			new EventsDao().deleteRecord();
			break;
		default:
			break;
		}

		return json;
	}
	
	/**
	 * Keeps a payload in the STATISTICS preferences under its type and the time, e.g.
	 * "host_action_1400000000000", where the metric module and session events find it again.
	 */
	public void putPayload(Payload payload) {
		if (GlobalInfo.context == null) {
			Log.w("putPayload context is null");
			return;
		}
		String json = payload.getAsJSON();
		try {
			// The preference key uses the payload's own type field, so the JSON must hold
			// Constants.TYPE or the JSONException branch skips the save.
			String type = new JSONObject(json).getString(Constants.TYPE);
			GlobalInfo.context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
					.putString(type + "_" + System.currentTimeMillis(), json).commit();
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
	}

	private PayloadManager() {
		
	}
	
	public synchronized static PayloadManager getInstance(){
		if (instance == null) {
			instance = new PayloadManager();
		}
		return instance;
	}
	
	/**
	 * ensure running 
	 * 
	 * @param csr
	 */
	public synchronized void ensureRunning(CollectionSendResult csr) {
		
		Log.w("ensureRunning = " + running);
				
		if (GlobalInfo.context == null || csr == null) {
			Log.w("ensureRunning context or param is null ");
			return;
		}

		// A request that arrives while a run is active gets BUSY for every type at once; its
		// callback is not kept and nothing is queued.
		if (running) {
			Map<ConstantDefine.RecordType, ConstantDefine.RESULT> tmpMap = 
					new HashMap<ConstantDefine.RecordType, ConstantDefine.RESULT>();
			for (ConstantDefine.RecordType type : ConstantDefine.RecordType.values()) {
				tmpMap.put(type, ConstantDefine.RESULT.BUSY);
			}

			csr.result(tmpMap);
		} else {
			// The callback is stored before the flag is set and the thread started, because run
			// reads it at the end.
			sendResult = csr;
			running = true;
			new Thread(this).start();
		}

	}
	
	/**
	 * generate Jsonobject payload
	 * @return  return Jsonobject
	 */
	private String genEffectivePayLoad(ConstantDefine.RecordType type) {
		String json = "";
		switch (type) {
		case DEVICE:
			// build device JSON
			json = new DeviceDao().getJsonString();
			break;
		case PAGEVIEW:
			// build PV JSON
			json = new PVdao().getJsonString();
			break;
		case LAUNCH:
			json = new UseTimesDao().getJsonString();;
			break;
		case EVENT:
			json = new EventsDao().getJsonString();
			break;
		default:
			break;
		}

		return json;
	}

	@Override
	public void run() {
		
		// resultMap is reused across runs, so it is cleared first; the running flag keeps a second
		// thread from touching it.
		resultMap.clear();
		try {
			try {
				for (ConstantDefine.RecordType type : ConstantDefine.RecordType.values()) {

					comType(type);
				}
			} catch (Exception e) {
				Log.e(e.getMessage());
				for (ConstantDefine.RecordType type : ConstantDefine.RecordType.values()) {
					if (!resultMap.containsKey(type)) {
						resultMap.put(type, ConstantDefine.RESULT.ERR);
					}
				}
			}
			sendResult.result(resultMap);
		} catch (Exception e) {
			Log.e(e.getMessage());
		} finally {
			// Clearing the flag in finally lets the next ensureRunning start a thread even if the
			// callback throws.
			running = false;
		}
		
		Log.w("run() running = " + running);
	}
	
	/**
	 * compute type data 
	 * 
	 * @param type
	 */
	private void comType(ConstantDefine.RecordType type) {
		
		String json = genEffectivePayLoad(type);
		
		// Rows are deleted only after send returns true, so a failed post leaves them for the next
		// run.
		if(json.length() > 0){
			if (send(json, type)) {
				deleteRecord(type);
				resultMap.put(type, ConstantDefine.RESULT.OK);
			}else{
				resultMap.put(type, ConstantDefine.RESULT.ERR);
			}
		} else {
			resultMap.put(type, ConstantDefine.RESULT.EMP);
		}
	}
	
	/**
	 * send the type data
	 * 
	 * @param json
	 * @param type 
	 * @return boolean , send result
	 * 
	 */
	private boolean send(String json, ConstantDefine.RecordType type) {
		boolean result = false;
		ZTEStatisticsClient client = new ZTEStatisticsClient();
		int httpResult = client.postJSON(json);
		
		Log.i("http type = "+ type.getTypeValue() +", result =" + httpResult);
		
		// Any 2xx counts as sent. A code from 400 to 500 also returns true, so the rows get
		// deleted, except 403 and 404, which keep them. For example, 500 gives true, 404 gives
		// false, and 302 or -1 give false.
		if (httpResult >= 200 && httpResult < 300) {
			// Fine
			result = true;
		} else if(httpResult >= 400 && httpResult <= 500){
			
			// if 403 , 404 means server is error
			if(httpResult != 403 && httpResult != 404){
				// the error caught by server,so, we need to delete the payload data
				
				Log.i("Server error 403,404");
				
				result = true;
			}
		} else {
			Log.d("Unable to send JSON.");
		}

		return result;
	}

}

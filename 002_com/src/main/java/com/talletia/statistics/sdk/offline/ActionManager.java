/*
 * Static entry points that an app calls to log launches, custom events and page views. The launch
 * and event DAOs are created once, on the first call that passes any context. onStart inserts a
 * page-view row keyed by the session id and activity name with its start time. onStop updates that
 * row's end time and, once the app has left the foreground, stores a new session id so the next
 * onStart opens a new session.
 */
package com.talletia.statistics.sdk.offline;

import android.content.Context;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.db.dao.PVdao;
import com.talletia.statistics.sdk.db.dao.UseTimesDao;
import com.talletia.statistics.sdk.util.Util;

/**
 * class description: like manager action<br>
 * 
 */
public class ActionManager {

	private static Context appContext = null;
	private static UseTimesDao utd = null;
	private static EventsDao atd = null;
	
	private static void init(Context context){
		if(appContext == null){
			appContext = context.getApplicationContext();
			utd = new UseTimesDao();
			atd = new EventsDao();
		}
	}

	/**
	 * Increase app start count
	 * @param context
	 * */
	public static void increaseAppUse(Context context){
		
		init(context);
		utd.increaseAppUse();
	}
	
	/**
	 * write an event record
	 * 
	 */
	public static void onEvent(Context context, String... pars) {

		init(context);
		atd.insert(pars);
	}
	
	/**
	 * call by onStop() in activity
	 * 
	 * @param context
	 *            active context
	 */
	public static void onStop(Context context) {
		String ac = Util.getRunningActivityName(context);
		PVdao pa = new PVdao();
		// Offset seconds are parsed into an int for PVdao.update, as onStart does for insert.
		int endTime = Integer.valueOf(Util.offsetTime());
		pa.update(GlobalInfo.sessionID, ac, endTime);

		boolean fg = Util.isAppOnForeground(context);
		Log.i("Current app is FG = " + fg);
		if (!fg) {
			GlobalInfo.sessionID = Util.setSessionID(context);
		}
	}
	
	/**
	 * call by onStart() in activity
	 * 
	 * @param context
	 *            active context
	 */
	public static void onStart(Context context) {

		String ac = Util.getRunningActivityName(context);
		PVdao pa = new PVdao();
		int startTime = Integer.valueOf(Util.offsetTime());
		pa.insert(GlobalInfo.sessionID, ac, startTime);

	}

	
}

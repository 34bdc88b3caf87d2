/*
 * Builds one calendar event from string fields and writes it, with a reminder, into the Android
 * calendar provider through a ContentResolver. A static block picks the provider URIs once from
 * the platform API level, and the constructor fetches the event columns for that URI. Callers set
 * the event fields through the setters, then call addNewCanlenderItem, which inserts the event,
 * reads the new row's _id and adds a reminder for it. parseTimeZone is a separate helper that
 * turns an offset string into a time zone ID.
 */
package com.talletia.backup.format.td;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.TDCompatibleTools;

import java.util.TimeZone;

import org.w3c.dom.Node;

public class CalendarEvents{
	/**
	 * These four URIs are assigned only in the static block and read by the static getters and the
	 * insert methods.
	 */
	private static String calanderURL = "";
	private static String calanderEventURL = "";
	private static String calanderRemiderURL = ""; 
	private static String calendarAttendeeURL = "";
	/**
	 * Event column names, fetched once in the constructor and passed with the values to
	 * TDCompatibleTools.getContentValuesForDB before the insert.
	 */
	private String[] columnNames = null;

	//spreadsheets calendar
 private String _sync_account = "MyCalendar";
 private String _sync_account_type = "MyCalendar";
 private String _sync_dirty = "1";
 
//spreadsheets event
private String selfAttendeeStatus = "0";
private String visibility = "0";
private String transparency = "0";
private String hasExtendedProperties = "1";
private String allDay = "0";
private String lastDate = "-1";
private String hasAttendeeData = "0";
private String guestsCanModify = "0";
private String guestsCanInviteOthers = "1";
private String guestsCanSeeGuests = "1";
private String organizer = "MyCalendar";
private String deleted = "0";
 
private String title = "";
private String eventLocation = "";
private String description = "";
private String evnetStatus = "";
private String dtstart = "0";
private String dtend = "0";
private String eventTimezone = "";
private String duration = "";
private String hasAlarm = "0";
private String rrule = "";
private String calendar_id = "1";



 private Context context;
 
 public String get_sync_account() {
	return _sync_account;
}

public String get_sync_account_type() {
	return _sync_account_type;
}

public String get_sync_dirty() {
	return _sync_dirty;
}

public String getSelfAttendeeStatus() {
	return selfAttendeeStatus;
}

public String getVisibility() {
	return visibility;
}

public String getTransparency() {
	return transparency;
}

public String getHasExtendedProperties() {
	return hasExtendedProperties;
}

public String getAllDay() {
	return allDay;
}

public String getLastDate() {
	return lastDate;
}

public String getHasAttendeeData() {
	return hasAttendeeData;
}

public String getGuestsCanModify() {
	return guestsCanModify;
}

public String getGuestsCanInviteOthers() {
	return guestsCanInviteOthers;
}

public String getGuestsCanSeeGuests() {
	return guestsCanSeeGuests;
}

public String getOrganizer() {
	return organizer;
}

public String getDeleted() {
	return deleted;
}

public String getEventTimezone() {
	return eventTimezone;
}

public static String getCalanderURL() {
	return calanderURL;
}

public static String getCalanderEventURL() {
	return calanderEventURL;
}

public static String getCalanderRemiderURL() {
	return calanderRemiderURL;
}

public static String getCalendarAttendeeURL() {
	return calendarAttendeeURL;
}

public String getTitle() {
	return title;
}

public void setTitle(String title) {
	this.title = title;
}

public String getEventLocation() {
	return eventLocation;
}

public void setEventLocation(String eventLocation) {
	this.eventLocation = eventLocation;
}

public String getDescription() {
	return description;
}

public void setDescription(String description) {
	this.description = description;
}

public String getEvnetStatus() {
	return evnetStatus;
}

public void setEvnetStatus(String evnetStatus) {
	this.evnetStatus = evnetStatus;
}

public String getDtstart() {
	return dtstart;
}

public void setDtstart(String dtstart) {
	this.dtstart = dtstart;
}

public String getDtend() {
	return dtend;
}

public void setDtend(String dtend) {
	this.dtend = dtend;
}

public String getEventtTimezone() {
	return eventTimezone;
}

public void setEventtTimezone(String eventtTimezone) {
	this.eventTimezone = eventtTimezone;
}

public String getDuration() {
	return duration;
}

public void setDuration(String duration) {
	this.duration = duration;
}

public String getHasAlarm() {
	return hasAlarm;
}

public void setHasAlarm(String hasAlarm) {
	this.hasAlarm = hasAlarm;
}

public String getRrule() {
	return rrule;
}

public void setRrule(String rrule) {
	this.rrule = rrule;
}



public String getCalendar_id() {
	return calendar_id;
}

public void setCalendar_id(String calendar_id) {
	this.calendar_id = calendar_id;
}

static {
     // Build.VERSION.SDK is a string, so it is parsed to an int; from API level 8 the
     // com.android.calendar authority is used, below it the older calendar authority.
     if(Integer.parseInt(Build.VERSION.SDK) >= 8){
    	 calanderURL = "content://com.android.calendar/calendars";
         calanderEventURL = "content://com.android.calendar/events";
         calanderRemiderURL = "content://com.android.calendar/reminders";
         calendarAttendeeURL = "content://com.android.calendar/attendees";
     }else{
    	 calanderURL = "content://calendar/calendars";
         calanderEventURL = "content://calendar/events";
         calanderRemiderURL = "content://calendar/reminders";
         calendarAttendeeURL = "content://calendar/attendees";
     }    
 };
public CalendarEvents(Context context){
	this.context = context;
	columnNames = TDCompatibleTools.getUriColumnNames(context, calanderEventURL);
	 title = "";
	 eventLocation = "";
	 description = "";
	 evnetStatus = "";
	 dtstart = "0";
	 dtend = "0";
	 eventTimezone = "";
	 duration = "";
	 hasAlarm = "0";
	 rrule = "";
	 calendar_id = "1";
}

/**
 * Inserts one reminder row for event_id. It returns the initial code 16385 when the insert throws
 * nothing, 4102 when the database reports it is full, and 16386 for any other exception; the new
 * row's URI is not kept.
 */
public int increaceReminders(String event_id){
	int iRet= 16385;
	try{
		ContentValues values = new ContentValues();
		values.put("event_id", event_id); //reference the _ID of the event that the reminder is for
		values.put("minutes", "10"); //number of minutes before the event to display the reminder
		values.put("method", "0");    //the method used by the reminder
		context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);

	} catch(SQLiteFullException e){
         iRet = 4102;
    } catch (Exception e){
    	iRet = 16386;
    }
	return iRet;
}
/**
 * Inserts the event from buildContentValues, queries the returned URI for the new row's _id, and
 * passes that to increaceReminders. The result reflects only the event insert and query, because
 * the reminder's status code is not looked at. A full database maps to OKB_TASK_DBFULL and any
 * other exception, a null cursor included, to OKB_TASK_FAIL.
 */
public int addNewCanlenderItem(){
	int iRet = CommDefine.OKB_TASK_SUCCESS;
	Cursor cursor=null;
	try{
		//add calendar event data to db
		Uri uri = context.getContentResolver().insert(Uri.parse(calanderEventURL), buildContentValues());
		cursor = context.getContentResolver().query(uri, null, null, null, null);
		// With no row returned, no reminder is added and success is still reported.
		if(cursor.moveToFirst()){
			int id = cursor.getColumnIndex("_id");
	        String IDString = cursor.getString(id);
	        increaceReminders(IDString);
		}
	}catch(SQLiteFullException e){
		return CommDefine.OKB_TASK_DBFULL;
	}catch (Exception e) {
		return CommDefine.OKB_TASK_FAIL;
	}finally {
		// The finally block also runs on the early returns from both catch blocks, so the cursor
		// is closed on every path.
		if(cursor != null)
			cursor.close();
	}
	return iRet;
}
  
/**
 * Turns an offset such as "+08:00" into a time zone ID. "+08:00" splits into "+08" and "00",
 * giving 8*3600*1000 = 28800000 ms; "-05" has no colon, so the hour is "05" and the offset becomes
 * -18000000. The first character is always taken as the sign. Empty input, or any exception while
 * parsing or looking up, yields an empty string.
 */
static String parseTimeZone (String timeZone) {
	String s = "";
	try {
		if (timeZone.equals(""))
			return s;

		String[] arrTzString = timeZone.split(":");
		String strHour = arrTzString[0];
		String strSymbol = strHour.substring(0, 1);
		String strHourNum = "";
		String strMin = "";
		if (2 == arrTzString.length) {
			strHourNum = strHour.substring(1, 3);
			strMin = arrTzString[1];
		} else if (1 == arrTzString.length) {
			strHourNum = strHour.substring(1);
		}

		int nHour = Integer.parseInt(strHourNum);
		int nMin = 0;
		if (!strMin.equals("")) {
			nMin = Integer.parseInt(strMin);
		}

		int nOffset = nHour * 3600 * 1000 + nMin * 60 * 1000; 
		if (strSymbol.equals("-")) {
			nOffset = -nOffset;
		}

		// getAvailableIDs lists every ID with this raw offset and index 0 takes the first; an
		// offset with no match throws here, and the catch turns that into an empty result.
		s = TimeZone.getAvailableIDs(nOffset)[0];

	} catch (Exception e) {
	}
	return s;
}
  

public void handleCanlender(Node parent, int subCount) {
	
}

/**
 * dtend is put only when duration is empty, so an event with a duration carries dtstart plus
 * duration. The value set returned is whatever TDCompatibleTools.getContentValuesForDB gives for
 * the columns fetched in the constructor.
 */
private ContentValues buildContentValues() {
	ContentValues values = new ContentValues();
	values.put("title", title);
	values.put("description", description);
	values.put("eventLocation", eventLocation);
	values.put("dtstart", dtstart);
	if (duration.length() < 1) {
			values.put("dtend", dtend);
		}
	values.put("eventTimezone", eventTimezone);
	values.put("hasAlarm", hasAlarm);
	values.put("duration", duration);
	values.put("rrule", rrule);
	values.put("eventStatus", evnetStatus);
	values.put("calendar_id", calendar_id);
	
	return TDCompatibleTools.getContentValuesForDB(columnNames, values);
}


}

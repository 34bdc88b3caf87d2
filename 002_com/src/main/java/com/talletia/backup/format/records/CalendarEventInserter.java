/*
 * Builds one calendar event from values set through its setters and writes it, with a reminder,
 * into the platform calendar provider. A static block picks the provider's content URIs once, from
 * the SDK level. The constructor reads a list from the events URI, which buildEventValues later
 * uses to filter the row. A caller sets the event fields and then calls insertEvent, which inserts
 * the row, reads back its _id and passes it to insertReminder. The calendar-setting fields are
 * only returned by getters.
 */
package com.talletia.backup.format.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;

import java.util.TimeZone;

import org.w3c.dom.Node;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.DataTypeUtils;

public class CalendarEventInserter {
	private Context context;
	
    private static  String calendarsUri = "";
    private static  String eventsUri = "";

	private static  String remindersUri = "";

	private static  String attendeesUri = "";
	
	/**
	 * Read from the events URI in the constructor and passed, together with the built values, to
	 * DataTypeUtils.filterValues, so it shapes every event row this instance writes.
	 */
	private String[] calendarIds = null;
    
    // =============一些默认的日历详情=========================
	private String calendarName = "MyCalendar";
	private String displayName = "MyCalendar";
	private String visibility = "1";
	private String syncState = "0";
    // =============== end ====================
	

    // ================= 日历的具体设置 ========================
	private String ownerFlag = "0";
	private String accessFlag = "0";
	private String reminderFlag = "1";
	private String alertFlag = "0";
	/**
	 * insertReminder does not read this value; the reminder it writes always uses "10" minutes.
	 */
	private String reminderMinutes = "-1";
	private String allDayFlag = "0";
	private String repeatFlag = "0";
	private String availability = "1";
	private String accessLevel = "1";
	private String accountName = "MyCalendar";
	private String syncAccountFlag = "0";	
    // ================= 日历设置==end==========================


    // ===============事件===============

    private String title = "";
    private String location = "";
    private String description = "";
    private String status = "";
    private String dtStart = "0";
    private String dtEnd = "0";
    private String timeZone = "";
    private String eventDuration = "";
    private String hasAlarm = "0";
    private String rrule = "";
    /**
     * Put as calendar_id by buildEventValues; it stays "1" unless setCalendarId is called before
     * insertEvent.
     */
    private String calendarId = "1";
    // ===============事件end==========


	static {
		// Build.VERSION.SDK holds the API level as text. At 8 or above, the provider authority is
		// com.android.calendar, and below 8 it is plain calendar; all four URIs follow the same
		// choice. This runs once per class load, before any instance exists.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calendarsUri = "content://com.android.calendar/calendars";
			eventsUri = "content://com.android.calendar/events";
			remindersUri = "content://com.android.calendar/reminders";
			attendeesUri = "content://com.android.calendar/attendees";
		} else {
			calendarsUri = "content://calendar/calendars";
			eventsUri = "content://calendar/events";
			remindersUri = "content://calendar/reminders";
			attendeesUri = "content://calendar/attendees";
		}
	}

	public CalendarEventInserter(Context context) {
		this.context = context;
		calendarIds = DataTypeUtils.getColumnNames(context, eventsUri);

		title = "";
		location = "";
		description = "";
		status = "";
		dtStart = "0";
		dtEnd = "0";
		timeZone = "";
		eventDuration = "";
		hasAlarm = "0";
		rrule = "";
		calendarId = "1";
	}
    
    private ContentValues buildEventValues()
    {
    	ContentValues value = new ContentValues();    	
    	
	    value.put("title",title);
	    value.put("description", description);
	    value.put("eventLocation",location );
	    
	    // dtStart
	    value.put("dtstart", dtStart);
	    
		// dtend is sent only when no duration is set: with eventDuration "" the row gets dtstart
		// and dtend, while with any non-empty duration it gets dtstart and duration only.
		if (eventDuration.length() < 1) {
			value.put("dtend", dtEnd);
		}
	    
	    value.put("eventTimezone",timeZone);
	    value.put("hasAlarm", hasAlarm);
	    value.put("duration", eventDuration);
	    value.put("rrule", rrule);
	    value.put("eventStatus", status);
	    
	    value.put("calendar_id", calendarId);
		
	    // The set returned by filterValues replaces the built one, so only the keys it keeps reach
	    // the provider.
	    value = DataTypeUtils.filterValues(calendarIds, value);
	    
		return value;
    }

    /**
     * Turns an offset text into a time zone ID. The sign comes from the first character and the
     * hours and optional minutes from the rest; the first ID the platform lists for that offset is
     * returned. For "+08:00" the parts are "+08" and "00", giving 8 * 3600000 = 28800000 ms. An
     * empty input gives "", and any exception, from a short or non-numeric text or an offset with
     * no ID, is caught and also gives "".
     */
    static String parseTimeZone(String time) {
    	String strRet = "";
        try {
            if (time.equals("")) {
                strRet = "";
            } else {
                String[] strTimeZone = time.split(":");
                String strSymbol = strTimeZone[0].substring(0, 1);
                String strHour = "";
                String strMinute = "";
                int nHour = 0;
                int nMinute = 0;
                // With a colon, exactly two hour digits must follow the sign: "+8:30" splits into
                // "+8" and "30", substring(1, 3) throws, and "" is returned.
                if (2 == strTimeZone.length) {
                    strHour = strTimeZone[0].substring(1, 3);
                    strMinute = strTimeZone[1];
                } else if (1 == strTimeZone.length) {
                    strHour = strTimeZone[0].substring(1);
                }
                nHour = Integer.parseInt(strHour);
                if (!strMinute.equals("")) {
                    nMinute = Integer.parseInt(strMinute);
                }
                int nTimeZone = 0;
                nTimeZone = nHour * 60 * 60 * 1000 + nMinute * 60 * 1000;
                if (strSymbol.equals("-")) {
                    // "-" 负号
                    nTimeZone = -nTimeZone;
                }
                // If no ID has this raw offset, the array is empty, reading index 0 throws, and
                // the catch returns "".
                strRet = TimeZone.getAvailableIDs(nTimeZone)[0];              
            } 
        } catch (Exception e) {
        }
        return strRet;
    }
    public  static String getCalendarsUri()
    {
    	return calendarsUri;
    }
    public  static String getEventsUri()
    {
    	return eventsUri;
    }
	public static String getRemindersUri() {
		return remindersUri;
	}
	public static String getAttendeesUri() {
		return attendeesUri;
	}
    
    public String getTimeZoneId()
    {
    	return timeZone;
    }
    
    public String getDuration()
    {
    	return eventDuration;
    }
    public String getHasAlarm()
    {
    	return hasAlarm;
    }
    public String getRrule()
    {
    	return rrule;
    }
    
    public String getCalendarId()
    {
    	return calendarId;
    }
    
    /**
     * Returns CommDefine.OKB_TASK_SUCCESS unless something here throws: a full database gives
     * OKB_TASK_DBFULL and any other exception gives OKB_TASK_FAIL. insertReminder catches its own
     * exceptions, so only the event insert, the query and the cursor reads set the result.
     */
    public int  insertEvent()
    {
    	int resOp = CommDefine.OKB_TASK_SUCCESS;    	
    	Cursor cursor = null;
    	try {
    		Uri newEvenUri = context.getContentResolver().insert(Uri.parse(eventsUri), buildEventValues());	
    		cursor =  context.getContentResolver().query(newEvenUri, null, null,null, null);
    		// A reminder is added only when the query for the new row returns at least one row,
    		// whose _id becomes the reminder's event_id.
    		if(cursor.moveToFirst()){
    		   String newId = cursor.getString(cursor.getColumnIndex("_id"));
    		   insertReminder(newId);
    		}
	    } catch (SQLiteFullException ex) { // 内置卡或SD卡剩余空间不足	
	    	resOp = CommDefine.OKB_TASK_DBFULL;
        } catch (Exception e) {
        	resOp = CommDefine.OKB_TASK_FAIL;
        }
        finally{
        	// The cursor stays null if the insert or query threw, and otherwise it is closed on
        	// every path.
        	if(cursor != null){
        		cursor.close();
        	}
        }
		return resOp;
    }

	public String getCalendarName() {
		return calendarName;
	}
	
	public void setTitle(String netEntry) {
		// 事件标题
			this.title = netEntry;
	}

	public void handleNode(Node node, int index) {		
	}	
	
	public String getDisplayName() {
		return displayName;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSyncState() {
		return syncState;
	}
	
	public void setStatus(String strStatus) {
		this.status = strStatus;
	}

	public String getOwnerFlag() {
		return ownerFlag;
	}
	
	public void setDtStart(String dtStart) {
		this.dtStart = dtStart;
	}
	
	public String getAccessFlag() {
		return accessFlag;
	}
	
	public void setDtEnd(String dtEnd) {
		this.dtEnd = dtEnd;
	}
	
	public String getReminderFlag() {
		return reminderFlag;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public String getAlertFlag() {
		return alertFlag;
	}
	
	public void setEventDuration(String eventDuration) {
		this.eventDuration = eventDuration;
	}
	
	public String getReminderMinutes() {
		return reminderMinutes;
	}

	public void setHasAlarm(String hasAlarm) {
		this.hasAlarm = hasAlarm;
	}
	
	public String getAllDayFlag() {
		return allDayFlag;
	}
	
	public void setRrule(String rrule) {
		this.rrule = rrule;
	}
	
	public String getRepeatFlag() {
		return repeatFlag;
	}
	
	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
	
	/**
	 * Inserts one reminder row for the given event ID, with fixed minutes "10" and method "0". The
	 * returned code starts at 16385 and becomes 4102 on SQLiteFullException or 16386 on any other
	 * exception.
	 */
	public int insertReminder(String eventId) {
		int resOp = 16385;
		
		try {
			ContentValues reminderValues = new ContentValues();
			reminderValues.put("event_id", eventId);
			reminderValues.put("minutes", "10");
			reminderValues.put("method", "0");
			context.getContentResolver().insert(
					Uri.parse(remindersUri),
					reminderValues);
		} catch (SQLiteFullException ex) {
			resOp = 4102;
		} catch (Exception Ex) {
			resOp = 16386;
		}
				
		return resOp;
	}
	
	public String getAvailability() {
		return availability;
	}

	public String getAccessLevel() {
		return accessLevel;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getSyncAccountFlag() {
		return syncAccountFlag;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public String getDtStart() {
		return dtStart;
	}

	public String getDtEnd() {
		return dtEnd;
	}
}

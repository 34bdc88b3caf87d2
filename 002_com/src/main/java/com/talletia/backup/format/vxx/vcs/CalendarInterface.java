/*
 * Reads and writes events and reminders in the Android calendar content provider, limited to local
 * calendar accounts, and converts repeat rules between RRULE text and a compact token form. For
 * backup, GetEventsIDArray collects event ids, then GetEventsIDArrayByIndex and getEventDataByID
 * load one event at a time into the public fields, together with its reminder minutes. For
 * restore, a caller fills those same public fields and the alarm array, then calls
 * addNewEventItem, which inserts the event row and then one reminder row per alarm. The instance
 * fields act as the shared "current event", while the provider URIs and the cached calendar id are
 * static and shared by all instances. GetRepeatRuleStr turns an RRULE into tokens such as "W1 MO
 * #0", and ParseRepeatRuleStr turns those tokens back into an RRULE through OkbEventRecurrence.
 */
package com.talletia.backup.format.vxx.vcs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.ArrayList;

public class CalendarInterface {

    private static final String LOG_TAG = "Calendar";
    /**
     * Cursor field shared by getEventsCount and getEventDataByID; each of them closes it in its
     * finally block, so no cursor stays open between calls.
     */
    private Cursor myCursor = null;

    /**
     * The public fields from here on describe one event: getEventDataByID fills them from the
     * provider, and addNewEventItem and checkCalendarIsExist read them, so a restore caller must
     * set them before inserting.
     */
    public String sync_id;

    public String eventContent;
    public String eventDescription;
    public String eventLocation;
    public String eventStart;
    public String eventEnd;
    /**
     * Default zone, restored at the start of every getEventDataByID call and then replaced by the
     * provider's eventTimezone value.
     */
    public String eventTimeZone = "Asia/Shanghai";
    public String eventLastDate;
    public String eventDuration;
    public int eventIsAllDay;
    public String eventRepeat;
    /**
     * Reminder lead times in minutes, kept as strings with one entry per reminder row;
     * eventAlarmCounts is the number of entries and bounds every indexed read and write.
     */
    public String eventAlarm[];
    public int eventAlarmCounts;
    /**
     * Filled by GetEventsIDArray and read through GetEventsIDArrayByIndex; the count equals the
     * number of ids actually stored.
     */
    private int IDArrayCounts;
    private String EventsIDArrays[];

    /**
     * Two-letter day codes; genuineGetRuleWeek compares against the length of one of them, and
     * WiseRuleWeek counts how many of them appear in a rule.
     */
    private static final String[] WEEK_STRING_ARRAY = {"MO", "TU", "WE", "TH", "FR", "SA",
            "SU"};

    private static String calanderURL = "";
    private static String calanderEventURL = "";
    private static String calanderRemiderURL = "";

    private static final String calendarAccountType = "My calendar";
    private static final String calendarExchangeAccoutType = "com.android.exchange";
    private static final String calendarAccountTypeExt = "Local Calendar";
    private static final String calendarLocalAccountType = "LOCAL";

    private static final String calendarSyncAccountType = "_local_account";
    private static final String calendarSyncAccountTypeExt = "offline";

    /**
     * Static cache of the local calendar's _id, shared by every instance; after the first lookup
     * it holds either a real id or "-1", both non-null, so the lookup is not run again while the
     * class stays loaded.
     */
    private static String calendarAccountID = null;

    static {
        // From API level 8 the provider uses the com.android.calendar authority; older levels use
        // the bare calendar authority. All three URIs switch together.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calanderURL = "content://com.android.calendar/calendars";
            calanderEventURL = "content://com.android.calendar/events";
            calanderRemiderURL = "content://com.android.calendar/reminders";
        } else {
            calanderURL = "content://calendar/calendars";
            calanderEventURL = "content://calendar/events";
            calanderRemiderURL = "content://calendar/reminders";
        }
        calendarAccountID = null;
    }

    private Context context;

    public void setContext(Context ctx) {
        context = ctx;
    }

    public CalendarInterface() {
        // Takes the application context by default; setContext can replace it before any provider
        // call.
        context = BackupApplication.getContext();
    }

    public String getCalanderURL() {
        return calanderURL;
    }

    public String GetEventsIDArrayByIndex(int nIndex) {
        String uid = null;
        boolean bRet = true;

        // An index outside 0..IDArrayCounts-1 is logged and yields null rather than throwing.
        if (nIndex >= IDArrayCounts || nIndex < 0) {
            bRet = false;
            Log.d(LOG_TAG, "index arrange error");
        }

        if (bRet == true) {
            uid = EventsIDArrays[nIndex];
        }

        return uid;
    }

    public String GetEventsAlarmByIndex(int nIndex) {
        String alarm = null;
        boolean bRet = true;

        // Same bounds rule as GetEventsIDArrayByIndex, checked against eventAlarmCounts.
        if (nIndex >= eventAlarmCounts || nIndex < 0) {
            bRet = false;
            Log.d(LOG_TAG, "index arrange error");
        }

        if (bRet == true) {
            alarm = eventAlarm[nIndex];
        }

        return alarm;
    }

    /**
     * Allocates a fresh array and discards any earlier alarms, so it must be called before
     * SetEventsAlarmByIndex.
     */
    public void SetEventsAlarmCount(int count) {
        eventAlarmCounts = count;
        eventAlarm = new String[count];
    }

    public void SetEventsAlarmByIndex(int nIndex, String alarm) {
        // Writes outside the allocated range are ignored without any log message.
        if (nIndex >= 0 && nIndex < eventAlarmCounts) {
            eventAlarm[nIndex] = alarm;
        }
    }

    /**
     * Returns rows from the given URI that belong to local accounts, with a null projection
     * meaning all columns. It first filters on the _sync_account_type column. If the provider
     * rejects that query by throwing, it retries with an account_type filter, and if the retry
     * also throws, it rethrows the first exception.
     */
    public Cursor queryCalendarByLocalType(Uri uri, String projection[]) throws Exception {
        String selection = "";
        Cursor returnCur = null;
        Exception savedException = null;

        // Only local calendar accounts are queried
        selection = selection + "_sync_account_type = '" + calendarSyncAccountType + "' OR ";
        selection = selection + "_sync_account_type = '" + calendarSyncAccountTypeExt
                + "'";
        try {
            returnCur = context.getContentResolver().query(uri, projection, selection,
                    null, null);
        } catch (Exception ex) {
            // The first failure is kept so that, if the fallback also fails, the caller sees the
            // original error rather than the fallback's.
            savedException = ex;

            // Try another account type
            selection = "";
            selection = selection + "account_type = '" + calendarAccountType + "' OR ";
            selection = selection + "account_type = '" + calendarLocalAccountType + "' OR ";
            selection = selection + "account_type = '" + calendarExchangeAccoutType + "' OR ";
            selection = selection + "account_type = '" + calendarAccountTypeExt + "'";

            try {
                returnCur = context.getContentResolver().query(uri, projection, selection,
                        null, null);
            } catch (Exception ex2) {
                throw savedException;
            }
        }

        return returnCur;
    }

    /**
     * Same two-step account filter as queryCalendarByLocalType, applied to the events URI and
     * narrowed to a single row by _id.
     */
    private Cursor queryCalendarByLocalTypeAndID(String projection[], int calendarEventsID)
            throws Exception {
        String selection = "";
        Cursor returnCur = null;
        Exception savedException = null;

        // Only local calendar accounts are queried
        selection = selection + "(_sync_account_type = '" + calendarSyncAccountType
                + "' OR ";
        selection = selection + "_sync_account_type = '" + calendarSyncAccountTypeExt
                + "') AND ";
        // The id is compared as a quoted string, for example 42 becomes "_id = '42'".
        selection = selection + "_id = '" + String.valueOf(calendarEventsID) + "'";
        try {
            returnCur = context.getContentResolver().query(Uri.parse(calanderEventURL),
                    projection, selection,
                    null, null);
        } catch (Exception ex) {
            savedException = ex;

            // Try another account type
            selection = "";
            selection = selection + "(account_type = '" + calendarAccountTypeExt + "' OR ";
            selection = selection + "account_type = '" + calendarLocalAccountType + "' OR ";
            selection = selection + "account_type = '" + calendarExchangeAccoutType + "' OR ";
            selection = selection + "account_type = '" + calendarAccountType + "') AND ";
            selection = selection + "_id = '" + String.valueOf(calendarEventsID) + "'";

            try {
                returnCur = context.getContentResolver().query(Uri.parse(calanderEventURL),
                        projection, selection, null, null);
            } catch (Exception ex2) {
                throw savedException;
            }
        }

        return returnCur;
    }

    /**
     * Counts the events in local accounts, returning 0 if the query fails; getBackupCount and
     * getBackupDataSize both rely on it.
     */
    public int getEventsCount() {
        int iCount = 0;

        try {
            myCursor = queryCalendarByLocalType(Uri.parse(calanderEventURL), null);
            iCount = myCursor.getCount();

        } catch (Exception ex1) {
            Log.d(LOG_TAG, ex1.getMessage() + "--");
        } finally {
            closeCursor(myCursor);
        }

        return iCount;
    }

    /**
     * Fills EventsIDArrays with the _id of every local event and returns how many ids were stored.
     * If an exception occurs, the earlier count is returned unchanged.
     */
    public int GetEventsIDArray() {
        Cursor cur = null;
        int IDCounts = 0;
        int IDRowId = 0;

        String[] projection = { "_id" };
        try {
            cur = queryCalendarByLocalType(Uri.parse(calanderEventURL), projection);
            IDCounts = cur.getCount();
            IDRowId = 0;

            // No rows clears the array, so GetEventsIDArrayByIndex then returns null for every
            // index.
            if (IDCounts == 0) {
                IDArrayCounts = 0;
                EventsIDArrays = null;
                return IDArrayCounts;
            }

            if (cur.moveToFirst()) {
                EventsIDArrays = new String[IDCounts];
                do {
                    int id = cur.getColumnIndex("_id");
                    String IDString = cur.getString(id);
                    EventsIDArrays[IDRowId] = IDString;
                    IDRowId++;
                } while (cur.moveToNext());
                IDArrayCounts = IDRowId;
                cur.close();
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "" + ex.getMessage());
        } finally {
            closeCursor(cur);
        }
        return IDArrayCounts;
    }

    /**
     * Loads one event by _id into the public fields and returns true only if a row was found and
     * its reminders, if any, were read.
     */
    public boolean getEventDataByID(int id) {
        boolean bRet = false;

        // Every field is reset first, so no value from a previously loaded event survives when
        // this row lacks it.
        sync_id = null;

        eventContent = null;
        eventLocation = null;
        eventDescription = null;
        eventStart = null;
        eventEnd = null;
        eventTimeZone = "Asia/Shanghai";
        eventLastDate = null;
        eventDuration = null;
        eventIsAllDay = 0;
        eventRepeat = null;
        eventAlarm = null;
        eventAlarmCounts = 0;

        // Column names are given as plain strings so the same projection works on both provider
        // authorities.
        String[] projection = { android.provider.BaseColumns._ID, "title", "eventLocation",
                "description", "dtstart", "dtend", "duration", "eventTimezone", "lastDate",
                "allDay", "rrule", "hasAlarm", "_sync_id" };
        try {
            myCursor = queryCalendarByLocalTypeAndID(projection, id);
            if (myCursor != null) {
                bRet = processResults(myCursor);
            } else {
                bRet = false;
            }
        } catch (Exception ex1) {
            Log.d(LOG_TAG, "" + ex1.getMessage());
            bRet = false;
        } finally {
            closeCursor(myCursor);
        }
        return bRet;
    }

    /**
     * In incremental mode, reports whether an event with the same non-null field values already
     * exists in the target calendar. Fields that are null are left out of the match; for example,
     * with a null location and description, only the remaining columns are compared.
     */
    private boolean checkCalendarIsExist(String calendarID, String calendarRepeat) {
        boolean bFind = false;
        Cursor c = null;
        try {
            String[] ColumnNames = new String[] { "calendar_id", "allDay", "title", "eventLocation",
                    "dtend", "duration", "dtstart", "rrule", "_sync_id" };

            // allDay is built with String.valueOf(int), so it is never null; this guarantees the
            // selection has at least one condition.
            String[] ColumnValues = new String[] { calendarID, String.valueOf(eventIsAllDay),
                    eventContent, eventLocation, eventEnd, eventDuration,
                    eventStart, calendarRepeat, sync_id };

            StringBuffer buf = new StringBuffer();
            ArrayList<String> selectionArgs = new ArrayList<String>();
            int addCount = 0;
            // Builds the selection with ? placeholders and a matching argument list, for example
            // "calendar_id=? AND allDay=? AND title=?" with three arguments in the same order.
            for (int i = 0; i < ColumnNames.length; i++) {
                if (ColumnValues[i] != null) {
                    if (addCount != 0) {
                        buf.append(" AND ");
                    }
                    addCount++;
                    buf.append(ColumnNames[i] + "=?");
                    selectionArgs.add(ColumnValues[i]);
                }
            }
            c = context.getContentResolver().query(Uri.parse(calanderEventURL), null,
                    buf.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
            if (c != null && c.getCount() > 0) {
                bFind = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            closeCursor(c);
        }

        return bFind;
    }

    // add the new event
    public int addNewEventItem() {
        int iRet = CommDefine.OKB_TASK_SUCCESS;
        try {
            // Returns "-1" when no local calendar row was found.
            String calendarID = getCalendarAccountID();
            String calendarRepeat = eventRepeat;

            // In incremental mode an already existing event is skipped
            if (calendarID.equals("-1") || !ApplicationConfig.getInstance().isIncremental()
                    || !checkCalendarIsExist(calendarID, calendarRepeat)) {
                // The condition short-circuits, so the existence query runs only in incremental
                // mode with a real calendar id; when the id is "-1" the insert proceeds with
                // calendar_id "-1".
                ContentValues values = addCalendarEvent(calendarID, calendarRepeat);

                // Save to local DB
                Uri uri = context.getContentResolver().insert(Uri.parse(calanderEventURL), values);
                // Turns the insert result into a task code and adds the reminders for the new
                // event row.
                iRet = checkUrl(uri);
            }
        } catch (SQLiteFullException e1) {
            Log.d(LOG_TAG, "" + e1.getMessage());
            iRet = CommDefine.OKB_TASK_DBFULL;
        } catch (Exception ex1) {
            Log.d(LOG_TAG, "" + ex1.getMessage());
            iRet = CommDefine.OKB_TASK_FAIL;
        }
        return iRet;
    }

    /**
     * Looks up the local calendar id once and caches it in the static field; a failed query leaves
     * the cursor null, which getCalendarId maps to "-1".
     */
    private String getCalendarAccountID() {
        if (calendarAccountID == null) {
            Cursor cur = null;
            try {
                cur = queryCalendarByLocalType(Uri.parse(calanderURL), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Find the local calendar ID first
            calendarAccountID = getCalendarId(cur);
            closeCursor(cur);
        }
        return calendarAccountID;
    }

    /**
     * Returns success only when the event insert produced a URI and every reminder insert for it
     * succeeded; a null URI skips the reminder inserts.
     */
    private int checkUrl(Uri uri) throws Exception {
        boolean bRet = true;
        int iRet = CommDefine.OKB_TASK_SUCCESS;

        if (uri != null) {
            bRet = AddReminderByEvent(uri);
        }

        if (uri != null && bRet == true) {
            iRet = CommDefine.OKB_TASK_SUCCESS;
        } else {
            iRet = CommDefine.OKB_TASK_FAIL;
        }
        return iRet;
    }

    /**
     * Maps the public event fields to provider columns for an insert; selfAttendeeStatus and
     * hasAttendeeData are set to "1" for every event.
     */
    private ContentValues addCalendarEvent(String calendarID, String calendarRepeat) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarID);
        values.put("title", eventContent);
        values.put("eventLocation", eventLocation);
        values.put("description", eventDescription);
        values.put("dtstart", eventStart);
        values.put("dtend", eventEnd);
        values.put("duration", eventDuration);
        values.put("lastDate", eventLastDate);
        values.put("eventTimezone", eventTimeZone);
        values.put("allDay", String.valueOf(eventIsAllDay));
        values.put("selfAttendeeStatus", "1");
        values.put("hasAttendeeData", "1");

        // hasAlarm follows eventAlarmCounts rather than any stored flag, so it matches the
        // reminder rows that AddReminderByEvent will add.
        if (eventAlarmCounts > 0) {
            values.put("hasAlarm", String.valueOf("1"));
        } else {
            values.put("hasAlarm", String.valueOf("0"));
        }

        values.put("rrule", calendarRepeat);
        return values;
    }

    /**
     * Reads _id from the first row, or returns "-1" when the cursor is null or empty.
     */
    public String getCalendarId(Cursor cur) {
        String id = "-1";
        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();
            id = cur.getString(cur.getColumnIndex("_id"));
        }
        return id;
    }

    // delete all the calendars
    public boolean DeleteAllCalendar() {
        boolean status = false;
        Cursor c = null;
        try {
            // Unlike the other queries, this one has no account filter, so it deletes events from
            // every calendar the provider returns.
            Uri uriCal = Uri.parse(calanderEventURL);
            String[] projection = { android.provider.BaseColumns._ID };
            c = context.getContentResolver().query(uriCal, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String Id = c.getString(c.getColumnIndex("_id"));
                    // Rows are deleted one at a time by _id; if an exception occurs partway, rows
                    // deleted before it stay deleted and the method returns false.
                    context.getContentResolver().delete(Uri.parse(calanderEventURL),
                            android.provider.BaseColumns._ID + " = " + Id, null);
                } while (c.moveToNext());
                c.close();
            }
            // Reaching this point with zero rows still counts as success.
            status = true;
        } catch (Exception ex1) {
            Log.d(LOG_TAG, "" + ex1.getMessage());
            status = false;
        } finally{
            closeCursor(c);
        }
        return status;
    }

    /**
     * Copies only the first row of the cursor into the public fields. It returns true when the row
     * was read and either the event has no alarm or its reminders loaded; an empty cursor gives
     * false.
     */
    private boolean processResults(Cursor cur) {
        boolean result = false;
        if (cur == null) {
            return result;
        }
        try {
            if (cur.moveToFirst()) {
                String id = cur.getString(cur.getColumnIndex("_id"));
                eventContent = cur.getString(cur.getColumnIndex("title"));
                eventLocation = cur.getString(cur.getColumnIndex("eventLocation"));
                eventDescription = cur.getString(cur.getColumnIndex("description"));
                String start = cur.getString(cur.getColumnIndex("dtstart"));
                String end = cur.getString(cur.getColumnIndex("dtend"));
                String lastDate = cur.getString(cur.getColumnIndex("lastDate"));
                String timeZone = cur.getString(cur.getColumnIndex("eventTimezone"));
                String during = cur.getString(cur.getColumnIndex("duration"));
                String allDay = cur.getString(cur.getColumnIndex("allDay"));
                String hasAlarm = cur.getString(cur.getColumnIndex("hasAlarm"));
                String repeat = cur.getString(cur.getColumnIndex("rrule"));

                sync_id = cur.getString(cur.getColumnIndex("_sync_id"));

                eventTimeZone = timeZone;
                eventStart = start;

                // The end time is taken from dtend and trimmed; a null dtend stays null.
                eventEnd = GetCalendarEndTime(eventStart, end, during);

                eventDuration = during;
                eventLastDate = lastDate;

                // allDay is parsed as a long and then narrowed to int, for example " 1" becomes 1.
                if (allDay != null) {
                    long value = Long.parseLong(allDay.trim());
                    eventIsAllDay = (int) value;
                }

                eventRepeat = repeat;

                // Reminder rows are read only when the hasAlarm column is exactly "1".
                if (hasAlarm.matches("1")) {
                    result = GetReminderByEvent(eventStart, id);
                } else {
                    result = true;
                }
            }
        } catch (Exception ex1) {
            Log.d(LOG_TAG, "" + ex1.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Returns end with surrounding spaces removed, or null if end is null; start and during do not
     * change the result.
     */
    private String GetCalendarEndTime(String start, String end, String during) {
        if (end != null) {
            end = end.trim();
        }
        return end;
    }

    /**
     * Loads the minutes column of every reminder row whose event_id matches, setting
     * eventAlarmCounts to the row count. With zero rows, eventAlarm stays null and the count is 0.
     */
    private boolean GetReminderByEvent(String start, String id) {
        boolean bRet = false;
        Cursor curs = null;
        try {
            curs = context.getContentResolver().query(Uri.parse(calanderRemiderURL), null,
                    "event_id = " + id, null, null);
            if (curs != null) {
                int numIndex = 0;
                eventAlarmCounts = curs.getCount();
                if (curs.moveToFirst()) {
                    eventAlarm = new String[eventAlarmCounts];
                    do {
                        String mins = curs.getString(curs.getColumnIndex("minutes"));
                        eventAlarm[numIndex] = mins;
                        numIndex++;
                    } while (curs.moveToNext());
                }
                curs.close();
            }
            bRet = true;
        } catch (Exception ex1) {
            Log.d(LOG_TAG, "" + ex1.getMessage());
            bRet = false;
        } finally{
            closeCursor(curs);
        }
        return bRet;
    }

    private void closeCursor(Cursor curs) {
        if (curs != null) {
            curs.close();
        }
    }

    /**
     * Inserts one reminder per entry in eventAlarm for the event identified by the inserted URI,
     * with method "1". It returns true when there are no alarms.
     */
    private boolean AddReminderByEvent(Uri uri) throws Exception {

        boolean bRet = true;
        // The last path segment of the inserted event URI is the new event's row id, which every
        // reminder row refers to.
        long rawContactId = ContentUris.parseId(uri);

        if (eventAlarmCounts <= 0) {
            bRet = true;
            return true;
        }

        for (int i = 0; i < eventAlarmCounts; i++) {
            ContentValues values = new ContentValues();
            values.put("event_id", String.valueOf(rawContactId));
            values.put("minutes", eventAlarm[i]);
            values.put("method", "1");

            Uri uriReminder = context.getContentResolver().insert(
                    Uri.parse(calanderRemiderURL), values);

            // A failed reminder insert marks the result false, but the loop still tries the
            // remaining alarms.
            if (uriReminder == null) {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Appends the daily token; GetRepeatRuleStr passes "", so the result is "D1 #0".
     */
    private String genuineGetRuleDay(String strRepeat) {
        strRepeat = strRepeat + "D1 #0";
        return strRepeat;
    }

    /**
     * Converts a weekly RRULE's BYDAY list into tokens. For example, "FREQ=WEEKLY;BYDAY=MO,WE"
     * gives "W1 MO WE #0", "BYDAY=MO" gives "W1 MO #0", and a rule with no BYDAY part gives "W1".
     */
    private String genuineGetRuleWeek(String strRepeat, String[] strings) {
        String strRet = "";

        String strBydayHead = "BYDAY";
        int nBydayLen = strBydayHead.length();
        int min = 0;
        // Finds the first ';'-separated part that starts with BYDAY, ignoring case; min equals
        // strings.length if there is none.
        while (min < strings.length) {
            if (!strings[min].regionMatches(true, 0, strBydayHead, 0,
                    strBydayHead.length())) {
                min++;
            } else {
                break;
            }
        }

        if (min < strings.length) {
            String strByDayString = strings[min];
            // Skips "BYDAY=" by dropping the head plus one character.
            String strWeekDay = strByDayString.substring(nBydayLen + 1);
            if (strWeekDay == null || strWeekDay.length() == 0) {
                Log.e(LOG_TAG,
                        "not support the week rule string.the strWeekDay is empty");
            }

            // A value as long as one day code is treated as a single day; anything longer is split
            // on commas.
            if (WEEK_STRING_ARRAY[0].length() == strWeekDay.length()) {
                strRet = strRet + "W1 " + strWeekDay + " " + "#0";
            } else {
                String[] arrWeekDay = strWeekDay.split(",");
                StringBuffer buf = new StringBuffer();
                buf.append("W1");
                for (String strWDay : arrWeekDay) {
                    buf.append(" " + strWDay);
                }
                buf.append(" " + "#0");
                strRet = buf.toString();
            }

        } else {
            strRet = strRepeat + "W1";
        }
        return strRet;
    }

    /**
     * Converts a monthly RRULE. For example, "BYMONTHDAY=15" gives "MD1 15 #0", "BYDAY=2TU" gives
     * "MP1 2+ TU #0", a BYDAY value that is not three characters long (such as "-1SU") gives "",
     * and a rule with neither part gives "MP1".
     */
    private String genuineGetRuleMonth(String strRepeat, String[] strings, String repeat) {
        String strRet = "";

        int min = 0;
        while (min < strings.length) {
            if (!strings[min].regionMatches(true, 0, "BYDAY", 0, "BYDAY"
                    .length())
                    && !strings[min].regionMatches(true, 0, "BYMONTHDAY", 0,
                    "BYMONTHDAY".length())
                    ) {
                min++;
            } else {
                break;
            }
        }

        if (min < strings.length) {
            String str = strings[min];
            String[] arrMonthday = str.split("=");

            if (arrMonthday != null && 2 == arrMonthday.length) {

                // This test is case-sensitive, unlike the search above, so a lowercase key is
                // handled by the BYDAY branch.
                if (arrMonthday[0].equals("BYMONTHDAY")) {
                    String strMonthDay = arrMonthday[1];
                    strRet = strRet + "MD1 " + strMonthDay + " " + "#0";
                } else {
                    String strWeekDay = arrMonthday[1];
                    if (3 != strWeekDay.length()) {
                        Log.e(LOG_TAG, "not support the month rule,strWeekDay length is not 3. string"
                                + ".string is " + repeat);
                        strRepeat = "";
                        return strRepeat;
                    } else {
                        // The three characters split into a one-digit week index and a two-letter
                        // day, for example "2TU" gives "2" and "TU".
                        String strIdx = strWeekDay.substring(0, 1);
                        String strWDay = strWeekDay.substring(1);
                        strRet = strRet + "MP1 " + strIdx + "+ " + strWDay + " " + "#0";
                    }
                }
            } else {
                Log.e(LOG_TAG, "not support the month rule,arrMonthday is empty. string"
                        + ".string is " + repeat);
                strRepeat = "";
                return strRepeat;
            }
        } else {
            strRet = strRepeat + "MP1";
        }
        return strRet;
    }

    /**
     * Appends the yearly token; with the "" passed in, the result is "YM1 #0".
     */
    private String genuineGetRuleYear(String strRepeat) {
        strRepeat = strRepeat + "YM1 #0";

        return strRepeat;
    }

    /**
     * Produces the compact repeat token for an RRULE, returning "NR" for a null or empty rule. The
     * rule is split on ';', and the letter after "FREQ=" picks the converter.
     */
    public String GetRepeatRuleStr(String repeat) {
        String strRepeat = "";
        if (repeat == null || repeat.length() == 0) {
            Log.e(LOG_TAG, "in GetRepeatRuleStr repeat is null");
            strRepeat = "NR";
            return strRepeat;
        }

        String[] arr20String = repeat.split(";");
        // Frequency letter follows "FREQ="
        char cIndicator = arr20String[0].charAt(5);

        // A frequency letter other than D, M, W or Y falls through and returns "".
        switch (cIndicator) {
            case 'D':
                strRepeat = genuineGetRuleDay(strRepeat);
                break;
            case 'M':
                strRepeat = genuineGetRuleMonth(strRepeat, arr20String, repeat);
                break;
            case 'W':
                strRepeat = genuineGetRuleWeek(strRepeat, arr20String);
                break;
            case 'Y':
                strRepeat = genuineGetRuleYear(strRepeat);
                break;
        }
        return strRepeat;
    }

    /**
     * Daily rules only set the frequency code; the start time supplies everything else.
     */
    private void WiseRuleDaily(OkbEventRecurrence recur) {
        recur.freq = 4;
        return;
    }

    /**
     * Builds the weekly part of a recurrence from the space-separated tokens. It returns false, so
     * that the caller returns null, unless exactly one or five day codes are present.
     */
    private boolean WiseRuleWeek(OkbEventRecurrence recur, String[] arrRecSplit,
                                 Time tmStartTime, String ruleStr) {
        int nCount = 0;
        ArrayList<String> arrStrWeek = new ArrayList<String>();
        for (String strWeekString : WEEK_STRING_ARRAY) {
            arrStrWeek.add(strWeekString);
        }

        // Counts tokens that are day codes; for "W1 MO WE #0" the count is 2, which is rejected
        // below.
        for (String strWeek : arrRecSplit) {
            if (arrStrWeek.contains(strWeek)) {
                nCount++;
            }
        }

        if (nCount == 0) {
            Log.e(LOG_TAG, "in ParseRepeatRuleStr week count is " + nCount + " error");
            return false;
        }

        int[] byDay = new int[nCount];
        int[] byDayNum = new int[nCount];

        // With five day codes, the same five fixed values are used whichever five codes were
        // listed.
        if (5 == nCount) {
            // Monday to Friday
            byDay[0] = 131072;
            byDay[1] = 262144;
            byDay[2] = 524288;
            byDay[3] = 1048576;
            byDay[4] = 2097152;
        } else if (1 == nCount) {
            // A single day is taken from the start time's weekday, not from the code in the token.
            byDay[0] = OkbEventRecurrence.timeDay2Day(tmStartTime.weekDay);

        } else {
            Log.e(LOG_TAG, "in ParseRepeatRuleStr week count is " + nCount + " not support");
            return false;
        }

        // Java already zero-fills new int arrays; this loop sets the same zero occurrence number
        // for each day explicitly.
        for (int nDay = 0; nDay < nCount; nDay++) {
            byDayNum[nDay] = 0;
        }
        recur.freq = 5;
        recur.byday = byDay;
        recur.bydayNum = byDayNum;
        recur.bydayCount = nCount;
        return true;
    }

    /**
     * Builds the monthly part of a recurrence from the first two characters of the token, "MD" or
     * "MP", and returns false for anything else.
     */
    private boolean WiseRuleMonth(OkbEventRecurrence recur, String[] arrRecSplit,
                                  Time tmStartTime, String ruleStr, String rrule) {
        String strMIndicator = rrule.substring(0, 2);
        // The second space-separated token is read; a bare "MP1", as GetRepeatRuleStr writes it,
        // has none. A rule whose second token ends in '-' is refused and null is returned.
        String strDate = arrRecSplit.length > 1 ? arrRecSplit[1] : "";
        if (strDate.length() > 0 && '-' == strDate.charAt(strDate.length() - 1)) {
            Log.e(LOG_TAG, "in ParseRepeatRuleStr monthly is " + rrule + " not support last day");
            return false;
        }

        // The month day comes from the start time, not from the number in the token; for "MD1 15
        // #0" with a start on the 3rd, the day used is 3.
        if (strMIndicator.equals("MD")) {
            recur.bydayCount = 0;
            recur.bymonthdayCount = 1;

            int[] byMonthDay = new int[] { tmStartTime.monthDay };
            recur.bymonthday = byMonthDay;

        } else if (strMIndicator.equals("MP")) {
            int[] ByDayNum = new int[1];
            int[] ByDay = new int[1];

            // Week of the month from the start day, for example the 10th gives (9/7)+1 = 2; the
            // 29th to 31st give 5, which is stored as -1.
            int nWeekNum = ((tmStartTime.monthDay - 1) / 7) + 1;
            if (5 == nWeekNum) {
                nWeekNum = -1;
            }
            ByDayNum[0] = nWeekNum;
            ByDay[0] = OkbEventRecurrence
                    .timeDay2Day(tmStartTime.weekDay);

            recur.bydayCount = 1;
            recur.bymonthdayCount = 0;
            recur.byday = ByDay;
            recur.bydayNum = ByDayNum;

        } else {
            Log.e(LOG_TAG, "in ParseRepeatRuleStr monthly is " + rrule + " String error");
            return false;
        }

        recur.freq = 6;
        return true;
    }

    private void WiseRuleYear(OkbEventRecurrence recur) {

        recur.freq = 7;

    }

    /**
     * Converts a compact repeat token back into an RRULE string for the given start time and week
     * start. It returns null for a null token, "NR", or a weekly or monthly token that the helpers
     * reject.
     */
    public String ParseRepeatRuleStr(String rrule, Time tmStartTime, int weekStart) {
        if (rrule == null || rrule.matches("NR")) {
            return null;
        }
        // Normalizing fills in weekDay and monthDay, which the weekly and monthly helpers read.
        tmStartTime.normalize(true);
        String ruleStr = null;

        OkbEventRecurrence recur = new OkbEventRecurrence();

        char cIndicator = rrule.charAt(0);
        // Splits on spaces, so "MP1 2+ TU #0" becomes four tokens, and the helpers read the second
        // one and the day codes from them.
        String[] arrRecSplit = rrule.split(" ");

        switch (cIndicator) {
            case 'D':
                WiseRuleDaily(recur);
                break;

            case 'M':
                // ruleStr is still null at this point, so a rejected rule returns null.
                if (!WiseRuleMonth(recur, arrRecSplit, tmStartTime, ruleStr, rrule)) {
                    return ruleStr;
                }
                break;

            case 'W':
                if (!WiseRuleWeek(recur, arrRecSplit, tmStartTime, ruleStr)) {
                    return ruleStr;
                }
                break;

            case 'Y':
                WiseRuleYear(recur);
                break;
        }

        // Week start is applied after the frequency-specific fields and before the rule is
        // rendered as text.
        recur.wkst = weekStart;

        ruleStr = recur.toString();

        return ruleStr;
    }

    /**
     * Estimates backup size in bytes: 512 KiB once there is any event, plus 2048 bytes per event.
     * For example, 10 events give 524288 + 20480 = 544768, and 0 events give 0.
     */
    public long getBackupDataSize() {
        int iBackupSpace = 0;

        int iCalNum = getEventsCount();

        if (iCalNum > 0) {
            iBackupSpace += 512 * 1024;
        }
        iBackupSpace += iCalNum * 2048;

        return iBackupSpace;
    }

    /**
     * Runs a fresh provider count on every call; nothing is cached.
     */
    public int getBackupCount() {
        return getEventsCount();
    }
}

/*
 * Moves calendar events between the Android calendar content provider and the fields of one
 * reusable object, one event at a time. For backup, loadEventIds collects event ids, and readEvent
 * with each id fills the public fields and reminder minutes. For restore, the caller sets those
 * fields and calls insertEvent, which adds the event and its reminders under the first matching
 * calendar and returns a task code. Queries first filter by the _sync_account_type column and, if
 * the provider rejects that, retry with a list of account_type values. Separate helpers turn
 * "FREQ=...;BY...=..." rule strings into vCalendar 1.0 style rules, and turn those back into an
 * OkbEventRecurrence string.
 */
package com.talletia.backup.format.vcalendar;

import com.talletia.backup.format.vxx.vcs.OkbEventRecurrence;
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

public class CalendarEventBackup {

    private static final String TAG = "Calendar";
    private static final String LOCAL_ACCOUNT_TYPE = "_local_account";
    private static final String OFFLINE_ACCOUNT_TYPE = "offline";
    private static final String MY_CALENDAR_NAME = "My calendar";
    private static final String LOCAL_CALENDAR_NAME = "Local Calendar";
    private static final String QUALCOMM_ACCOUNT_TYPE = "com.qualcomm.qti.calendarlocalaccount";
    /**
     * Set once by the static initializer below according to the platform level.
     */
    private static String CALENDARS_URI = "";
    private static String EVENTS_URI = "";
    private static String REMINDERS_URI = "";

    /**
     * Cached id of the target calendar, static so every instance shares it; getCalendarId queries
     * again only while it is null or "-1".
     */
    private static String calendarId = null;

    /**
     * Number of valid entries in eventIds; getEventIdAt uses it as the bound.
     */
    private int eventCount;
    private String[] eventIds;

    public String title;
    public String location;
    public String description;
    public String startTime;
    public String endTime;

    /**
     * Default used when a restored event carries no zone; readEvent resets the field to the same
     * value before each read.
     */
    public String timeZone = "Asia/Shanghai";
    public String lastDate;
    public String duration;
    public int allDay;
    public String syncId;
    /**
     * Minutes-before-start values, one per reminder; reminderCount gives how many entries are
     * valid.
     */
    public String[] reminderMinutes;
    public int reminderCount;
    public String rrule;
    /**
     * Two-letter weekday codes in RRULE spelling. The weekly parser counts tokens found in this
     * list, and the length of the first entry (2) tells a single day from a comma list.
     */
    private static final String[] WEEK_DAYS = new String[]{"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    static {
        // Build.VERSION.SDK is a string, so it is parsed first; from level 8 on, the provider uses
        // the com.android.calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            CALENDARS_URI = "content://com.android.calendar/calendars";
            EVENTS_URI = "content://com.android.calendar/events";
            REMINDERS_URI = "content://com.android.calendar/reminders";
        } else {
            CALENDARS_URI = "content://calendar/calendars";
            EVENTS_URI = "content://calendar/events";
            REMINDERS_URI = "content://calendar/reminders";
        }
    }

    /**
     * Defaults to the application context; setContext can replace it before any query.
     */
    private Context context = BackupApplication.getAppContext();
    /**
     * Shared by countEvents and readEvent, each of which closes it in its finally block.
     */
    private Cursor cursor = null;

    // 8193 on success, 8194 when the event or one of its reminders could not be inserted
    private int toResultCode(Uri eventUri) {
        boolean remindersInserted = false;
        // Reminders are inserted only when the event row was created; a null uri skips them and is
        // reported as failure below.
        if (eventUri != null)
            remindersInserted = insertReminders(eventUri);
        else
            remindersInserted = true;
        if ((eventUri == null) || (!remindersInserted)) {
            return CommDefine.OKB_TASK_FAIL;
        }
        return CommDefine.OKB_TASK_SUCCESS;
    }

    private ContentValues buildEventValues(String calendarId, String rule) {
        // When both a duration and an end time are present, the end time is cleared so only the
        // duration gives the length. For example, duration "P3600S" with dtend set stores dtend as
        // an empty string. This changes the field itself, not just the values built here.
        if (!(duration == null || duration.length() <= 0 || (endTime == null || endTime.length() <= 0))) {
            endTime = "";
        }
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("eventLocation", location);
        values.put("description", description);
        values.put("dtstart", startTime);
        values.put("dtend", endTime);
        values.put("duration", duration);
        values.put("lastDate", lastDate);
        values.put("eventTimezone", timeZone);
        values.put("allDay", String.valueOf(allDay));
        values.put("selfAttendeeStatus", "1");
        values.put("hasAttendeeData", "1");
        // hasAlarm matches whether insertReminders will add rows after the event is inserted.
        if (this.reminderCount > 0) {
            values.put("hasAlarm", String.valueOf("1"));
        } else {
            values.put("hasAlarm", String.valueOf("0"));
        }
        values.put("rrule", rule);
        return values;
    }

    private boolean insertReminders(Uri eventUri) {
        boolean flag = true;
        // The new event's row id is the last path segment of the uri returned by insert.
        long id = ContentUris.parseId(eventUri);
        if (reminderCount > 0) {
            for (int i = 0; i < reminderCount; ++i) {
                ContentValues values = new ContentValues();
                values.put("event_id", String.valueOf(id));
                values.put("minutes", reminderMinutes[i]);
                values.put("method", "1");
                // A failed reminder insert does not stop the loop; the remaining reminders are
                // still attempted and false is reported at the end.
                if (context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values) == null) {
                    flag = false;
                }
            }
        }

        return flag;
    }

    public long estimateSize() {
        // Gives a fixed 512 KB allowance when any event exists, plus 2048 bytes per event; 10
        // events give 524288 + 20480 = 544768. With no events, or when counting fails, the result
        // is 0.
        long size = 0L;
        int eventCount = countEvents();
        if (eventCount > 0)
            size = 512 * 1024;
        size += eventCount * 2048;
        return size;
    }

    public Cursor queryCalendars(Uri uri, String[] projection) {
        Cursor cursor = null;
        String selection = "";
        try {
            // The first filter uses the _sync_account_type column. A provider without that column
            // throws, and the catch retries with account_type values instead.
            selection += "_sync_account_type = '" + LOCAL_ACCOUNT_TYPE + "' OR ";
            selection += "_sync_account_type = '" + OFFLINE_ACCOUNT_TYPE + "'";
            cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        } catch (Exception e1) {
            try {
                selection = "";
                selection += "account_type = 'My calendar' OR ";
                selection += "account_type = 'LOCAL' OR ";
                selection += "account_type = 'com.android.exchange' OR ";
                selection += "account_type = '" + QUALCOMM_ACCOUNT_TYPE + "' OR ";
                selection += "account_type = 'Local Calendar'";
                cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            } catch (Exception e2) {
                // If the fallback also fails, the first exception is rethrown, so the caller sees
                // the original cause.
                throw e1;
            }
        }
        return cursor;
    }

    public int countEvents() {
        int count = 0;

        try {
            // Counts rows of the events table under the same account filter as the calendar query;
            // any failure, including a null cursor, yields 0.
            cursor = queryCalendars(Uri.parse(EVENTS_URI), null);
            count = cursor.getCount();

        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "--");
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    public int getEventCount() {
        return countEvents();
    }

    public String getCalendarsUri() {
        return CALENDARS_URI;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public void setContext(Context mContext) {
        context = mContext;
    }

    public boolean deleteAllEvents() {
        Cursor cursor = null;
        try {
            // Queries every event id without an account filter and deletes each row on its own by
            // _id.
            cursor = context.getContentResolver().query(Uri.parse(EVENTS_URI),
                    new String[]{"_id"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String eventId = cursor.getString(cursor
                                .getColumnIndex("_id"));
                        context.getContentResolver().delete(
                                Uri.parse(EVENTS_URI), "_id = " + eventId, null);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            // Also reached when the cursor is null or empty, so true means no exception occurred
            // rather than that rows were removed.
            return true;
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Copies the first row of the cursor into the public fields and fetches reminders only when
     * hasAlarm is "1". Returns false for a null or empty cursor or when any read throws; in that
     * last case the fields may be partly filled.
     */
    private boolean readEventFromCursor(Cursor event) {
        boolean result = true;
        String eventId = null;
        try {
            if (event != null) {
                if (event.moveToFirst()) {
                    eventId = event.getString(event.getColumnIndex("_id"));
                    title = event.getString(event.getColumnIndex("title"));
                    location = event.getString(event
                            .getColumnIndex("eventLocation"));
                    description = event.getString(event
                            .getColumnIndex("description"));

                    String tmpStartTime = event.getString(event
                            .getColumnIndex("dtstart"));

                    String tmpEndTime = event.getString(event
                            .getColumnIndex("dtend"));

                    String tmpLastDate = event.getString(event
                            .getColumnIndex("lastDate"));

                    String timeZoneV1 = event.getString(event
                            .getColumnIndex("eventTimezone"));

                    String durationV1 = event.getString(event
                            .getColumnIndex("duration"));

                    String allDayV1 = event.getString(event
                            .getColumnIndex("allDay"));
                    String hasAlarm = event.getString(event
                            .getColumnIndex("hasAlarm"));
                    String v1rrule = event.getString(event
                            .getColumnIndex("rrule"));
                    syncId = event.getString(event.getColumnIndex("_sync_id"));
                    timeZone = timeZoneV1;
                    startTime = tmpStartTime;
                    endTime = normalizeEnd(startTime, tmpEndTime, durationV1);
                    duration = durationV1;
                    lastDate = tmpLastDate;
                    if (allDayV1 != null) {
                        // allDay is read as text, trimmed, and parsed as a long before narrowing
                        // to int.
                        allDay = (int) Long.parseLong(allDayV1.trim());
                    }
                    rrule = v1rrule;
                    if (hasAlarm.matches("1")) {
                        result = loadReminders(startTime, eventId);
                    } else {
                        result = true;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * The result depends only on endTime: it is trimmed, and null stays null.
     */
    private String normalizeEnd(String startTime, String endTime,
                                String duration) {
        return endTime != null ? endTime.trim() : null;
    }

    /**
     * eventIndex is matched against the _id column, so callers pass an id from getEventIdAt, not a
     * position.
     */
    public boolean readEvent(int eventIndex) {
        boolean result = false;

        // Every field is reset first so values from the previously read event cannot carry over
        // into this one.
        syncId = null;
        title = null;
        location = null;
        description = null;
        startTime = null;
        endTime = null;
        timeZone = "Asia/Shanghai";
        lastDate = null;
        duration = null;
        allDay = 0;
        rrule = null;
        reminderMinutes = null;
        reminderCount = 0;
        String[] projection = new String[]{"_id", "title", "eventLocation",
                "description", "dtstart", "dtend", "duration", "eventTimezone",
                "lastDate", "allDay", "rrule", "hasAlarm", "_sync_id"};
        try {
            cursor = queryEventById(projection, eventIndex);
            if (cursor != null) {
                result = readEventFromCursor(cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            result = false;
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    private Cursor queryEventById(String[] projection, int eventIndex) {
        Cursor event = null;
        String selection = "";
        String[] selectionArgs = null;
        try {
            // Same two-step fallback as queryCalendars, joined with an _id match.
            selection += "(_sync_account_type = '" + LOCAL_ACCOUNT_TYPE
                    + "' OR ";
            selection += "_sync_account_type = '" + OFFLINE_ACCOUNT_TYPE
                    + "') AND ";
            selection += "_id = '" + String.valueOf(eventIndex) + "'";
            event = context.getContentResolver().query(Uri.parse(EVENTS_URI),
                    projection, selection, selectionArgs, null);
        } catch (Exception e1) {
            try {
                selection = "";
                selection += "(account_type = '" + LOCAL_CALENDAR_NAME
                        + "' OR ";
                selection += "account_type = '" + "LOCAL" + "' OR ";
                selection += "account_type = '" + "com.android.exchange"
                        + "' OR ";
                selection += "account_type = '" + QUALCOMM_ACCOUNT_TYPE
                        + "' OR ";
                selection += "account_type = '" + MY_CALENDAR_NAME + "') AND ";
                selection += "_id = '" + String.valueOf(eventIndex) + "'";
                event = context.getContentResolver().query(
                        Uri.parse(EVENTS_URI), projection, selection,
                        selectionArgs, null);
            } catch (Exception e2) {
                throw e1;
            }
        }
        return event;

    }

    private boolean loadReminders(String eventTime, String id) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(REMINDERS_URI), null, "event_id = " + id, null,
                    null);
            if (cursor != null) {
                // reminderCount comes from the row count and reminderMinutes is sized to match, so
                // the getReminderAt bounds agree with the array.
                reminderCount = cursor.getCount();
                if (cursor.moveToFirst()) {
                    reminderMinutes = new String[reminderCount];
                    int j = 0;
                    do {
                        String minutes = cursor.getString(cursor
                                .getColumnIndex("minutes"));
                        reminderMinutes[j++] = minutes;

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Must be called before setReminderAt, because it allocates a fresh array and discards any
     * earlier values.
     */
    public void setReminderCount(int count) {
        reminderCount = count;
        reminderMinutes = new String[reminderCount];
    }

    public void setReminderAt(int index, String value) {
        // Indexes outside 0 to reminderCount - 1 are ignored without error.
        if (index >= 0 && index < reminderCount) {
            reminderMinutes[index] = value;
        }
    }

    public String getReminderAt(int index) {
        String result = null;
        // An out-of-range index is logged and yields null.
        if (index < reminderCount && index >= 0) {
            result = reminderMinutes[index];
        } else {
            Log.d(TAG, "index arrange error");
        }
        return result;
    }

    private boolean eventExists(String calendarId, String rule) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String whereString = "";
            String projection[] = {"calendar_id", "allDay", "title",
                    "eventLocation", "dtend", "duration", "dtstart", "rrule",
                    "_sync_id"};
            String values[] = {calendarId, String.valueOf(allDay),
                    title, location, endTime, duration, startTime, rule, syncId};
            StringBuffer whereBufer = new StringBuffer();
            ArrayList<String> whereArgs = new ArrayList<String>();
            // Only non-null fields become conditions, joined with AND and passed as selection
            // arguments. For example, with location and syncId null the query has seven
            // conditions: calendar_id, allDay, title, dtend, duration, dtstart and rrule.
            int noNullindex = 0;
            for (int j = 0; j < projection.length; j++) {
                if (values[j] != null) {
                    if (noNullindex != 0) {
                        whereBufer.append(" AND ");
                    }
                    noNullindex++;
                    whereBufer.append(projection[j] + "=?");
                    whereArgs.add(values[j]);
                }
            }
            whereString = whereBufer.toString();
            cursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, whereString,
                    whereArgs.toArray(new String[0]), null);
            // Any matching row counts as a duplicate; a query failure returns false, so the event
            // is then inserted.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    private String getCalendarId() {
        Cursor cursor = null;
        if (calendarId == null || calendarId.equals("-1")) {
            try {
                cursor = queryCalendars(Uri.parse(CALENDARS_URI), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // firstIdOf gives "-1" when the query failed or found no calendars, which leaves the
            // cache open for a retry on the next call.
            calendarId = firstIdOf(cursor);
            closeCursor(cursor);
        }

        return calendarId;
    }

    public int insertEvent() {
        int result = CommDefine.OKB_TASK_SUCCESS;
        String tCalendarId = "-1";
        try {
            tCalendarId = getCalendarId();
            String rule = rrule;
            // Built before the duplicate check because buildEventValues may clear endTime, and
            // eventExists then compares against the cleared value.
            ContentValues v1values = buildEventValues(tCalendarId, rule);
            // in incremental mode an event that already exists is skipped
            if (!tCalendarId.equals("-1")
                    && ApplicationConfig.getInstance().isIncremental()
                    && eventExists(tCalendarId, rule)) {
                return result;
            }
            // Also reached when no calendar was found, in which case the row is inserted with
            // calendar_id "-1".
            Uri contentUriV1 = context.getContentResolver().insert(
                    Uri.parse(EVENTS_URI), v1values);

            result = toResultCode(contentUriV1);

        } catch (SQLiteFullException e) {
            Log.d(TAG, "" + e.getMessage());
            result = CommDefine.OKB_TASK_DBFULL;
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
            result = CommDefine.OKB_TASK_FAIL;
        }
        return result;
    }

    public int loadEventIds() {
        Cursor cursor = null;
        String projection[] = {"_id"};
        try {
            // Uses the account-filtered query, so only events of the listed account types are
            // collected.
            cursor = queryCalendars(Uri.parse(EVENTS_URI), projection);
            int count = cursor.getCount();
            if (count == 0) {
                eventCount = 0;
                eventIds = null;
                return eventCount;
            }
            if (cursor.moveToFirst()) {
                eventIds = new String[count];
                int j = 0;
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    eventIds[j++] = id;
                } while (cursor.moveToNext());
                // eventCount is the number of rows actually read.
                eventCount = j;
                cursor.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return eventCount;
    }

    public String getEventIdAt(int index) {
        String result = null;
        // Valid only after loadEventIds; out-of-range indexes are logged and return null.
        if (index < eventCount && index >= 0) {
            result = eventIds[index];
        } else
            Log.d(TAG, "index arrange error");
        return result;
    }

    public String getRepeatRuleStr(String repeatStr) {
        String icalRepeatStr = "";

        if ((repeatStr == null) || (0 == repeatStr.length())) {
            Log.e(TAG, "in GetRepeatRuleStr repeat is null");
            // "NR" is the marker that parseRepeatRule treats as no recurrence.
            return "NR";
        }
        String[] arrRepeat = repeatStr.split(";");

        // Index 5 is the first letter of the frequency name after "FREQ=", for example 'W' in
        // "FREQ=WEEKLY;BYDAY=MO". A frequency not listed leaves the result empty.
        switch (arrRepeat[0].charAt(5)) {
            case 'M':
                icalRepeatStr = buildMonthlyRule(icalRepeatStr, arrRepeat,
                        repeatStr);
                break;
            case 'D':
                icalRepeatStr = buildDailyRule(icalRepeatStr);
                break;
            case 'Y':
                icalRepeatStr = buildYearlyRule(icalRepeatStr);
                break;
            case 'W':
                icalRepeatStr = buildWeeklyRule(icalRepeatStr, arrRepeat);
                break;
        }
        return icalRepeatStr;
    }

    private String buildMonthlyRule(String icalRepeatStr, String[] arrRepeat,
                                    String repeatStr) {
        int i = 0;
        // Finds the first BYDAY or BYMONTHDAY part, compared case-insensitively.
        for (i = 0; i < arrRepeat.length; i++)
            if ((arrRepeat[i].regionMatches(true, 0, "BYDAY", 0, "BYDAY".length()))
                    || (arrRepeat[i].regionMatches(true, 0, "BYMONTHDAY", 0,
                    "BYMONTHDAY".length())))
                break;
        if (i < arrRepeat.length) {
            String[] arrMonthday = arrRepeat[i].split("=");
            if ((arrMonthday != null) && (2 == arrMonthday.length)) {
                if (arrMonthday[0].equals("BYMONTHDAY")) {
                    // For example, "BYMONTHDAY=15" gives "MD1 15 #0".
                    icalRepeatStr = "MD1 " + arrMonthday[1] + " #0";
                } else {
                    String strWeekDay = arrMonthday[1];
                    // A three-character value is split into position and weekday, so "BYDAY=2TU"
                    // gives "MP1 2+ TU #0". Other lengths, such as "-1SU", are rejected with an
                    // empty result.
                    if (3 != strWeekDay.length()) {
                        Log.e(TAG,
                                "not support the month rule," +
                                        "strWeekDay length is not 3. string."
                                        + "string is " + repeatStr);
                        return "";
                    }
                    String strPos = strWeekDay.substring(0, 1);
                    String strWD = strWeekDay.substring(1);
                    icalRepeatStr = "MP1 " + strPos + "+ " + strWD + " #0";
                }
            } else {
                Log.e(TAG, "not support the month rule,"
                        + "arrMonthday is empty. string.string is " + repeatStr);
                return "";
            }
        } else {
            // Without either part, the rule is the bare "MP1".
            icalRepeatStr = "MP1";
        }
        return icalRepeatStr;
    }

    private String buildDailyRule(String icalRepeatStr) {
        return icalRepeatStr = "D1 #0";
    }

    private String buildYearlyRule(String icalRepeatStr) {
        return icalRepeatStr = "YM1 #0";
    }

    private String buildWeeklyRule(String icalRepeatStr, String[] arrRepeat) {
        int i = 0;
        int tmpLen = "BYDAY".length();
        for (i = 0; i < arrRepeat.length; i++) {
            if (arrRepeat[i].regionMatches(true, 0, "BYDAY", 0,
                    "BYDAY".length())) {
                break;
            }
        }
        if (i < arrRepeat.length) {
            // Skips "BYDAY=" (tmpLen + 1 characters) to keep only the day list.
            String strWeekDay = arrRepeat[i].substring(tmpLen + 1);

            if ((strWeekDay == null) || (0 == strWeekDay.length())) {
                Log.e(TAG, "not support the week rule string."
                        + "the strWeekDay is empty");
            }
            // A two-character value is one day, so "MO" gives "W1 MO #0". Otherwise the comma list
            // is spread out, so "MO,WE,FR" gives "W1 MO WE FR #0".
            if (WEEK_DAYS[0].length() == strWeekDay.length()) {
                icalRepeatStr = "W1 " + strWeekDay + " #0";
            } else {
                String[] arrDay = strWeekDay.split(",");
                StringBuffer strRole = new StringBuffer();
                strRole.append("W1");
                for (String str : arrDay) {
                    strRole.append(" " + str);
                }
                strRole.append(" #0");
                icalRepeatStr = strRole.toString();
            }
        } else {
            icalRepeatStr = "W1";
        }
        return icalRepeatStr;
    }

    public String parseRepeatRule(String icalRepeatStr, Time tmpTime,
                                  int weekStartDay) {
        String androidRepeatStr = null;
        if ((icalRepeatStr == null) || (icalRepeatStr.matches("NR"))) {
            return androidRepeatStr;
        }
        // Normalizing fills weekDay and monthDay, which the weekly and monthly parsers read from
        // tmpTime.
        tmpTime.normalize(true);
        OkbEventRecurrence newRecurrence = new OkbEventRecurrence();
        String repeatRuleStr = null;
        // The first character selects the frequency, and the space-split tokens feed the weekly
        // and monthly parsers; an unsupported weekly or monthly form returns null.
        char repeatChar = icalRepeatStr.charAt(0);
        String[] splitStr = icalRepeatStr.split(" ");
        switch (repeatChar) {
            case 'D':
                applyDailyRule(newRecurrence);
                break;
            case 'W':
                if (!parseWeeklyRule(newRecurrence, splitStr, tmpTime,
                        repeatRuleStr)) {
                    return null;
                }
                break;
            case 'M':
                if (!parseMonthlyRule(newRecurrence, splitStr, tmpTime,
                        repeatRuleStr, icalRepeatStr)) {
                    return null;
                }
                break;
            case 'Y':
                applyYearlyRule(newRecurrence);
                break;
        }
        // Set after the frequency fields, so every successful path carries the caller's week
        // start.
        newRecurrence.wkst = weekStartDay;
        androidRepeatStr = newRecurrence.toString();
        return androidRepeatStr;
    }

    private boolean parseWeeklyRule(OkbEventRecurrence newRecurrence,
                                    String[] splitStr, Time tmpTime, String repeatRuleStr) {
        ArrayList<String> listString = new ArrayList<String>();
        for (String week : WEEK_DAYS) {
            listString.add(week);
        }

        int len = 0;
        // Counts tokens that are weekday codes, so "W1 MO WE FR #0" gives 3.
        for (String day : splitStr) {
            if (listString.contains(day)) {
                len++;
            }
        }
        if (0 == len) {
            Log.e(TAG, "in ParseRepeatRuleStr week count is " + len
                    + " error");
            return false;
        }
        int[] byday = new int[len];
        int[] bydayNum = new int[len];

        // Only five days or a single day is supported. For five days the flags are fixed whatever
        // the tokens name, and a single day comes from the start time's weekday, not from the
        // token.
        if (5 == len) {
            // weekday flags Monday to Friday
            byday[0] = 131072;
            byday[1] = 262144;
            byday[2] = 524288;
            byday[3] = 1048576;
            byday[4] = 2097152;
        } else if (1 == len) {
            byday[0] = OkbEventRecurrence.timeDay2Day(tmpTime.weekDay);
        } else {
            Log.e(TAG, "in ParseRepeatRuleStr week count is " + len
                    + " not support");
            return false;
        }

        for (int i = 0; i < len; i++) {
            bydayNum[i] = 0;
        }

        newRecurrence.freq = 5;
        newRecurrence.byday = byday;
        newRecurrence.bydayNum = bydayNum;

        newRecurrence.bydayCount = len;

        return true;
    }

    private boolean parseMonthlyRule(OkbEventRecurrence newRecurrence,
                                     String[] splitStr, Time tmpTime, String repeatRuleStr,
                                     String icalRepeatStr) {
        // The first two characters pick the form: "MD" for day of month or "MP" for weekday
        // position.
        String name = icalRepeatStr.substring(0, 2);
        // The second space-separated token, for example "2+" in "MP1 2+ TU #0". A bare form such
        // as "MP1" has no such token.
        String szStr = splitStr.length > 1 ? splitStr[1] : "";

        int lastCharPos = szStr.length() - 1;
        // A token ending in '-', such as "1-" in "MD1 1- #0", counts from the month end and is
        // rejected.
        if (lastCharPos >= 0 && '-' == szStr.charAt(lastCharPos)) {
            Log.e(TAG, "in ParseRepeatRuleStr monthly is " + icalRepeatStr
                    + " not support last day");
            return false;
        }
        if (name.equals("MD")) {
            newRecurrence.bydayCount = 0;
            newRecurrence.bymonthdayCount = 1;
            // The day comes from the start time, not from the token; a start on the 15th gives
            // bymonthday 15.
            newRecurrence.bymonthday = (new int[]{tmpTime.monthDay});
        } else if (name.equals("MP")) {
            int bynum[] = new int[1];
            int byday[] = new int[1];

            // Week of month from the day of month: day 15 gives (14 / 7) + 1 = 3, and day 29 gives
            // 5, which is stored as -1 so the rule targets the last such weekday.
            int weekNum = (tmpTime.monthDay - 1) / 7 + 1;
            if (5 == weekNum) {
                bynum[0] = -1;
            } else {
                bynum[0] = weekNum;
            }
            byday[0] = OkbEventRecurrence.timeDay2Day(tmpTime.weekDay);
            newRecurrence.bydayCount = 1;
            newRecurrence.bymonthdayCount = 0;
            newRecurrence.byday = byday;
            newRecurrence.bydayNum = bynum;

        } else {
            Log.e(TAG, "in ParseRepeatRuleStr monthly is " + icalRepeatStr
                    + " String error");
            return false;
        }
        newRecurrence.freq = 6;
        return true;
    }

    private void applyDailyRule(OkbEventRecurrence newRecurrence) {
        newRecurrence.freq = 4;
    }

    private void applyYearlyRule(OkbEventRecurrence newRecurrence) {
        newRecurrence.freq = 7;
    }

    public String firstIdOf(Cursor cursor) {
        // Reads _id from the first row, or returns "-1" for a null or empty cursor; the cursor is
        // left open for the caller to close.
        String id = "-1";
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        return id;
    }

}

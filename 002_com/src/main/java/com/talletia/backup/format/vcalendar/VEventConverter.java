package com.talletia.backup.format.vcalendar;

import android.text.TextUtils;
import android.text.format.Time;

import com.talletia.backup.format.vxx.QuotedPrintableUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * converter converts one event from(to) vcalendar format
 */
public class VEventConverter extends QuotedPrintableUtil{
    
    /**
     * Reads the lines of one VEVENT in the form exportEvent writes and returns insertEvent's
     * result. AALARM lines are removed from the caller's list while they are read.
     */
    public static int importEvent(List<String> eventDetailNodes) {
        CalendarEventBackup calendarEvent = new CalendarEventBackup();
        
        //parse TZ, as the guide line
        String timezoneValue = removeAndGetValue(eventDetailNodes, VCalendarTags.TZ);
        // TZ is read first because DTSTART, DTEND and AALARM values below are all converted in
        // this zone. A null or unparsable TZ value gives parseTimezoneId's default ID.
        calendarEvent.timeZone = parseTimezoneId(timezoneValue);
        
        // Both parameter orders of the same SUMMARY line are accepted. The second lookup runs only
        // when the first yields null.
        calendarEvent.title = removeAndGetValue(eventDetailNodes, 
                VCalendarTags.SUMMARY + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        if (calendarEvent.title == null){
            calendarEvent.title = removeAndGetValue(eventDetailNodes, 
                    VCalendarTags.SUMMARY + ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        }
        calendarEvent.title = decode(calendarEvent.title);
        
        calendarEvent.startTime = parseTimeInZone(calendarEvent.timeZone,
                removeAndGetValue(eventDetailNodes, VCalendarTags.DTSTART));
        
        calendarEvent.endTime = parseTimeInZone(calendarEvent.timeZone,
                removeAndGetValue(eventDetailNodes, VCalendarTags.DTEND));
        
        calendarEvent.location = removeAndGetValue(eventDetailNodes, 
                VCalendarTags.LOCATION + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        if (calendarEvent.location == null){
            calendarEvent.location = removeAndGetValue(eventDetailNodes, 
                VCalendarTags.LOCATION + ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        }
        
        calendarEvent.description = removeAndGetValue(eventDetailNodes, 
                VCalendarTags.DESCRIPTION + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        if ( calendarEvent.description == null){
            calendarEvent.description = removeAndGetValue(eventDetailNodes,
                    VCalendarTags.DESCRIPTION + ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        }

        // This must run after startTime and timeZone are set, because reminder minutes are measured
        // back from startTime.
        readAlarmOffsets(eventDetailNodes, calendarEvent);

        String allDay = removeAndGetValue(eventDetailNodes, VCalendarTags.X_BORQS_ALL_DAY);
        // An absent flag counts as 0. A non-numeric value throws NumberFormatException out of this
        // method.
        calendarEvent.allDay = Integer.valueOf(allDay != null ? allDay : "0");
        
        calendarEvent.duration = removeAndGetValue(eventDetailNodes, VCalendarTags.DURATION);
        
        calendarEvent.rrule = removeAndGetValue(eventDetailNodes, VCalendarTags.RRULE);
        // startTime must be non-null and numeric here, or parseLong throws.
        if (calendarEvent.rrule != null){
            Time t = new Time();
            t.set(Long.parseLong(calendarEvent.startTime));
            calendarEvent.rrule = calendarEvent.parseRepeatRule(calendarEvent.rrule,
                   t,  65536);
        }
        
        return calendarEvent.insertEvent();
    }
    
    /**
     * Parse a datetime string in YYYYMMDDTHHMMSSZ format
     *
     * @param value the string representation of the date/time
     * @param timezone the timezone that the date/time value is stored in
     * @return the time in ms
     */
    private static long parseDateTime(String value, TimeZone timezone) {
        // Empty input maps to 0. Otherwise fixed positions are read: chars 0-3 are the year, 4-5
        // the month, 6-7 the day and 9-14 the time. Char 8 is the 'T' and the trailing 'Z' is
        // never read. Shorter strings throw.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        GregorianCalendar cal = new GregorianCalendar(
                Integer.parseInt(value.substring(0, 4)),
                Integer.parseInt(value.substring(4, 6)) - 1,
                Integer.parseInt(value.substring(6, 8)),
                Integer.parseInt(value.substring(9, 11)),
                Integer.parseInt(value.substring(11, 13)),
                Integer.parseInt(value.substring(13, 15)));
        cal.setTimeZone(timezone);
        // formatDateTime subtracts the same zone and DST offsets that are added here.
        cal.add(Calendar.MILLISECOND, cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
        return cal.getTimeInMillis();
    }
    
    /**
     * Returns exactly two decimal digits: 7 gives "07", 12 gives "12", and a larger value keeps
     * only its last two digits, so 2024 gives "24".
     */
    private static String hexDigit(final int value){
        String result = "";
        if ( value < 10){
            result =  result + "0" + value;
        }else{
            String opMaJiaEr = result + value;
            result = opMaJiaEr.substring(opMaJiaEr.length() -2, opMaJiaEr.length());
        }
        return result;
    }
    
    /**
     * Produces YYYYMMDDTHHMMSSZ. The year goes through String.valueOf rather than hexDigit, so all
     * four of its digits are kept.
     */
    private static String formatDateTime(long timeMs, TimeZone zone, boolean isAllDay) {
        GregorianCalendar cal = new GregorianCalendar(zone);
        cal.setTimeInMillis(timeMs);
        // This undoes the offset shift that parseDateTime applies.
        cal.add(Calendar.MILLISECOND,
                - (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        String dateTime = String.valueOf(cal.get(Calendar.YEAR)) +
                hexDigit(cal.get(Calendar.MONTH) + 1) +
                hexDigit(cal.get(Calendar.DAY_OF_MONTH)) +
                "T" + hexDigit(cal.get(Calendar.HOUR_OF_DAY)) +
                hexDigit(cal.get(Calendar.MINUTE)) + hexDigit(cal.get(Calendar.SECOND)) + "Z";
         return dateTime;
    }
    
    /**
     * A null uid gives null. A fixed prefix is stripped when it is present.
     */
    private static String getUid(CalendarEventBackup calendarEvent) {
        String result = calendarEvent.syncId;
    	if(result == null) return null;
        if(result.indexOf("http://www.google.com/") > -1) {
    		result = result.substring("http://www.google.com/".length());
    	}
       	return result;
    }
    
    /**
     * Writes one event as a complete VCALENDAR 1.0 document with CRLF line ends. Returns null when
     * the event at this index can't be read.
     */
    public static String exportEvent(CalendarEventBackup calendarEvent, int inexOfEvent) {
        
        if (!calendarEvent.readEvent(
                Integer.valueOf(calendarEvent.getEventIdAt(inexOfEvent)))) {
            return null;
        }

        StringBuffer result = new StringBuffer("");

        result.append(VCalendarTags.BEGIN_VCALENDAR + "\r\n");
        result.append(VCalendarTags.VERSION_1_0 + "\r\n");

        result.append(VCalendarTags.BEGIN_VEVENT + "\r\n");

        appendProperty(result, VCalendarTags.SUMMARY + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:", calendarEvent.title);
        appendProperty(result, VCalendarTags.DTSTART, calendarEvent.startTime);
        appendProperty(result, VCalendarTags.DTEND, calendarEvent.endTime);

        appendProperty(result, VCalendarTags.LOCATION + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:", calendarEvent.location);
        appendProperty(result, VCalendarTags.DESCRIPTION + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:", calendarEvent.description);
        // alarm time in ms = start time minus the reminder minutes
        long starttime = Long.parseLong(calendarEvent.startTime);

        // AALARM values are absolute epoch ms, not minutes: a start of 3,600,000 with reminder
        // "10" gives 3,000,000. startTime is parsed before this check, so it must be numeric even
        // when there are no reminders.
        if (calendarEvent.reminderCount > 0) {
            for (String tmp: calendarEvent.reminderMinutes) {
                long tt = starttime;
                tt -= Long.parseLong(tmp) * 60 * 1000;
                result.append(VCalendarTags.AALARM + String.valueOf(tt) +";\r\n");
            }
        }

        if (0 != calendarEvent.allDay) {
            // This is string concatenation, so the line reads X-BORQS-ALL-DAY:1.
            result.append(VCalendarTags.X_BORQS_ALL_DAY + 1 + "\r\n");
        }
        appendProperty(result, VCalendarTags.DURATION, calendarEvent.duration);

        if (isNotEmpty(calendarEvent.rrule)) {
            appendProperty(result,
                    VCalendarTags.RRULE, calendarEvent.getRepeatRuleStr(calendarEvent.rrule));
        }
        if (isNotEmpty(calendarEvent.timeZone)) {
            // TZ carries only the raw offset, such as +08:00, which is the form parseTimezoneId
            // reads back.
            appendProperty(result, VCalendarTags.TZ, formatUtcOffset(calendarEvent.timeZone));
        }

        return result.append(VCalendarTags.END_VEVENT + "\r\n")
                .append(VCalendarTags.END_VCALENDAR + "\r\n").toString();
    }

    /**
     * Build UTC epoch milliseconds from a local time in the given timezone.
     * Uses the timezone ID for correct offset+DST rules.
     */
    private static String toUtcMillis(String timezoneId,
            int year, int month, int day, int hour, int minute, int second) {
        // month is 1-based here. The millisecond field is cleared because getInstance starts from
        // the current time and would otherwise leave its milliseconds in the result.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(timezoneId));
        cal.set(year, month - 1, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, 0);
        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Append VALARM block(s) based on the event's reminder records.
     * Emits one VALARM per reminder, using TRIGGER with negative duration.
     */
    private static void appendAlarms(CalendarEventBackup calendarEvent, StringBuffer result) {
        if (calendarEvent.reminderCount <= 0) {
            return;
        }
        // Each reminder becomes a TRIGGER relative to the start: "15" gives -PT15M.
        for (String tmp : calendarEvent.reminderMinutes) {
            result.append(VCalendarTags.BEGIN_VALARM + "\r\n");
            result.append(VCalendarTags.ACTION + "DISPLAY\r\n");
            result.append(VCalendarTags.DESCRIPTION_PROP + "REMINDER\r\n");
            result.append(VCalendarTags.TRIGGER_START
                    + buildTriggerOffset(tmp) + "\r\n");
            result.append(VCalendarTags.END_VALARM + "\r\n");
        }
    }

    /**
     * Read event field properties (SUMMARY, LOCATION, DESCRIPTION, all-day flag,
     * DURATION, DTSTART, DTEND) into the event.
     * Used only by the VCALENDAR 2.0 import path.
     */
    private static void readEventFields(CalendarEventBackup calendarEvent, List<String> lines) {
        // SUMMARY / DESCRIPTION / LOCATION
        calendarEvent.title = decodeFromList(lines, VCalendarTags.SUMMARY);
        calendarEvent.location = decodeFromList(lines, VCalendarTags.LOCATION);
        calendarEvent.description = decodeFromList(lines, VCalendarTags.DESCRIPTION);

        // X-ALLDAY and similar all-day properties
        readAllDayFlag(calendarEvent, lines);

        // DURATION
        calendarEvent.duration = removeAndGetValue(lines, VCalendarTags.DURATION);

        // DTSTART
        String value = removeAndGetValue(lines, VCalendarTags.DTSTART_TZID);
        // A plain DTSTART without TZID gets a UTC: prefix, so both forms split the same way
        // below.
        if (value == null) {
            value = removeAndGetValue(lines, VCalendarTags.DTSTART);
            if (value != null) {
                value = "UTC:" + value;
            }
        }
        if (value != null) {
            // Everything before the last ':' is joined, without the colons, into the timezone. The
            // last part is the time.
            String[] datetime = value.split(":");
            if (datetime.length > 0) {
                calendarEvent.timeZone = "";
                for (int k = 0; k < datetime.length - 1; k++) {
                    calendarEvent.timeZone += datetime[k];
                }
                calendarEvent.startTime = parseTimeInZone(calendarEvent.timeZone,
                        datetime[datetime.length - 1]);
            }
        }

        // DTEND
        value = removeAndGetValue(lines, VCalendarTags.DTEND_TZID);
        if (value == null) {
            value = removeAndGetValue(lines, VCalendarTags.DTEND);
            if (value != null) {
                value = "UTC:" + value;
            }
        }
        if (value != null) {
            String[] datetime = value.split(":");
            if (datetime.length > 0) {
                // DTEND overwrites the timezone taken from DTSTART, so DTEND's zone wins when both
                // lines are present.
                calendarEvent.timeZone = "";
                for (int k = 0; k < datetime.length - 1; k++) {
                    calendarEvent.timeZone += datetime[k];
                }
                calendarEvent.endTime = parseTimeInZone(calendarEvent.timeZone,
                        datetime[datetime.length - 1]);
            }
        }
    }

    /**
     * Parse VALARM blocks and store reminder offsets (minutes) in the event.
     */
    private static void readAlarms(List<String> lines, CalendarEventBackup calendarEvent) {
        // Lines between BEGIN:VALARM (exact match) and any line containing END:VALARM form one
        // block. Other lines are ignored and the list is not modified.
        List<List<String>> values = new LinkedList<List<String>>();
        LinkedList<String> alarmItem = null;
        boolean inAlarm = false;

        for (String s : lines) {
            if (s.equals(VCalendarTags.BEGIN_VALARM)) {
                inAlarm = true;
                alarmItem = new LinkedList<String>();
                continue;
            }
            if (s.contains(VCalendarTags.END_VALARM)) {
                inAlarm = false;
                values.add(alarmItem);
                continue;
            }
            if (inAlarm && null != alarmItem) {
                alarmItem.add(s);
            }
        }

        if (values.size() < 1) {
            return;
        }

        // There is one reminder slot per block. A block without a TRIGGER leaves its slot unset.
        calendarEvent.setReminderCount(values.size());
        for (int k = 0; k < calendarEvent.reminderCount; k++) {
            List<String> strings = values.get(k);
            String v = removeAndGetValue(strings, VCalendarTags.TRIGGER_START);
            if (v == null) {
                // Falls back to a TRIGGER line without the RELATED parameter.
                v = removeAndGetValue(strings, "TRIGGER:");
            }
            if (v != null) {
                String triggerValue = extractTrigger(v);
                calendarEvent.setReminderAt(k, triggerValue);
            }
        }
    }

    /**
     * Import one VEVENT block in VCALENDAR 2.0 format into the database.
     * Reminders are read from VALARM blocks, not from AALARM.
     */
    public static int importEventSimple(List<String> eventDetailNodes) {
        // Fields are read before alarms and RRULE is read last. The RRULE string is stored as
        // read.
        CalendarEventBackup calendarEvent = new CalendarEventBackup();
        readEventFields(calendarEvent, eventDetailNodes);
        readAlarms(eventDetailNodes, calendarEvent);
        calendarEvent.rrule = removeAndGetValue(eventDetailNodes, VCalendarTags.RRULE);
        return calendarEvent.insertEvent();
    }

    /**
     * Export one event in VCALENDAR 2.0 format with VTIMEZONE.
     */
    public static String exportEventWithTimezone(CalendarEventBackup calendarEvent,
            int indexOfEvent) {
        // Returns null if the event can't be read. The output holds only the VTIMEZONE and VEVENT
        // blocks, with no VCALENDAR begin or end lines.
        if (!calendarEvent.readEvent(
                Integer.valueOf(calendarEvent.getEventIdAt(indexOfEvent)))) {
            return null;
        }

        StringBuffer result = new StringBuffer("");

        appendTimezone(calendarEvent, result);
        appendEvent(calendarEvent, result);

        return result.toString();
    }

    /**
     * Null input gives null. With a zone, the result is YYYYMMDDTHHMMSSZ from formatDateTime.
     * Without one, it is local time in the device's default zone as yyyyMMddTHHmmss with no Z; the
     * '-' in the pattern is swapped for 'T' afterwards.
     */
    private static String encodeWithHeader(String epochMs, String tzId) {
        if (epochMs == null) {
            return null;
        }
        long millis = Long.valueOf(epochMs);
        String datetime;
        if (tzId != null) {
            TimeZone tz = TimeZone.getTimeZone(tzId);
            datetime = formatDateTime(millis, tz, false);
        } else {
            Date date = new Date(millis);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
            datetime = new StringBuffer().append(format.format(date)).toString()
                    .replace('-', 'T');
        }
        return datetime;
    }

    private static void appendEvent(CalendarEventBackup calendarEvent, StringBuffer sb) {
        sb.append(VCalendarTags.BEGIN_VEVENT + "\r\n");

        // DTSTART, DTEND and DTSTAMP are written only when the event has a timezone.
        if (isNotEmpty(calendarEvent.timeZone) && isNotEmpty(calendarEvent.startTime)) {
            appendProperty(sb, VCalendarTags.DTSTART_TZID,
                    calendarEvent.timeZone + ":" + encodeWithHeader(
                            calendarEvent.startTime, calendarEvent.timeZone));
        }

        if (isNotEmpty(calendarEvent.timeZone) && isNotEmpty(calendarEvent.endTime)) {
            appendProperty(sb, VCalendarTags.DTEND_TZID,
                    calendarEvent.timeZone + ":" + encodeWithHeader(
                            calendarEvent.endTime, calendarEvent.timeZone));
        }
        
        if (isNotEmpty(calendarEvent.timeZone) && isNotEmpty(calendarEvent.lastDate)) {
            appendProperty(sb, VCalendarTags.DTSTAMP, formatUtcStamp(calendarEvent.lastDate));
        }
        
        appendProperty(sb, VCalendarTags.UID, getUid(calendarEvent));
        appendEncodedProperty(sb, VCalendarTags.LOCATION, calendarEvent.location);
        appendEncodedProperty(sb, VCalendarTags.SUMMARY, calendarEvent.title);
        appendEncodedProperty(sb, VCalendarTags.DESCRIPTION, calendarEvent.description);
        appendProperty(sb, VCalendarTags.RRULE, calendarEvent.rrule);
        if (0 != calendarEvent.allDay) {
            // Concatenation gives X-ALLDAY:1.
            sb.append(VCalendarTags.X_ALLDAY + 1 + "\r\n");
        }
        appendProperty(sb, VCalendarTags.DURATION, calendarEvent.duration);

        // VALARM blocks are nested inside the event, so they must come before END:VEVENT.
        appendAlarms(calendarEvent, sb);

        sb.append(VCalendarTags.END_VEVENT + "\r\n");
    }

    /**
     * Parse all-day flag from X-ALLDAY, ALLYDAY, ALLDAYEVENT or ALL-DAY property
     */
    private static void readAllDayFlag(CalendarEventBackup calendarEvent, List<String> lines) {
        final String ALL_DAY_TAG = "X-ALLDAY:";
        // The tags are tried in order and the first hit wins. Only X-ALLDAY: is looked up by
        // removeAndGetValue; the other three go through removeContaining.
        String str = removeAndGetValue(lines, ALL_DAY_TAG);
        if (str == null) {
            str = removeContaining(lines, "ALLYDAY:");
        }
        if (str == null) {
            str = removeContaining(lines, "ALLDAYEVENT:");
        }
        if (str == null) {
            str = removeContaining(lines, "ALL-DAY:");
        }

        try {
            // A non-numeric value is logged and treated as 0.
            calendarEvent.allDay = Integer.valueOf(str != null ? str : "0");
        } catch (Exception e) {
            e.printStackTrace();
            calendarEvent.allDay = 0;
        }
    }

    /**
     * Collects AALARM lines, removes them from the list and stores each one as minutes before
     * startTime. timeZone and startTime must already be set.
     */
    private static void readAlarmOffsets(List<String> eventDetailNodes,
            CalendarEventBackup calendarEvent) {
        List<String> alarm = new ArrayList<String>();

        for (int i = 0; i < eventDetailNodes.size(); i++) {
            String x = eventDetailNodes.get(i);
            int start = x.indexOf(VCalendarTags.AALARM);
            if (-1 != start) {
                String triggerTime = x.substring(start + VCalendarTags.AALARM.length());
                int end = triggerTime.indexOf(';');
                // The time is converted only when a ';' follows it and it is not the shorter
                // all-digit epoch ms form that exportEvent writes. Otherwise the raw text is
                // kept, and it must already be epoch ms for parseLong below.
                if (end > 0) {
                    triggerTime = triggerTime.substring(0, end);
                    if (!TextUtils.isDigitsOnly(triggerTime) || triggerTime.length() >= 14) {
                        triggerTime = parseTimeInZone(calendarEvent.timeZone, triggerTime);
                    }
                }
                alarm.add(triggerTime);
                // Stepping back after remove keeps the line that shifted into slot i from being
                // skipped.
                eventDetailNodes.remove(i);
                i--; //index jumps after removal
            }
        }

        calendarEvent.reminderCount = alarm.size();
        if (calendarEvent.reminderCount < 1) {
            return;
        }
        calendarEvent.reminderMinutes = new String[calendarEvent.reminderCount];
        for (int i = 0; i < calendarEvent.reminderCount; i++) {
            long aminutes = Long.parseLong(calendarEvent.startTime);//start_time in ms
            aminutes -=  Long.parseLong(alarm.get(i));//atime in ms
            // Integer division truncates: 90,000 ms before the start gives 1 minute.
            aminutes = aminutes / (1000 * 60);//minutes from start_time to atime

            calendarEvent.reminderMinutes[i] = String.valueOf(aminutes);
        }
    }

    /**
     * Converts a datetime string to milliseconds since epoch.
     * Accepts UTC time "YYYYMMDDTHHMMSSZ" or local time "YYYYMMDD[T]HHMMSS"
     * in the given timezone.
     *
     * @param timezoneId  timezone ID (e.g. "Asia/Shanghai")
     * @param datetime    time in VCS format
     * @return milliseconds since epoch as String, or null if either argument is null
     */
    private static String parseTimeInZone(String timezoneId, String datetime) {
        if (null == timezoneId || null == datetime) {
            return null;
        }

        if (datetime.endsWith("Z")) {
            // UTC time: YYYYMMDDTHHMMSSZ
            long time = parseDateTime(datetime, TimeZone.getTimeZone(timezoneId));
            return "" + time;
        } else {
            // local time: drop the 'T' separator
            int index = datetime.indexOf('T');
            // Only the first 'T' is dropped. What remains must be at least 14 digits in
            // YYYYMMDDHHMMSS order, or parsing throws.
            if (index >= 0) {
                datetime = datetime.substring(0, index) + datetime.substring(index + 1);
            }
            int year = Integer.valueOf(datetime.substring(0, 4));
            int month = Integer.valueOf(datetime.substring(4, 6));
            int day = Integer.valueOf(datetime.substring(6, 8));
            int hour = Integer.valueOf(datetime.substring(8, 10));
            int minute = Integer.valueOf(datetime.substring(10, 12));
            int second = Integer.valueOf(datetime.substring(12, 14));
            return toUtcMillis(timezoneId, year, month, day, hour, minute, second);
        }
    }

    /**
     * Append VTIMEZONE properties to string buffer.
     * STANDARD and DAYLIGHT both use the zone's raw offset.
     */
    private static void appendTimezone(CalendarEventBackup calendarEvent, StringBuffer sb) {
        sb.append(VCalendarTags.BEGIN_VTIMEZONE + "\r\n");
        sb.append(VCalendarTags.TZID + calendarEvent.timeZone + "\r\n");
        sb.append(VCalendarTags.BEGIN_STANDARD + "\r\n");

        // STANDARD and DAYLIGHT get the same DTSTART and the same raw offset in both directions,
        // so no DST change is described.
        if (isNotEmpty(calendarEvent.startTime)) {
            appendProperty(sb, VCalendarTags.DTSTART, encodeWithHeader(
                    calendarEvent.startTime, calendarEvent.timeZone));
        }
        if (isNotEmpty(calendarEvent.timeZone)) {
            appendProperty(sb, "TZOFFSETFROM:", formatCompactOffset(calendarEvent.timeZone));
            appendProperty(sb, "TZOFFSETTO:", formatCompactOffset(calendarEvent.timeZone));
        }

        sb.append(VCalendarTags.END_STANDARD + "\r\n");
        sb.append("BEGIN:DAYLIGHT\r\n");
        appendProperty(sb, VCalendarTags.DTSTART, encodeWithHeader(
                calendarEvent.startTime, calendarEvent.timeZone));
        if (isNotEmpty(calendarEvent.timeZone)) {
            appendProperty(sb, "TZOFFSETFROM:", formatCompactOffset(calendarEvent.timeZone));
            appendProperty(sb, "TZOFFSETTO:", formatCompactOffset(calendarEvent.timeZone));
        }
        sb.append("END:DAYLIGHT\r\n");

        sb.append(VCalendarTags.END_VTIMEZONE + "\r\n");
    }


    /**
     * Map a TZ value such as "+08" or "+08:30" to a timezone ID with that raw offset.
     * @param value the TZ property value.
     * @return the timezone ID, "" for an empty value, "Asia/Shanghai" if it can't be parsed.
     */
    private static String parseTimezoneId(String value) {
        // This default stays when parsing fails. That includes a null value, whose equals call
        // throws and is caught, and an offset with no matching zone ID.
        String result = "Asia/Shanghai";

        try {
            if (value.equals("")) {
                result = "";
            } else {
                String[] timezone = value.split(":");
                String value0 = timezone[0];//such as: +08

                String flag = value0.substring(0, 1);//to check "-" or "+"
                String hour = "";
                String minute = "";
                if (2 == timezone.length) {//such as: +08:30, after split, "+08", "30"
                    hour = value0.substring(1, 3);//two digits for the hour
                    minute = timezone[1];
                } else if (1 == timezone.length) {//such as: +08
                    hour = value0.substring(1);
                    minute = "";
                }
                int h = Integer.parseInt(hour);
                int time0 = 0;

                if (!minute.equals("")) {
                    time0 = Integer.parseInt(minute);
                }
                // Example: +08:30 gives 8 * 3,600,000 + 30 * 60,000 = 30,600,000 ms. The sign is
                // applied afterwards.
                int time = 3600 * 1000 * h + 60 * 1000 * time0;
                if (flag.equals("-")) {
                    time = -1 * time;
                }

                // The first ID with that raw offset is taken. An empty array makes sim[0] throw,
                // and the default is kept.
                String[] sim = TimeZone.getAvailableIDs(time);
                result = sim[0];
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**ex. UTC offset format: +08:00.*/
    private static String formatUtcOffset(String timezoneId) {
        // Only the raw offset is used; DST is ignored.
        long offset = TimeZone.getTimeZone(timezoneId).getRawOffset();
        long hours = offset / 3600 / 1000;
        // Division truncates toward zero: -12,600,000 gives hours -3 and minutes -30. Both are
        // made positive below and the sign comes from offset, giving "-03:30".
        long minutes = (offset - hours * 3600 * 1000) / 1000 / 60;
        String sign = offset >= 0 ? "+" : "-";
        hours = Math.abs(hours);
        minutes = Math.abs(minutes);
        return String.format("%s%02d:%02d", sign, hours, minutes);
    }

    /**ex. UTC compact offset format:+0800.*/
    private static String formatCompactOffset(String timezoneId) {
        // "+05:30" becomes "+0530".
        String offset = formatUtcOffset(timezoneId);
        int index = offset.indexOf(':');
        if (index >= 0) {
            offset = offset.substring(0, index) + offset.substring(index + 1);
        }
        return offset;
    }

    /**
     * No zone is passed, so the stamp is local time in the device's default zone with no trailing
     * Z.
     */
    private static String formatUtcStamp(String epochMs) {
        return encodeWithHeader(epochMs, null);
    }

    /**
     * Build TRIGGER offset string from alarm minutes
     * @param minutes minutes before event
     * @return "-PT{minutes}M"
     */
    private static String buildTriggerOffset(String minutes) {
        return "-PT" + minutes + "M";
    }

    /**
     * Extract the minutes from a trigger value such as "-PT10M"
     * @return "10"
     */
    private static String extractTrigger(String s) {
        // Assumes a three-character prefix such as -PT and a one-character suffix. Strings shorter
        // than four characters throw.
        return s.substring(3, s.length() - 1);
    }
}

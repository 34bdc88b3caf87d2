/*
 * String prefixes for vCalendar lines, shared by the 1.0 and 2.0 import and export paths in
 * VEventConverter; each constant is either a whole line, such as a BEGIN or END marker, or the
 * text before a property value, which is then appended or matched.
 */
package com.talletia.backup.format.vcalendar;

public class VCalendarTags {

    public static final String DTSTAMP = "DTSTAMP:";
    public static final String UID = "UID:";
    public static final String BEGIN_VALARM = "BEGIN:VALARM";
    public static final String END_VALARM = "END:VALARM";
    public static final String ACTION = "ACTION:";
    /**
     * Inside VALARM blocks the converter writes this with the fixed value REMINDER.
     */
    public static final String DESCRIPTION_PROP = "DESCRIPTION:";
    public static final String TRIGGER_START = "TRIGGER;RELATED=\"START\":";
    public static final String X_ALLDAY = "X-ALLDAY:";

    public static final String BEGIN_VCALENDAR = "BEGIN:VCALENDAR";
    public static final String VERSION_1_0 = "VERSION:1.0";
    public static final String PRODID = "PRODID:";
    public static final String END_VCALENDAR = "END:VCALENDAR";
    public static final String BEGIN_VEVENT = "BEGIN:VEVENT";
    public static final String END_VEVENT = "END:VEVENT";
    public static final String BEGIN_VTODO = "BEGIN:VTODO";
    public static final String END_VTODO = "END:VTODO";

    /**
     * These three have no colon because callers add parameters first, e.g. SUMMARY +
     * ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:" before the value.
     */
    public static final String SUMMARY = "SUMMARY";
    public static final String DTSTART = "DTSTART:";
    public static final String DTEND = "DTEND:";
    public static final String LOCATION = "LOCATION";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String AALARM = "AALARM:";
    public static final String X_BORQS_ALL_DAY = "X-BORQS-ALL-DAY:";
    public static final String DURATION = "DURATION:";
    public static final String RRULE = "RRULE:";
    public static final String TZ = "TZ:";

	// VCALENDAR 2.0 import and export
	public static final String VERSION_2_0 = "VERSION:2.0";
	public static final String BEGIN_VTIMEZONE = "BEGIN:VTIMEZONE";
	public static final String END_VTIMEZONE = "END:VTIMEZONE";
	public static final String TZID = "TZID:";
	public static final String BEGIN_STANDARD = "BEGIN:STANDARD";
	public static final String END_STANDARD = "END:STANDARD";
	/**
	 * Ends in "=" so the zone id, a colon and the local time follow, e.g. "DTSTART;TZID=" + zone +
	 * ":" + time.
	 */
	public static final String DTSTART_TZID = "DTSTART;TZID=";
	public static final String DTEND_TZID = "DTEND;TZID=";
}

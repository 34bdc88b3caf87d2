/*
 * Converts one calendar event between the fields of a CalendarInterface and vCalendar text, in a
 * version 1.0 layout and a 2.0 layout with VTIMEZONE and VALARM blocks. Export methods load an
 * event by index into the passed CalendarInterface and append CRLF-terminated lines to a
 * StringBuffer. Import methods fill a new CalendarInterface from the event's lines and hand it to
 * addNewEventItem. Inside the program times are epoch-millisecond strings; in the file they are
 * "yyyyMMddTHHmmss", with a trailing "Z" for UTC. Alarms are stored as minutes before the start,
 * so on import eventStart and eventTimeZone must be set before alarms are read.
 */
package com.talletia.backup.format.vxx.vcs;

import android.text.TextUtils;
import android.text.format.Time;

import com.talletia.backup.format.vxx.Vxx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class VCalendar extends Vxx {

	/**
	 * Returns the 1.0 text for the event at position curNum, or null when getEventDataByID cannot
	 * load it. Loading overwrites the event fields of calender. When eventTimeZone is set,
	 * DTSTART, DTEND and AALARM are written in UTC form.
	 */
	public static String export1VcsStr(CalendarInterface calender, int curNum) {
		String oneCalender = null;

		int anEventID = Integer.valueOf(calender.GetEventsIDArrayByIndex(curNum));

		if (calender.getEventDataByID(anEventID)) {
			StringBuffer oneCalenderBuffer = new StringBuffer("");

			// StartLine
			oneCalenderBuffer.append(VCalendarConst.VCAL_HEAD + "\r\n");
			// Version
			oneCalenderBuffer.append(VCalendarConst.VCAL_VERSION + "\r\n");
			// BEGIN_VEVENT
			oneCalenderBuffer.append(VCalendarConst.VEVENT_HEAD + "\r\n");

			// EVENT_CONTENT
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_CONTENT
					+ ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:", calender.eventContent);
			// EVENT_DTSTART
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTSTART,
					makeTimeISO8601(calender.eventStart, calender.eventTimeZone));

			// EVENT_DTEND
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTEND,
					makeTimeISO8601(calender.eventEnd, calender.eventTimeZone));

			// EVENT_LOCATION
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_LOCATION
					+ ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:", calender.eventLocation);

			// EVENT_DESCRIPTION
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DESCRIPTION
					+ ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:",
					calender.eventDescription);

			// EVENT_ALARM
			long eventTriggerStart = Long.parseLong(calender.eventStart);
			// Each stored alarm is minutes before the start and is written as an absolute time in
			// the same form as DTSTART: start 1440921373000 with "30" gives 1440919573000.
			if (calender.eventAlarmCounts > 0) {
				for (String tt : calender.eventAlarm) {
					long Start = Long.parseLong(tt);
					String time = makeTimeISO8601(String.valueOf((eventTriggerStart - Start * 60 * 1000)),
							calender.eventTimeZone);
					// The trailing semicolon is where getAlarmByStr cuts off the time on import.
					oneCalenderBuffer.append(VCalendarConst.EVENT_AALARM + time + ";\r\n");
				}
			}

			// EVENT_ALLDAY
			if (calender.eventIsAllDay != 0) {
				oneCalenderBuffer.append(VCalendarConst.EVENT_ALLDAY + "1" + "\r\n");
			}

			// EVENT_DURATION
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DURATION, calender.eventDuration);

			// EVENT_RRULE
			if (checkString(calender.eventRepeat)) {
				String repeat = calender.GetRepeatRuleStr(calender.eventRepeat);
				appendItem(oneCalenderBuffer, VCalendarConst.EVENT_RRULE, repeat);
			}

			// EVENT_TIMEZONE
			if (checkString(calender.eventTimeZone)) {
				// TZ carries only the raw offset, such as "+08:00". On import ParseTimeZone maps
				// it to the first zone ID with that offset, which need not be the original ID.
				String timeZoneStr = VCalendar.GetTimeZone(calender.eventTimeZone);
				appendItem(oneCalenderBuffer, VCalendarConst.EVENT_TIMEZONE, timeZoneStr);
			}

			// END_VEVENT
			oneCalenderBuffer.append(VCalendarConst.VEVENT_END + "\r\n");

			// EndLine
			oneCalenderBuffer.append(VCalendarConst.VCAL_END + "\r\n");

			oneCalender = oneCalenderBuffer.toString();
		}
		return oneCalender;
	}

	/**
	 * TZ is read first because DTSTART, DTEND and AALARM are converted with that zone.
	 * getAlarmByStr needs eventStart, so it must come after the DTSTART lookup. It also removes
	 * the AALARM lines from the caller's oneVcs.
	 */
	public static int import1Calendar(List<String> oneVcs) {

		CalendarInterface calender = new CalendarInterface();
		String calTimeZone = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_TIMEZONE);
		calender.eventTimeZone = ParseTimeZone(calTimeZone);

		calender.eventContent = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_CONTENT
				+ ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		// Both parameter orders are accepted, so a SUMMARY written as
		// ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" is also found.
		if (calender.eventContent == null) {
			calender.eventContent = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_CONTENT
					+ ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		}
		calender.eventContent = decodeQuotedPrintable(calender.eventContent);

		String start = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_DTSTART);
		calender.eventStart = getTimeISO8601(calender.eventTimeZone, start);

		String end = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_DTEND);
		calender.eventEnd = getTimeISO8601(calender.eventTimeZone, end);

		calender.eventLocation = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_LOCATION
				+ ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		if (calender.eventLocation == null) {
			calender.eventLocation = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_LOCATION
					+ ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		}
		calender.eventDescription = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_DESCRIPTION
				+ ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
		if (calender.eventDescription == null) {
			calender.eventDescription = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_DESCRIPTION
					+ ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		}
		getAlarmByStr(oneVcs, calender);

		String allDay = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_ALLDAY);
		if (allDay == null) {
			allDay = "0";
		}
		calender.eventIsAllDay = Integer.valueOf(allDay);

		calender.eventDuration = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_DURATION);
		calender.eventRepeat = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_RRULE);
		if (null != calender.eventRepeat) {
			// The rule is parsed relative to the event start, so eventStart must already hold a
			// millisecond string here.
			Time current = new Time();
			current.set(Long.parseLong(calender.eventStart));
			calender.eventRepeat = calender.ParseRepeatRuleStr(calender.eventRepeat, current, 65536);
		}

		return calender.addNewEventItem();
	}

	/**
	 * Formats a zone's raw offset, with daylight saving ignored, as sign, hours, colon, minutes.
	 * For -12600000 ms, lHOffset is -3 and lMOffset is -30, and Math.abs turns them into "-03:30".
	 * An ID that TimeZone does not know counts as GMT and gives "+00:00".
	 */
	private static String GetTimeZone(String timeZoneStr) {

		TimeZone tz = TimeZone.getTimeZone(timeZoneStr);

		long lOffset = tz.getRawOffset();
		long lHOffset = lOffset / 3600 / 1000;
		long lMOffset = (lOffset - lHOffset * 3600 * 1000) / 1000 / 60;

		String sBaseOffset = "";
		if (lOffset >= 0) {
			sBaseOffset = "+";
		} else {
			sBaseOffset = "-";
		}

		String _GMTOffset = String.format("%s%02d:%02d", sBaseOffset, Math.abs(lHOffset), Math.abs(lMOffset));

		return (_GMTOffset);
	}

	/**
	 * Reverses GetTimeZone. "+08:00" splits into "+08" and "00", which gives 28800000 ms, and the
	 * first zone ID listed for that raw offset is returned. For "-05", every digit after the sign
	 * is read as hours. An empty string gives an empty zone. Null, malformed text, or an offset
	 * that no zone uses throws inside the try and leaves "Asia/Shanghai".
	 */
	private static String ParseTimeZone(String timeZone) {

		String validTimeZoneInfo = "Asia/Shanghai";

		try {
			if (timeZone.equals("")) {
				validTimeZoneInfo = "";
				return (validTimeZoneInfo);
			}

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

			validTimeZoneInfo = java.util.TimeZone.getAvailableIDs(nOffset)[0];

		} catch (Exception e) {
		}
		return (validTimeZoneInfo);
	}

	/**
	 * Removes the colon, so "+05:30" becomes "+0530" for the TZOFFSETFROM and TZOFFSETTO lines.
	 */
	private static String makeTimeOffset(String timeZone) {

		String calTimeZone = GetTimeZone(timeZone);

		String strTemp = calTimeZone;
		int nIndex = strTemp.indexOf(':');
		if (nIndex >= 0) {
			String strTemp1 = strTemp.substring(0, nIndex);
			String strTemp2 = strTemp.substring(nIndex + 1);

			return strTemp1 + strTemp2;
		}
		return strTemp;
	}

	/**
	 * Reads local wall-clock fields in the named zone as epoch millis. The month is 1-based here
	 * and shifted to Calendar's 0-based form. For example, 2015, 8, 30, 15, 56, 13 in
	 * "Asia/Shanghai" gives "1440921373000".
	 */
	private static String GetMilliSeconds(String timeZone, int year, int month, int day, int hour, int mins, int sec) {

		Calendar car = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		car.setTimeZone(tz);

		car.set(year, month - 1, day, hour, mins, sec);
		// set() leaves in place the current milliseconds that getInstance carried, so they are
		// cleared to keep the result repeatable.
		car.set(Calendar.MILLISECOND, 0);

		long milliSeconds = car.getTimeInMillis();
		return String.valueOf(milliSeconds);
	}

	/**
	 * 7 gives "07". A value of 100 or more keeps only its last two digits, so 2015 gives "15".
	 */
	private static String formatTwo(int value) {
		String ret;

		if (value < 10) {
			ret = "0" + value;
		} else {
			ret = "" + value;
			ret = ret.substring(ret.length() - 2);
		}

		return ret;
	}

	/**
	 * Subtracting the zone's standard-plus-daylight offset at this instant makes the local fields
	 * read as UTC. For example, 1440921373000 is 15:56:13 in "Asia/Shanghai", and minus 8 hours
	 * gives "20150830T075613Z".
	 */
	private static String transitionMillisToVCalendarTime(long timeInMillis, TimeZone timeZone,
			boolean allday) {
		String timeString;

		GregorianCalendar gc = new GregorianCalendar(timeZone);
		gc.setTimeInMillis(timeInMillis);
		int offset = gc.get(Calendar.ZONE_OFFSET) + gc.get(Calendar.DST_OFFSET);
		gc.add(Calendar.MILLISECOND, -offset);
		timeString = "" + gc.get(Calendar.YEAR) + formatTwo(gc.get(Calendar.MONTH) + 1)
				+ formatTwo(gc.get(Calendar.DATE)) + "T" + formatTwo(gc.get(Calendar.HOUR_OF_DAY))
				+ formatTwo(gc.get(Calendar.MINUTE)) + formatTwo(gc.get(Calendar.SECOND)) + "Z";

		return timeString;
	}

	/**
	 * Reads digits at fixed positions: 0-3, 4-5 and 6-7 for the date, and 9-10, 11-12 and 13-14
	 * for the time. The "T" at position 8 and anything after position 14, such as "Z", are
	 * skipped. Null or empty input gives 0, and shorter text throws. After parsing, the offset of
	 * timeZone is added.
	 */
	private static long transitionVCalendarTimeToMillis(String DateTime, TimeZone timeZone) {
		long ret = 0L;

		if (TextUtils.isEmpty(DateTime)) {
			return ret;
		}

		String pureVCalendarTime = DateTime;
		GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(pureVCalendarTime.substring(0, 4)),
				Integer.parseInt(pureVCalendarTime.substring(4, 6)) - 1,
				Integer.parseInt(pureVCalendarTime.substring(6, 8)),
				Integer.parseInt(pureVCalendarTime.substring(9, 11)),
				Integer.parseInt(pureVCalendarTime.substring(11, 13)),
				Integer.parseInt(pureVCalendarTime.substring(13, 15)));

		gc.setTimeZone(timeZone);
		int offset = gc.get(Calendar.ZONE_OFFSET) + gc.get(Calendar.DST_OFFSET);
		gc.add(Calendar.MILLISECOND, offset);
		ret = gc.getTimeInMillis();

		return ret;
	}

	/**
	 * Null millis give null. With a zone the result is the UTC "Z" form. Without one it is local
	 * time in the JVM default zone with no "Z", made by replacing the dash in "yyyyMMdd-HHmmss"
	 * with "T".
	 */
	private static String makeTimeISO8601(String milliseconds, String timeZone) {
		if (milliseconds == null) {
			return null;
		}

		long timeInMillis = Long.valueOf(milliseconds);
		String timeString;
		if (timeZone != null) {
			timeString = transitionMillisToVCalendarTime(timeInMillis, TimeZone.getTimeZone(timeZone), false);
		} else {
			Date date = new Date(timeInMillis);
			StringBuffer toTime = new StringBuffer();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
			toTime.append(format.format(date));

			timeString = toTime.toString();

			timeString = timeString.replace('-', 'T');
		}

		return timeString;
	}

	/**
	 * Returns null when either argument is null. Text ending in "Z" goes through
	 * transitionVCalendarTimeToMillis. Other text loses its first "T", and its 14 digits are read
	 * as local time in tz, so "20150830T155613" in "Asia/Shanghai" gives "1440921373000".
	 */
	private static String getTimeISO8601(String tz, String time) {
		String returnTime = null;
		if (tz != null && time != null) {
			if (time.endsWith("Z")) {

				returnTime = "" + transitionVCalendarTimeToMillis(time, TimeZone.getTimeZone(tz));
			} else {
				String strTemp = time;
				int nIndex = strTemp.indexOf('T');
				if (nIndex >= 0) {
					String strTemp1 = strTemp.substring(0, nIndex);
					String strTemp2 = strTemp.substring(nIndex + 1);
					strTemp = strTemp1 + strTemp2;
					time = strTemp;
				}

				int year = Integer.valueOf(time.substring(0, 4));

				int month = Integer.valueOf(time.substring(4, 6));

				int day = Integer.valueOf(time.substring(6, 8));

				int h = Integer.valueOf(time.substring(8, 10));

				int m = Integer.valueOf(time.substring(10, 12));

				int s = Integer.valueOf(time.substring(12, 14));

				returnTime = GetMilliSeconds(tz, year, month, day, h, m, s);
			}
		}

		return returnTime;
	}

	private static String makeTimeStampISO8601(String milliseconds) {
		return makeTimeISO8601(milliseconds, null);
	}

	/**
	 * When sync_id contains the fixed prefix, as many leading characters as the prefix has are
	 * dropped. A null sync_id gives null.
	 */
	private static String makeUID(CalendarInterface calender) {

		String retUID = calender.sync_id;
		if (retUID == null) {
			return null;
		}

		String strGogglemail = "http://www.google.com/";
		int nIndex = retUID.indexOf(strGogglemail);
		if (nIndex > -1) {
			retUID = retUID.substring(strGogglemail.length());
		}

		return retUID;
	}

	/**
	 * 15 minutes becomes "-PT15M". getAlarmStart reverses this by dropping the first three
	 * characters and the last one, so input shorter than four characters throws there.
	 */
	private static String makeAlarmStart(String minutes) {
		return "-PT" + minutes + "M";
	}

	private static String getAlarmStart(String atext) {
		String returnValue = null;
		returnValue = atext.substring(3, atext.length() - 1);
		return returnValue;
	}

	/**
	 * Groups the lines between each exact "BEGIN:VALARM" and the next line containing
	 * "END:VALARM". It then stores each group's trigger by index, trying the RELATED="START" form
	 * before plain "TRIGGER:". A group with neither form leaves its slot unset. The loop is
	 * bounded by eventAlarmCounts, so it relies on SetEventsAlarmCount setting that field.
	 */
	private static void getAlarmByStr2Dot0(List<String> oneVcs, CalendarInterface calender) {

		boolean bConfig = false;

		List<LinkedList<String>> alarmList = new LinkedList<LinkedList<String>>();
		LinkedList<String> alarmItem = null;
		for (String atext : oneVcs) {
			if (atext.equals(VCalendarConst.EVENT_ALARM_HEAD)) {
				bConfig = true;
				alarmItem = new LinkedList<String>();
			} else if (atext.contains(VCalendarConst.EVENT_ALARM_END)) {
				bConfig = false;
				alarmList.add(alarmItem);
			} else {
				if (bConfig && (alarmItem != null)) {
					alarmItem.add(atext);
				}
			}
		}

		if (alarmList.size() >= 1) {
			calender.SetEventsAlarmCount(alarmList.size());
			for (int k = 0; k < calender.eventAlarmCounts; k++) {

				String dateStr = getItemDataByBeginStr(alarmList.get(k),
						VCalendarConst.EVENT_ALARM_TRIGGER + "");
				if (dateStr == null) {
					dateStr = getItemDataByBeginStr(alarmList.get(k), "TRIGGER:");
				}

				if (dateStr != null) {
					calender.SetEventsAlarmByIndex(k, getAlarmStart(dateStr));
				}
			}
		}

	}

	/**
	 * Writes one DISPLAY VALARM for each stored minute value, with a trigger relative to the start
	 * such as "-PT30M".
	 */
	private static void makeAlarms2Dot0(CalendarInterface calender, StringBuffer oneCalenderBuffer) {
		if (calender.eventAlarmCounts > 0) {
			for (String value : calender.eventAlarm) {
				oneCalenderBuffer.append(VCalendarConst.EVENT_ALARM_HEAD + "\r\n");
				oneCalenderBuffer.append(VCalendarConst.EVENT_ALARM_ACTION + "DISPLAY\r\n");
				oneCalenderBuffer.append(VCalendarConst.EVENT_ALARM_DESCRIPTION + "REMINDER\r\n");
				oneCalenderBuffer.append(VCalendarConst.EVENT_ALARM_TRIGGER + makeAlarmStart(value) + "\r\n");
				oneCalenderBuffer.append(VCalendarConst.EVENT_ALARM_END + "\r\n");
			}
		}

	}

	/**
	 * DTSTART;TZID= values are expected as zone, colon, time. A plain DTSTART gets "UTC:" in front
	 * so that both shapes go through the same split.
	 */
	private static void getEvent20(CalendarInterface calender, List<String> event) {
		calender.eventContent = getUtf8QPStr(event, VCalendarConst.EVENT_CONTENT);

		calender.eventLocation = getUtf8QPStr(event, VCalendarConst.EVENT_LOCATION);

		calender.eventDescription = getUtf8QPStr(event, VCalendarConst.EVENT_DESCRIPTION);

		getAllDay20(calender, event);

		calender.eventDuration = getItemDataByBeginStr(event, VCalendarConst.EVENT_DURATION);

		String start = getItemDataByBeginStr(event, VCalendarConst.EVENT_DTSTART_TZID);
		String[] ptime = null;
		if (start == null) {
			start = getItemDataByBeginStr(event, VCalendarConst.EVENT_DTSTART);
			if (start != null) {
				start = "UTC:" + start;
			}
		}
		if (start != null) {
			ptime = start.split(":");
			if (ptime.length > 0) {
				calender.eventTimeZone = "";
				// Every part except the last is joined, without colons, as the zone.
				// "Asia/Shanghai:20150830T075613Z" gives that zone and a "Z" time.
				for (int i = 0; i < ptime.length - 1; i++) {
					calender.eventTimeZone += ptime[i];
				}
				start = ptime[ptime.length - 1];
				calender.eventStart = getTimeISO8601(calender.eventTimeZone, start);
			}
		}

		String end = getItemDataByBeginStr(event, VCalendarConst.EVENT_DTEND_TZID);
		if (end == null) {
			end = getItemDataByBeginStr(event, VCalendarConst.EVENT_DTEND);
			if (end != null) {
				end = "UTC:" + end;
			}
		}
		if (end != null) {
			ptime = end.split(":");
			if (ptime.length > 0) {
				// This overwrites the zone taken from DTSTART, so when both lines are present
				// eventTimeZone ends up as DTEND's zone.
				calender.eventTimeZone = "";
				for (int i = 0; i < ptime.length - 1; i++) {
					calender.eventTimeZone += ptime[i];
				}
				end = ptime[ptime.length - 1];
				calender.eventEnd = getTimeISO8601(calender.eventTimeZone, end);
			}
		}

	}

	/**
	 * Looks for "X-ALLDAY:" at the start of a line, then for other spellings anywhere in a line,
	 * so a prefixed name ending in "ALL-DAY:" also matches. A missing flag reads as 0, and a
	 * non-numeric one is logged and read as 0.
	 */
	private static void getAllDay20(CalendarInterface calender, List<String> event) {
		// X-ALLDAY:
		String allDay = getItemDataByBeginStr(event, VCalendarConst.EVENT_ALLDAY_2_0);
		if (allDay == null) {
			allDay = getItemDataByContainsStr(event, "ALLYDAY:");
		}
		if (allDay == null) {
			allDay = getItemDataByContainsStr(event, "ALLDAYEVENT:");
		}
		if (allDay == null) {
			allDay = getItemDataByContainsStr(event, "ALL-DAY:");
		}
		if (allDay == null) {
			allDay = "0";
		}

		try {
			calender.eventIsAllDay = Integer.valueOf(allDay);
		} catch (Exception e) {
			e.printStackTrace();
			calender.eventIsAllDay = 0;
		}

	}

	/**
	 * Writes start and end as "DTSTART;TZID=Asia/Shanghai:20150830T075613Z", the shape that
	 * getEvent20 splits on import. They are written only when checkString accepts both the zone
	 * and the time. DTSTAMP also requires the zone, but it is written as default-zone local time.
	 */
	private static void makeEvent20(CalendarInterface calender, StringBuffer oneCalenderBuffer) {
		oneCalenderBuffer.append(VCalendarConst.VEVENT_HEAD + "\r\n");

		// EVENT_DTSTART_TZID
		if (checkString(calender.eventTimeZone) && checkString(calender.eventStart)) {
			String start = calender.eventTimeZone + ":";
			start += makeTimeISO8601(calender.eventStart, calender.eventTimeZone);
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTSTART_TZID, start);
		}
		// EVENT_DTEND_TZID
		if (checkString(calender.eventTimeZone) && checkString(calender.eventEnd)) {
			String end = calender.eventTimeZone + ":";
			end += makeTimeISO8601(calender.eventEnd, calender.eventTimeZone);
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTEND_TZID, end);
		}
		// EVENT_DTSTAMP
		if (checkString(calender.eventTimeZone) && checkString(calender.eventLastDate)) {
			String stamp = makeTimeStampISO8601(calender.eventLastDate);
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTSTAMP, stamp);
		}
		// EVENT_UID
		String uid = makeUID(calender);
		appendItem(oneCalenderBuffer, VCalendarConst.EVENT_UID, uid);

		// EVENT_LOCATION
		appendItemWithQP(oneCalenderBuffer, VCalendarConst.EVENT_LOCATION, calender.eventLocation);

		// EVENT_CONTENT
		appendItemWithQP(oneCalenderBuffer, VCalendarConst.EVENT_CONTENT, calender.eventContent);

		// EVENT_DESCRIPTION
		appendItemWithQP(oneCalenderBuffer, VCalendarConst.EVENT_DESCRIPTION, calender.eventDescription);

		// EVENT_RRULE
		appendItem(oneCalenderBuffer, VCalendarConst.EVENT_RRULE, calender.eventRepeat);

		// EVENT_ALLDAY_2_0
		if (calender.eventIsAllDay != 0) {
			oneCalenderBuffer.append(VCalendarConst.EVENT_ALLDAY_2_0 + "1" + "\r\n");
		}

		// EVENT_DURATION
		appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DURATION, calender.eventDuration);

		// EVENT_ALARM
		makeAlarms2Dot0(calender, oneCalenderBuffer);

		// END_VEVENT
		oneCalenderBuffer.append(VCalendarConst.VEVENT_END + "\r\n");
	}

	/**
	 * Each offset line uses the zone's raw offset, so from and to are equal, such as "+0800", in
	 * both STANDARD and DAYLIGHT.
	 */
	private static void makeTimeZone2Dot0(CalendarInterface calender, StringBuffer oneCalenderBuffer) {
		oneCalenderBuffer.append(VCalendarConst.TIMEZONE_HEAD + "\r\n");

		// EVENT_TIMEZONE_TZID
		oneCalenderBuffer.append(VCalendarConst.TIMEZONE_TZID + calender.eventTimeZone + "\r\n");

		oneCalenderBuffer.append(VCalendarConst.TIMEZONE_STANDARD_HEAD + "\r\n");
		// DTSTART
		if (checkString(calender.eventStart)) {
			appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTSTART,
					makeTimeISO8601(calender.eventStart, calender.eventTimeZone));
		}
		if (checkString(calender.eventTimeZone)) {
			appendItem(oneCalenderBuffer, "TZOFFSETFROM:", makeTimeOffset(calender.eventTimeZone));
			appendItem(oneCalenderBuffer, "TZOFFSETTO:", makeTimeOffset(calender.eventTimeZone));
		}
		oneCalenderBuffer.append(VCalendarConst.TIMEZONE_STANDARD_END + "\r\n");

		oneCalenderBuffer.append("BEGIN:DAYLIGHT" + "\r\n");
		// DTSTART
		appendItem(oneCalenderBuffer, VCalendarConst.EVENT_DTSTART,
				makeTimeISO8601(calender.eventStart, calender.eventTimeZone));
		if (checkString(calender.eventTimeZone)) {
			appendItem(oneCalenderBuffer, "TZOFFSETFROM:", makeTimeOffset(calender.eventTimeZone));
			appendItem(oneCalenderBuffer, "TZOFFSETTO:", makeTimeOffset(calender.eventTimeZone));
		}
		oneCalenderBuffer.append("END:DAYLIGHT" + "\r\n");

		// END TIMEZONE
		oneCalenderBuffer.append(VCalendarConst.TIMEZONE_END + "\r\n");
	}

	/**
	 * The text holds only the VTIMEZONE and VEVENT blocks, with no BEGIN:VCALENDAR or VERSION
	 * line. It is null when the event cannot be loaded.
	 */
	public static String export1VcsStr2Dot0(CalendarInterface calender, int curNum) {
		String oneCalender = null;

		int anEventID = Integer.valueOf(calender.GetEventsIDArrayByIndex(curNum));

		if (calender.getEventDataByID(anEventID)) {
			StringBuffer oneCalenderBuffer = new StringBuffer("");

			// TIMEZONE
			makeTimeZone2Dot0(calender, oneCalenderBuffer);

			// VEVENT
			makeEvent20(calender, oneCalenderBuffer);

			oneCalender = oneCalenderBuffer.toString();
		}
		return oneCalender;
	}

	/**
	 * getEvent20 runs first so that the start and zone exist. The RRULE is stored exactly as read,
	 * without the ParseRepeatRuleStr step that import1Calendar applies.
	 */
	public static int import1Calendar2Dot0(List<String> oneVcs) {

		CalendarInterface calender = new CalendarInterface();

		getEvent20(calender, oneVcs);
		getAlarmByStr2Dot0(oneVcs, calender);
		calender.eventRepeat = getItemDataByBeginStr(oneVcs, VCalendarConst.EVENT_RRULE);

		return calender.addNewEventItem();
	}

	private static void getAlarmByStr(List<String> oneVcs, CalendarInterface calender) {

		List<String> alarms = new ArrayList<String>();
		for (int k = 0; k < oneVcs.size(); ++k) {
			String atext = oneVcs.get(k);

			int index = atext.indexOf(VCalendarConst.EVENT_AALARM);
			if (-1 != index) {
				// AALARM:20150830T072613Z;
				String alarm = atext.substring(index + VCalendarConst.EVENT_AALARM.length());
				int i = alarm.indexOf(';');
				if (i > 0) {
					alarm = alarm.substring(0, i);
					alarm = getTimeISO8601(calender.eventTimeZone, alarm);
				}
				alarms.add(alarm);

				// Removing the line shifts later lines down, so k steps back to check the line
				// that moved into this slot.
				oneVcs.remove(k);
				-- k;
				continue;
			}

		}

		calender.eventAlarmCounts = alarms.size();
		if (calender.eventAlarmCounts >= 1) {

			calender.eventAlarm = new String[calender.eventAlarmCounts];
			for (int i = 0; i < calender.eventAlarmCounts; ++i) {
				// For example, start 1440921373000 minus alarm 1440919573000 is 1800000 ms.
				// Divided by 60000 this stores "30", and an alarm after the start gives a negative
				// value.
				long timeDiff = Long.parseLong(calender.eventStart) - Long.parseLong(alarms.get(i));
				timeDiff /= (60 * 1000);
				String minutes = String.valueOf(timeDiff);
				calender.eventAlarm[i] = minutes;
			}
		}

	}

}

package com.talletia.backup.format.vxx.vcs;

/**
 * A repeat rule of a calendar event, written out as the provider's RRULE text (RFC 5545), e.g.
 * "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE". freq takes 4 daily, 5 weekly, 6 monthly, 7 yearly; days are
 * the bit values SU (0x10000) .. SA (0x400000), wkst too.
 */
public class OkbEventRecurrence {
    public static final int SU = 0x10000;
    private static final String[] FREQ = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY",
            "YEARLY"};
    private static final String[] DAY = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public int freq;
    public int wkst;
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;

    /** Time.SUNDAY (0) .. Time.SATURDAY (6) to the day bit. */
    public static int timeDay2Day(int timeDay) {
        if (timeDay < 0 || timeDay > 6) {
            throw new IllegalArgumentException("bad week day " + timeDay);
        }
        return SU << timeDay;
    }

    private static String dayName(int day) {
        return DAY[Integer.numberOfTrailingZeros(day) - Integer.numberOfTrailingZeros(SU)];
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("FREQ=").append(FREQ[freq]);
        s.append(";WKST=").append(dayName(wkst));
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) s.append(',');
                if (bydayNum != null && bydayNum[i] != 0) s.append(bydayNum[i]);
                s.append(dayName(byday[i]));
            }
        }
        if (bymonthdayCount > 0) {
            s.append(";BYMONTHDAY=");
            for (int i = 0; i < bymonthdayCount; i++) {
                if (i > 0) s.append(',');
                s.append(bymonthday[i]);
            }
        }
        return s.toString();
    }
}

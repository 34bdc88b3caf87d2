/*
 * Keeps the auto backup choices in the "auto_backup" preference file through one PreferenceHelper,
 * reached through the INSTANCE created when the class loads. Each data type's switch is stored
 * under its DataType name, beside the fixed keys for on/off, app backup, date mode, day and keep
 * time. getNextBackupTime turns the stored mode and day into a schedule string.
 * computeNextTriggerTime passes that string and the fixed 09:01 time to the weekly, monthly,
 * month-start or specific-date helper. The helper returns epoch milliseconds, or 0 when it finds
 * no time.
 */
package com.talletia.backup.data;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The auto backup settings: when it runs, what it backs up, how long backups are kept.
 */
public class AutoBackupSettings {

    /*
     * INSTANCE
     */
    private static AutoBackupSettings INSTANCE = new AutoBackupSettings();

    /*
     * PreferenceHelper
     */
    private PreferenceHelper prefs;

    /**
     * The keys below share this file with the per-type switches, which use DataType.toString() as
     * their key.
     */
    private static final String PREF_FILE = "auto_backup";
    private static final String KEY_AUTO_BACKUP_OPEN = "auto_backup_open";
    private static final String KEY_AUTO_BACKUP_APP = "auto_backup_app";
    private static final String KEY_DATE_MODE = "date_mode";
    private static final String KEY_DAY = "day";
    private static final String KEY_CYCLE = "cycle";

    /*
     * 备份日期方式
     */
    public static final int MODE_MONTHLY = 1;
    public static final int MODE_WEEKLY = 2;
    /**
     * This is the one mode whose day text computeNextTriggerTime parses as a full yyyy-MM-dd date
     * rather than a number.
     */
    public static final int MODE_SPECIFIC_DATE = 3;
    public static final int MODE_BIWEEKLY = 4;
    public static final int MODE_MONTH_START = 5;
    /*
     * 备份保存时间
     */
    public static final int PRESERVE_UNLIMITED = 1;
    /**
     * These codes are stored under KEY_CYCLE, and getCycle returns PRESERVE_UNLIMITED while
     * nothing is stored.
     */
    public static final int PRESERVE_ONE_MONTH = 2;
    public static final int PRESERVE_THREE_MONTHS = 3;
    public static final int PRESERVE_SIX_MONTHS = 4;

    public static final int DEFAULT_RETENTION_DAYS = 30;

    /*
     * 默认备份时间
     */
    public static final String DEFAULT_BACKUP_TIME = "09:01";

    private static final String EMPTY_VALUE = "";

    /**
     * Any code outside 1 to 4 falls through to the unlimited text; for example, 3 gives the
     * three-months string and 9 gives the unlimited one.
     */
    public static int getPreserveTimeResId(int preserveTime) {
        int resId = R.string.autobakcup_Preservationtime_unlimited;
        switch (preserveTime) {
            case AutoBackupSettings.PRESERVE_UNLIMITED:
                resId = R.string.autobakcup_Preservationtime_unlimited;
                break;
            case AutoBackupSettings.PRESERVE_ONE_MONTH:
                resId = R.string.autobakcup_Preservationtime_onemonth;
                break;
            case AutoBackupSettings.PRESERVE_THREE_MONTHS:
                resId = R.string.autobakcup_Preservationtime_threemonths;
                break;
            case AutoBackupSettings.PRESERVE_SIX_MONTHS:
                resId = R.string.autobakcup_Preservationtime_sixmonths;
                break;
            default:
                break;
        }
        return resId;

    }

    /*
     * Constructor
     */
    public AutoBackupSettings() {
        // BackupApplication's context must already be available, because INSTANCE builds this
        // helper as soon as the class loads.
        prefs = new PreferenceHelper(BackupApplication.getContext(), PREF_FILE);
    }

    public static AutoBackupSettings getInstance() {
        return INSTANCE;
    }

    public void setDateMode(int mode) {
        prefs.set(KEY_DATE_MODE, mode);
    }

    /**
     * Writes one value for each currently available type, looked up by its name, so the map must
     * hold an entry for each of them: a missing entry unboxes null and throws. Types that are not
     * available keep their stored value, and a null map writes nothing.
     */
    public void setDataTypeSwitches(Map<String, Boolean> dataTypeSwitches) {
        if (dataTypeSwitches != null) {
            List<DataType> dataTypeList = DataTypeSelector.getAvailableTypes();
            for (int i = 0; i < dataTypeList.size(); i++) {
                DataType composer = dataTypeList.get(i);
                String composerName = composer.toString();
                prefs.set(composerName,
                        dataTypeSwitches.get(composerName).booleanValue());
            }

        }
    }

    public void setAutoBackupOpen(boolean b) {
        prefs.set(KEY_AUTO_BACKUP_OPEN, b);
        // Usage is reported only when the feature is turned on, not when it is switched off.
        if (b) {
            InfoMgr.reportUseFunction(UseFunction.SETTINGS_AUTOBACKUP);
        }
    }

    public void setDay(int day) {
        prefs.set(KEY_DAY, day);
    }

    public void setAutoBackupApp(boolean checked) {
        prefs.set(KEY_AUTO_BACKUP_APP, checked);

    }

    public boolean isAutoBackupOpen() {
        return prefs.get(KEY_AUTO_BACKUP_OPEN, false);
    }

    public void setCycle(int cycle) {
        prefs.set(KEY_CYCLE, cycle);
    }

    public boolean isAutoBackupApp() {
        return prefs.get(KEY_AUTO_BACKUP_APP, false);
    }

    public int getDateMode() {
        return prefs.get(KEY_DATE_MODE, MODE_MONTHLY);
    }

    public int getDay() {
        return prefs.get(KEY_DAY, 1);
    }

    public int getCycle() {
        return prefs.get(KEY_CYCLE, PRESERVE_UNLIMITED);
    }

    public Map<String, Boolean> getDataTypeSwitches() {
        Map<String, Boolean> switches = new HashMap<String, Boolean>();
        List<DataType> dataTypeList = DataTypeSelector.getAvailableTypes();
        for (int i = 0; i < dataTypeList.size(); i++) {
            DataType composer = dataTypeList.get(i);
            String composerName = composer.toString();
            // Types that were never written read as off.
            switches.put(composerName, prefs.get(composerName, false));

        }
        return switches;
    }

    public long getNextBackupTime() {
        int dateMode = getDateMode();
        int day = getDay();

        // Monthly mode lists all twelve months with the stored day; for example, day 15 gives
        // "1,2,3,4,5,6,7,8,9,10,11,12|15". Weekly, biweekly and month-start pass the bare day
        // number, and any other mode leaves date null.
        String date = null;
        switch (dateMode) {
            case MODE_MONTHLY:
                date = "1,2,3,4,5,6,7,8,9,10,11,12|" + day;
                /*
                 * 按月备份
                 */
                break;
            case MODE_WEEKLY:
                date = "" + day;
                /*
                 * 按周备份
                 */
                break;
            case MODE_BIWEEKLY:
                date = "" + day;
                /*
                 * 按两周备份
                 */
                break;
            case MODE_MONTH_START:
                date = "" + day;

                break;
        }
        // Every mode fires at the fixed DEFAULT_BACKUP_TIME.
        return computeNextTriggerTime(dateMode, date, DEFAULT_BACKUP_TIME);

    }

    /**
     * This stays true until setCycle has run once, for example through resetToDefaults, which is
     * why isFirstSetting relies on it.
     */
    public boolean isCycleUnset() {
        return !prefs.contains(KEY_CYCLE);
    }

    /* The same settings under the names the settings screens and the alarm use. */
    public static int getStringDelBackupFile(int preserveTime) {
        return getPreserveTimeResId(preserveTime);
    }

    public boolean isFirstSetting() {
        return isCycleUnset();
    }

    public void setDefaultBakcupData() {
        resetToDefaults();
    }

    public Map<String, Boolean> getItems() {
        return getDataTypeSwitches();
    }

    public void setItems(Map<String, Boolean> items) {
        setDataTypeSwitches(items);
    }

    public Map<String, Boolean> getDefaultAutoBakcupItems() {
        return getDefaultDataTypeSwitches();
    }

    public long getAutoBackupTime() {
        return getNextBackupTime();
    }

    public Map<String, Boolean> getDefaultDataTypeSwitches() {
        Map<String, Boolean> switches = new HashMap<String, Boolean>();
        List<DataType> dataTypeList = DataTypeSelector.getAvailableTypes();
        boolean dataTypeEnabled = false;
        for (int i = 0; i < dataTypeList.size(); i++) {
            DataType composer = dataTypeList.get(i);
            String composerName = composer.toString();
            dataTypeEnabled = false;
            // Only contacts, SMS and MMS start switched on; every other available type starts off.
            switch (dataTypeList.get(i)) {
                case PHONEBOOK:
                case SMS:
                case MMS:
                    dataTypeEnabled = true;
                    break;
                default:
                    break;
            }
            switches.put(composerName, dataTypeEnabled);
        }
        return switches;
    }

    /*
     * 恢复默认设置
     */
    public void resetToDefaults() {
        // Writing the cycle here also makes isCycleUnset false from now on.
        setDateMode(MODE_MONTHLY);
        setDay(1);
        setCycle(PRESERVE_UNLIMITED);
        setDataTypeSwitches(getDefaultDataTypeSwitches());
    }

    /**
     * 计算下一次指定的备份触发时间点 - day，备份日期 - time，备份的当天时间
     */
    private long computeNextTriggerTime(int dateMode, String day, String time) {

        Logger.debug("---" + dateMode);
        Logger.debug("---" + day);
        Logger.debug("---" + time);

        // The calendar starts at the current moment, so outside specific-date mode only the time
        // of day is replaced and the date stays today. If parsing throws, the exception is printed
        // and the calendar keeps whatever fields were set before the failure.
        final SimpleDateFormat dateFormat = new SimpleDateFormat();
        final Calendar calTriggerTime = Calendar.getInstance();
        long prevTriggerTime = 0;
        try {
            // 1.设置备份日期 - 如果是指定日期，则直接从触发器中取得
            if (MODE_SPECIFIC_DATE == dateMode) {
                dateFormat.applyPattern("yyyy-MM-dd");
                Date triggerTime = dateFormat.parse(day);
                calTriggerTime.setTimeInMillis(triggerTime.getTime());
            }
            // 2.设置触发时间
            dateFormat.applyPattern("HH:mm");
            Date triggerTime = dateFormat.parse(time);
            // The parsed "HH:mm" Date carries the hour and minute, so "09:01" gives 9 and 1.
            // Seconds and milliseconds are zeroed so the result lands on the whole minute.
            calTriggerTime.set(Calendar.HOUR_OF_DAY, triggerTime.getHours());
            calTriggerTime.set(Calendar.MINUTE, triggerTime.getMinutes());
            calTriggerTime.set(Calendar.SECOND, 0);
            calTriggerTime.set(Calendar.MILLISECOND, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A mode that matches none of these branches returns 0.
        if (MODE_SPECIFIC_DATE == dateMode) {
            prevTriggerTime = specificDateTrigger(calTriggerTime);

        } else if (MODE_WEEKLY == dateMode) {
            prevTriggerTime = nextWeeklyTrigger(day, calTriggerTime, 7);// 每7天一个周期

        } else if (MODE_MONTHLY == dateMode) {
            prevTriggerTime = nextMonthlyTrigger(day, calTriggerTime);

        } else if (MODE_BIWEEKLY == dateMode) {
            prevTriggerTime = nextWeeklyTrigger(day, calTriggerTime, 14);// 每14天一个周期

        } else if (MODE_MONTH_START == dateMode) {
            prevTriggerTime = nextMonthStart(calTriggerTime);
        }

        return prevTriggerTime;

    }

    /**
     * 月初触发
     * 
     * @param time
     */
    private long nextMonthStart(Calendar time) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so this step works in 1-based numbers and converts back. In
        // December, 11 becomes 12, then 13, wraps to 1 with one year added, and ends as 0, January
        // of next year.
        int month = cal.get(Calendar.MONTH) + 1;
        int monthAdd = 1;
        month += monthAdd;
        int year = 0;
        if (month > 12) {
            year = 1;
            month -= 12;
        }
        month -= 1;

        if (year > 0) {
            time.add(Calendar.YEAR, year);
        }

        time.set(Calendar.MONTH, month);
        // The result is always the 1st of the following month, even when today is the 1st and the
        // trigger time has not yet passed.
        time.set(Calendar.DAY_OF_MONTH, 1);

        return time.getTimeInMillis();
    }

    /**
     * 每月触发
     * 
     * @param time
     */
    private long nextMonthlyTrigger(String day, Calendar time) {
        long nextTriggerTime = 0;
        // 取得当前毫秒数
        long currentTriggerTime = System.currentTimeMillis();
        // 日期参数格式：1,3,4|1,2,3,4,5
        long[][] monthDays = parseMonthDayLists(day);
        long[] months = monthDays[0];
        long[] dates = monthDays[1];
        // Both arrays are null when the text could not be split into a month part and a day part.
        if (dates == null || months == null) {
            return 0;
        }
        // Each month and day pair is tried in turn. Calendar is lenient by default, so a day past
        // the month's end rolls into the next month.
        for (long month : months) {
            time.set(Calendar.MONTH, (int) (month - 1));
            for (long date : dates) {
                time.set(Calendar.DAY_OF_MONTH, (int) date);
                long timeInMillis = time.getTimeInMillis();
                /* 如果当前日期减已过去使用的日期，则下一个时间是在明年的 */
                boolean isNextYear = false;
                // A pair at or before now is measured one year later, then the year is put back so
                // the next pair starts from the original year. For example, on 20 March with day
                // 15, March 15 moves to next year and April 15 of this year wins as the minimum.
                if (timeInMillis <= currentTriggerTime) {
                    time.add(Calendar.YEAR, 1);
                    isNextYear = true;
                    timeInMillis = time.getTimeInMillis();
                }
                if (isNextYear) {
                    time.add(Calendar.YEAR, -1);
                }

                // 0 marks that no candidate has been seen yet.
                if (0 == nextTriggerTime) {
                    nextTriggerTime = timeInMillis;
                } else {
                    /* 取最小值：既最近一次的备份 */
                    nextTriggerTime = Math.min(timeInMillis, nextTriggerTime);
                }
            }
        }
        return nextTriggerTime;
    }

    /**
     * 每周触发（支持每周/每两周） 备份的方案是: 如果当前周几，已经过去，或者是今天，则取下个周期
     * 
     * @param time
     * @param day
     * @param cycleDays 周期 - 1周：7天，2周：14天
     */
    private long nextWeeklyTrigger(String day, Calendar time, int cycleDays) {
        long nextTriggerTime = 0;
        // 取得当前毫秒数
        long currentTriggerTime = System.currentTimeMillis();
        // 星期几的天数
        long[] days = parseDays(day);
        if (days == null) {
            return 0;
        }
        for (long d : days) {
            // Calendar.SUNDAY is 1, so day 0 means Sunday, 1 means Monday and so on, each set
            // within the calendar's current week.
            time.set(Calendar.DAY_OF_WEEK, (int) (d + 1));
            long timeInMillis = time.getTimeInMillis();
            // A weekday already passed, or today's slot at or before now, is pushed one whole
            // cycle ahead in milliseconds. With day 1 on a Wednesday, this week's Monday becomes
            // next Monday in weekly mode, or the Monday after that in biweekly mode.
            if (timeInMillis <= currentTriggerTime) {
                timeInMillis += 86400000L * cycleDays;
            }
            if (0 == nextTriggerTime) {
                nextTriggerTime = timeInMillis;
            } else {
                nextTriggerTime = Math.min(timeInMillis, nextTriggerTime);
            }
        }
        return nextTriggerTime;
    }

    /**
     * 指定日期触发
     * 
     * @param time
     */
    private long specificDateTrigger(Calendar time) {
        long currentTriggerTime = System.currentTimeMillis();
        long nextTriggerTime = time.getTimeInMillis();
        // A date at or before now yields 0 rather than a past time.
        return currentTriggerTime >= nextTriggerTime ? 0 : nextTriggerTime;
    }

    /**
     * 将逗号分隔的天数字符串转换成数值
     * 
     * @param dayText
     */
    private long[] parseDays(String dayText) {
        // For example, "1,3" gives {1, 3}. Null text leaves days null, and a bad entry stops
        // parsing with the remaining slots left at 0.
        long[] days = null;
        try {
            String[] dayList = dayText.split(",");
            days = new long[dayList.length];
            int index = 0;
            for (String day : dayList) {
                days[index++] = Long.valueOf(day);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * 将格式为1,3,4|1,2,3的月份日期字符串，转换成数值返回
     * 
     * @param monthDayText
     */
    private long[][] parseMonthDayLists(String monthDayText) {
        // For example, "1,3|5" gives {{1, 3}, {5}}. Text without a '|' fails before either row is
        // built, so both rows stay null. A bad number leaves the later slots of its row at 0, and
        // a bad month also leaves the day row all 0.
        long[][] days = new long[2][];
        try {
            String[] dayList = monthDayText.split("\\|");
            // 格式：1,3,4
            String[] months = dayList[0].split(",");
            // 格式：1,2,3
            String[] dayLists = dayList[1].split(",");
            days[0] = new long[months.length];
            days[1] = new long[dayLists.length];
            int index = 0;
            for (String month : months) {
                days[0][index++] = Long.valueOf(month);
            }
            index = 0;
            for (String tmpDay : dayLists) {
                days[1][index++] = Long.valueOf(tmpDay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

}

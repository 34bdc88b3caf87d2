/*
 * Supplies the alarm settings that BaseDbBackup works with: table and file names, row selection,
 * key and projected columns, a start id and a row converter. The constructor checks once whether
 * the desk clock data directory exists, and that choice fixes the database path, the provider URI,
 * the selection and the alarmtype handling in convertValues. convertValues reads the provider's
 * column names on its first successful call and keeps them for later rows. restore delegates to
 * the base class and then sends a broadcast with a fixed action.
 */
package com.talletia.backup.format.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.utils.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AlarmBackup - Backs up alarm clock alarm entries to/from a SQLite database.
 */
public class AlarmBackup extends BaseDbBackup {
    /**
     * Both isDeskClockPresent and getDbVersion test only whether this path exists; its contents
     * are never read.
     */
    private static final String deskClockDataDir = "/data/data/com.android.deskclock";
    private static final String zteAlarmDbPath = "/data/data/talletia.com.cn.alarmclock/databases/alarms.db";
    private static final String deskClockAlarmDbPath = "/data/data/com.android.deskclock/databases/alarms.db";

    private static final String zteAlarmUri = "content://talletia.com.cn.alarmclock/alarm";
    private static final String deskClockAlarmUri = "content://com.android.deskclock/alarm";

    /**
     * Set in the constructor and never changed afterwards; getDbVersion ignores it and probes the
     * directory again on each call.
     */
    private boolean useDeskClock = false;
    /**
     * Stays null until convertValues gets a cursor from the provider; once filled it is never
     * refreshed for the life of the instance.
     */
    private String[] columnNames = null;
    /**
     * Read only by getStartId, for the size of this file; the constructor always sets it to one of
     * two non-null paths.
     */
    private String dbPath;

    /**
     * Constructor - Detects whether to use ZTE alarm or DeskClock alarm.
     *
     * @param composer composer
     */
    public AlarmBackup(Composer composer) {
        super(composer);
        useDeskClock = isDeskClockPresent();
        if (useDeskClock) {
            dbPath = deskClockAlarmDbPath;
        } else {
            dbPath = zteAlarmDbPath;
        }
        TAG = "AlarmBackup";
    }

    /**
     * Checks whether the DeskClock data directory exists.
     *
     * @return true if the DeskClock data directory exists
     */
    private Boolean isDeskClockPresent() {
        // A plain file at this path also makes exists() return true, so this tests presence only.
        File f = new File(deskClockDataDir);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public int restore(boolean merge) {
        // The broadcast is sent whatever the base restore returned, and the base result is passed
        // back unchanged.
        int res = super.restore(merge);
        Intent i = new Intent("talletia.com.cn.alarmclock.BACKUP");
        BackupApplication app = BackupApplication.getInstance();
        app.sendBroadcast(i);
        return res;
    }

    @Override
    public String getTableName() {
        return "alarms";
    }

    @Override
    public String getDbFileName() {
        return "alarm.db";
    }

    @Override
    public String getSelection() {
        // Null selects every row; that happens for the other provider, or when isMTKPlatform or
        // isTabletP60 is true. Otherwise only rows with alarmtype '0' are read. convertValues
        // writes the same alarmtype, but it checks only isMTKPlatform.
        if (!useDeskClock || VersionInfo.getInstance().isMTKPlatform() || VersionInfo.getInstance().isTabletP60()) {
            return null;
        } else {
            return "alarmtype = '0'";
        }
    }

    @Override
    public List getKeyColumns() {
        // These five columns are a subset of the fifteen in getProjection; the other ten, such as
        // vibrate and message, are not in the key.
        List l = new ArrayList();
        l.add("hour");
        l.add("minutes");
        l.add("daysofweek");
        l.add("alarmtime");
        l.add("enabled");
        return l;
    }

    @Override
    public String[] getProjection() {
        return new String[]{"hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate", "message", "alert",
                "snooze", "duration", "crescendo", "name", "vibrate_only", "snooze_time", "volume"};
    }

    @Override
    public long getStartId() {
        // Example: 3 rows and a 20480-byte database file give a start id of 20480. No rows give 0
        // whatever the file size, and a missing file also gives 0 because File.length returns 0.
        long startID = 0;
        long dbSize = 0;

        int count = countRows();
        if (count > 0) {
            if (dbPath != null) {
                File f = new File(dbPath);
                dbSize = f.length();
            }
            startID = dbSize;
        }

        return startID;
    }

    @Override
    public String[] getBackupColumns() {
        return null;
    }

    @Override
    public ContentValues convertValues(ContentValues values) {
        // The query uses a null projection, so every provider column is cached. A null cursor
        // returns null without filling the cache, and the next call queries again.
        if (columnNames == null) {
            ContentResolver cr = BackupApplication.getInstance().getContentResolver();
            Cursor c = cr.query(getContentUri(), null, null, null, null);
            if (c == null) {
                return null;
            }
            columnNames = c.getColumnNames();
            c.close();
        }

        ContentValues ret = new ContentValues();
        // alarmtype is put into the incoming values object itself, and it reaches the result only
        // if the provider lists that column.
        if (useDeskClock && !VersionInfo.getInstance().isMTKPlatform()) {
            values.put("alarmtype", "0");
        }

        // Only provider columns are copied, so other keys in values are dropped. Each value found
        // must be a String or null, because the cast throws for any other type.
        for (int i = 0; i < columnNames.length; i++) {
            String val = (String) values.get(columnNames[i]);
            if (val != null) {
                ret.put(columnNames[i], val);
            }
        }
        return ret;
    }

    @Override
    public int getDbVersion() {
        // Returns 1 when the desk clock directory exists at the moment of the call, and 0
        // otherwise.
        File f = new File(deskClockDataDir);
        if (f.exists()) {
            return 1;
        }
        return 0;
    }

    @Override
    public Uri getContentUri() {
        if (useDeskClock) {
            return Uri.parse(deskClockAlarmUri);
        } else {
            return Uri.parse(zteAlarmUri);
        }
    }

    /**
     * Checks if the alarm content provider is accessible.
     *
     * @param c context
     * @return true if alarm provider is available
     */
    public boolean isAlarmProviderAvailable(Context c) {
        // Returns true only when the query gives a non-null cursor; any exception, including a
        // permission failure, leaves it false. Only the cursor's existence matters, so it is
        // closed at once.
        boolean abilityAlarm = false;
        try {
            Cursor cur = c.getContentResolver().query(getContentUri(), null, null, null, null);
            if (cur != null) {
                cur.close();
                abilityAlarm = true;
            }
        } catch (Exception e) {
            // ignore
        }
        return abilityAlarm;
    }

    /**
     * Left empty, so this hook creates no tables for alarms.
     */
    @Override
    public void createTables(SqliteHelper helper) {
    }
}

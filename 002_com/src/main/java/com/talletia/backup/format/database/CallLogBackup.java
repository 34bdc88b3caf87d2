/*
 * Supplies the call-log settings for BaseDbBackup. An optional list of phone numbers becomes an IN
 * clause in getSelection that limits which calls are read. convertValues queries the provider once
 * to cache its column names, and in the same step decides whether rows are filtered by call type;
 * a row that is filtered out comes back as null. The start id is estimated from the row count, not
 * from a file size.
 */
package com.talletia.backup.format.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.ArrayList;
import java.util.List;

/**
 * CallLogBackup - Backs up call log entries to/from a SQLite database.
 *
 * Features:
 * - Allow backup filter by phone numbers.
 * - Device type compatibility: when filtering by device, only call types
 *   1,2,3,5 (ZTE STAR/S2002) or 1,2,3,4 (other models) are kept.
 */
public class CallLogBackup extends BaseDbBackup {
    private static final String callLogUri = "content://call_log/calls";

    /**
     * Call types kept when filtering by device.
     */
    private static final String zteCallTypes = "1,2,3,5,";
    /**
     * The type is checked with a substring test against these lists. A type of 4 is kept under
     * this list but dropped under the special-model list.
     */
    private static final String normalCallTypes = "1,2,3,4,";
    private String[] cachedColumns = null;
    /**
     * Decided once, during the first convertValues call, and never reset afterwards.
     */
    private boolean filterByDevice = false;
    /**
     * Null means no number filter; an empty list selects only calls whose number is 0.
     */
    private List phoneNumbers = null;

    public static final int baseDataSize = 5 * 1024;

    /**
     * Constructor.
     *
     * @param composer composer
     * @param numbers target phone numbers
     */
    public CallLogBackup(Composer composer, List numbers) {
        super(composer);
        TAG = "CalllogDataDBBackup";
        phoneNumbers = numbers;
    }

    @Override
    public ContentValues convertValues(ContentValues values) {
        ContentValues contentValue = new ContentValues();

        if (cachedColumns == null) {
            ContentResolver cr = BackupApplication.getInstance().getContentResolver();
            // This converter does not check for a null cursor, so the provider must answer this
            // query.
            Cursor c = cr.query(getContentUri(), null, null, null, null);
            cachedColumns = c.getColumnNames();
            c.close();

            // If the device type equals the model, rows are not filtered. If it does not contain
            // the marker, rows are filtered. If it contains the marker but differs from the model,
            // the flag keeps its earlier value.
            if (Build.MANUFACTURER.contains("ZTE") || Build.MODEL.contains("ZTE")) {
                String devicetype = VersionInfo3G.getInstance().getDeviceType();
                if (devicetype != null && devicetype.length() > 0) {
                    if (Build.MODEL != null && devicetype.equals(Build.MODEL)) {
                        filterByDevice = false;
                    } else if (!devicetype.contains("ZTE")) {
                        filterByDevice = true;
                    }
                }
            }
        }

        for (int i = 0; i < cachedColumns.length; i++) {
            String val = (String) values.get(cachedColumns[i]);
            if (val != null) {
                contentValue.put(cachedColumns[i], val);
            }
        }
        // A row without a type passes; a row whose type is not in the chosen list becomes null.
        if (filterByDevice) {
            String type = contentValue.getAsString("type");
            if (Build.MODEL != null && (Build.MODEL.equals("ZTE STAR") || Build.MODEL.equals("ZTE S2002"))) {
                if (type != null && !zteCallTypes.contains(type)) {
                    contentValue = null;
                }
            } else {
                if (type != null && !normalCallTypes.contains(type)) {
                    contentValue = null;
                }
            }

        }
        return contentValue;
    }

    @Override
    public long getStartId() {
        long startID = 0;
        long count = countRows();
        if (count > 0) {
            // Example: 10 rows give 5120 + 10 * 2048 = 25600; no rows give 0.
            startID += baseDataSize + count * 1024 * 2;
        }
        return startID;
    }

    @Override
    public String[] getBackupColumns() {
        return null;
    }

    @Override
    public int getDbVersion() {
        if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14")) {
            return 1;
        }
        return 0;
    }

    @Override
    public Uri getContentUri() {
        return Uri.parse(callLogUri);
    }

    /**
     * Left empty, so this hook creates no tables for call logs.
     */
    @Override
    public void createTables(SqliteHelper helper) {
    }

    @Override
    public String getTableName() {
        return "calls";
    }

    @Override
    public String getDbFileName() {
        return "CallHistory.db";
    }

    @Override
    public String getSelection() {
        String where = null;
        // Each number is escaped, expanded by the helper and appended. Before the next number,
        // every ')' in the clause so far is replaced by ",'" so the list continues instead of
        // closing. An empty list skips the loop and leaves "number IN ( 0 )".
        if (phoneNumbers != null) {
            where = "number IN ( 0 ,'";
            if (phoneNumbers.isEmpty()) {
                where = "number IN ( 0 )";
            }
            for (int i = 0; i < phoneNumbers.size(); i++) {
                where += BackupCommonUtils.formatPhoneNumberVariants(quoteLiteral((String) phoneNumbers.get(i)));
                if (phoneNumbers.size() > 1 && i != phoneNumbers.size() - 1) {
                    where = where.replace(")", ",'");
                }
            }
        }
        return where;
    }

    /**
     * Doubles each single quote, so O'Neil becomes O''Neil; null is passed through as null.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    @Override
    public List getKeyColumns() {
        // Four of the five projected columns; numbertype is left out of the key.
        List l = new ArrayList();
        l.add("number");
        l.add("date");
        l.add("duration");
        l.add("type");
        return l;
    }

    @Override
    public String[] getProjection() {
        return new String[]{"number", "date", "duration", "type", "numbertype"};
    }


}

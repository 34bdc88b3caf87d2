/*
 * Supplies the bookmark settings for BaseDbBackup and chooses at run time which bookmark provider
 * to use. getContentUri stores its result in a static field, and getSelection and getBackupColumns
 * read that field. They therefore reflect the latest getContentUri call, and until one has run
 * they behave as for the default browser. createTables checks the local table and the provider for
 * an account_name column, and getKeyColumns adds that column only if both have it. convertValues
 * caches the provider's column names once, then copies image columns as byte arrays and all other
 * columns as strings.
 */
package com.talletia.backup.format.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * BrowserBookmarkBackup - Backs up bookmark data to/from a SQLite database.
 *
 * Handles ZTE bookmark specifics:
 * <ul>
 *   <li><b>Path detection:</b>
 *       <ul>
 *         <li>Default: {@code com.android.browser} → {@code content://browser/bookmarks}</li>
 *         <li>UME: {@code com.ume.browser} → {@code content://com.ume.browser.bookmark/bookmarks}</li>
 *       </ul>
 *       Detection runs on every {@link #getContentUri()} call.</li>
 *
 *   <li><b>Default bookmark guard:</b> {@link #useDefaultBookmark} (from
 *       {@code BackupCommonUtils.canQueryColumn} for "defaultbookmark")
 *       controls restore.</li>
 *
 *   <li><b>Restore:</b> {@link #acceptCursor} — if default bookmark,
 *       accepts the cursor; otherwise deletes the cursor's bookmark entries
 *       one by one and returns false.</li>
 * </ul>
 *
 * Overrides {@link #shouldInsert(ContentValues)} — empty URLs are rejected.
 */
public class BrowserBookmarkBackup extends BaseDbBackup {
    /**
     * getStartId uses this file's size, and falls back to browser2.db only when this one is empty
     * or missing.
     */
    public static final String defaultBrowserDbPath = "/data/data/com.android.browser/databases/browser.db";
    public static final String browser2DbPath = "/data/data/com.android.browser/databases/browser2.db";

    private static final String browserContentUri = "content://browser/bookmarks";
    /**
     * Used only in the constructor, to probe for the defaultbookmark column; getContentUri never
     * returns this URI.
     */
    private static final String comContentUri = "content://com.android.browser/bookmarks";
    private static final String umeContentUri = "content://com.ume.browser.bookmark/bookmarks";
    private static final String browserPackage = "com.android.browser";
    private static final String umePackage = "com.ume.browser";
    /**
     * Filled on the first convertValues call that gets a cursor and never refreshed, even if a
     * later resolution switches provider.
     */
    private String[] cachedColumns = null;
    /**
     * Both flags start false, only createTables sets them, and nothing clears them; getKeyColumns
     * needs both to be true.
     */
    private boolean hasAccountName = false;
    private boolean hasAccountInfo = false;
    private boolean useDefaultBookmark = false;
    /**
     * Static, so all instances share the latest result. Each resolution first resets it to null,
     * and it stays null when neither provider answers.
     */
    private static String resolvedBookmarkUri = null;

    private Context context2;
    /**
     * Constructor.
     *
     * @param component composer
     */
    public BrowserBookmarkBackup(Composer component) {
        super(component);
        context2 = component.getContext();
        // Probed once, against comContentUri; this instance does not see later changes to that
        // provider.
        useDefaultBookmark = BackupCommonUtils.canQueryColumn(context2, "defaultbookmark", comContentUri);
        TAG = "BrowserBookmarkDBBackup";
    }

    /**
     * Returns the length of the first file, or of the second when the first has length 0.
     * File.length reports 0 for a missing file, and a null name returns 0 at once.
     */
    private long getBrowserDbSize(String prior_name, String bakup_name) {
        long dbSize = 0;
        try {
            if (prior_name == null || bakup_name == null) {
                return dbSize;
            }
            File f = new File(prior_name);
            dbSize = f.length();
            if (dbSize == 0) {
                f = new File(bakup_name);
                dbSize = f.length();
            }

        } catch (Exception e1) {
            // ignore
        }
        return dbSize;

    }

    @Override
    public String getTableName() {
        return "bookmarks";
    }

    @Override
    public String getDbFileName() {
        return "bookmark.db";
    }

    @Override
    public String getSelection() {
        // A null field, meaning nothing resolved yet or nothing answered, is treated like the
        // default browser. For umeContentUri an empty string is returned rather than null.
        if (resolvedBookmarkUri == null || resolvedBookmarkUri.equals(browserContentUri)) {
            return "bookmark = 1 AND url is NOT null";
        }
        return "";
    }

    @Override
    public List getKeyColumns() {
        List l = new ArrayList();
        l.add("title");
        l.add("url");
        // Before createTables has run, both flags are false, so account_name cannot be part of the
        // key yet.
        if (hasAccountName && hasAccountInfo) {
            l.add("account_name");
        }
        if (!CommDefine.T40 && !CommDefine.T41) {
            l.add("bookmark");
        }
        return l;
    }

    @Override
    public String[] getProjection() {
        return new String[]{"url", "visits", "date", "bookmark", "title", "favicon", "thumbnail", "touch_icon",
                "user_entered"};
    }

    @Override
    public long getStartId() {
        long startID = 0;
        long dbSize = 0;

        int count = countRows();
        // Example: 10 rows with both database files missing give 128 * 10 = 1280. If browser.db is
        // 65536 bytes, the start id is 65536. No rows give 0, and neither file is read.
        if (count <= 0) {
            return startID;
        } else {
            dbSize = getBrowserDbSize(defaultBrowserDbPath, browser2DbPath);
            if (dbSize < 1) {
                startID = 128 * count;
            } else {
                startID = dbSize;
            }
        }
        return startID;
    }

    @Override
    public String[] getBackupColumns() {
        // Only umeContentUri gets an explicit list of 15 columns; any other URI gets null, which
        // asks the provider for all columns.
        if (umeContentUri.equals(resolvedBookmarkUri)) {
            return new String[]{"_id", "title", "url", "url_hostname", "folder", "parent", "position", "deleted",
                    "version", "created", "modified", "dirty", "sort", "favicon", "depth"};
        }
        return null;
    }

    @Override
    public ContentValues convertValues(ContentValues values) {
        ContentValues contentValue = new ContentValues();

        // The query calls getContentUri and getBackupColumns, so the cached names come from the
        // provider resolved at that moment. A null cursor returns empty values and leaves the
        // cache null, and the next call tries again.
        if (cachedColumns == null) {
            ContentResolver cr = BackupApplication.getInstance().getContentResolver();
            Cursor c = cr.query(getContentUri(), getBackupColumns(), null, null, null);
            if (c == null) {
                return contentValue;
            }
            cachedColumns = c.getColumnNames();
            c.close();
        }
        for (int i = 0; i < cachedColumns.length; i++) {
            String name = cachedColumns[i];
            // getAsByteArray yields null when the stored value is not a byte array, so such a
            // value is dropped and nothing fails.
            if (name.equals("icon") || name.equals("favicon") || name.equals("thumbnail") || name.equals("touch_icon")) {
                byte[] array = values.getAsByteArray(name);
                if (array != null) {
                    contentValue.put(name, array);
                }
            } else {
                // Every other provider column must hold a String or null in values; the cast
                // throws for other types.
                String val = (String) values.get(name);
                if (val != null) {
                    contentValue.put(name, val);
                }
            }
        }
        return contentValue;
    }

    @Override
    public boolean shouldInsert(ContentValues values) {
        // A row is rejected when url is absent or equals the empty string; any other url value is
        // accepted.
        return values.get("url") != null && !values.get("url").equals("");
    }

    @Override
    public int getDbVersion() {
        // SDK is compared as a string, so only API levels 14 and 15 give version 1.
        if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14")) {
            return 1;
        }
        return 0;
    }

    /**
     * A missing package prints its stack trace and gives false; no other exception is caught here.
     */
    private static  boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        try {
            BackupApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * The field is set only when the query returns a cursor. A null cursor or an exception leaves
     * the field as it was, which after resolveBookmarkUri's reset is null.
     */
    private static void tryResolveBookmarkUri(String uriString) {
        try {
            Cursor c = BackupApplication.getInstance().getContentResolver().query(Uri.parse(uriString), null, null, null, null);
            if (c != null) {
                resolvedBookmarkUri = uriString;
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default browser is tried first, and umeContentUri only when that did not resolve. With
     * both installed and answering, the default URI wins.
     */
    private static void resolveBookmarkUri() {
        resolvedBookmarkUri = null;
        if (isPackageInstalled(browserPackage)) {
            tryResolveBookmarkUri(browserContentUri);
        }
        if (resolvedBookmarkUri != null) {
            return;
        }
        if (isPackageInstalled(umePackage)) {
            tryResolveBookmarkUri(umeContentUri);
        }
    }

    @Override
    public Uri getContentUri() {
        // get UME bookmark uri
        resolveBookmarkUri();
        // When nothing resolved, the default URI is still returned, but the static field stays
        // null.
        if (resolvedBookmarkUri != null) {
            return Uri.parse(resolvedBookmarkUri);
        }
        return Uri.parse(browserContentUri);
    }

    /**
     * The cursor it is given is closed in every case, so callers must not read from it afterwards.
     * A null cursor makes the loop throw; the exception is swallowed and the result is false.
     */
    private boolean hasAccountNameColumn(Cursor cursor) {
        boolean flag = false;
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (cursor.getColumnName(i).equals("account_name")) {
                    flag = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    @Override
    public void createTables(SqliteHelper helper) {
        Cursor cur = null;
        Cursor cur_exchanged = null;
        try {
            // The whole local table is queried only to look at its column names.
            cur = helper.getDatabase().query(getTableName(), null, null, null, null, null, null);
            if (cur == null) {
                return;
            }
            if (hasAccountNameColumn(cur)) {
                hasAccountName = true;
            }
            // getContentUri runs before queryCursor's arguments are evaluated, so getSelection and
            // getBackupColumns see the provider that was just resolved.
            ContentQuery cq = new ContentQuery(context2, getContentUri());
            cur_exchanged = cq.queryCursor(getSelection(), getBackupColumns());
            if (hasAccountNameColumn(cur_exchanged)) {
                hasAccountInfo = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (cur_exchanged != null) {
                cur_exchanged.close();
            }
        }
    }

    @Override
    public boolean acceptCursor(Cursor cursor) {
        // Without default-bookmark support, each row in the cursor is deleted from the provider by
        // _id and the cursor is refused. An empty cursor deletes nothing.
        if (!useDefaultBookmark) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row is deleted by its _id value, so the cursor has to include that
                    // column.
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    // getContentUri is called for each row, so the provider is resolved again for
                    // every deletion.
                    context2.getContentResolver().delete(getContentUri(), "_id = ?", new String[]{id});
                } while (cursor.moveToNext());
            }
            return false;
        } else
            return true;
    }
}

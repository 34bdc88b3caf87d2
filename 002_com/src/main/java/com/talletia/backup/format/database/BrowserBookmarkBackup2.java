/*
 * Backs up and restores browser bookmarks through the bookmark content provider, on top of
 * BaseDbBackup, which calls the overridden hooks for table name, columns, selection, key columns
 * and value conversion. createTables checks the backup table and the provider cursor for an
 * account_name column and records the result for each side in a flag. getKeyColumns reads those
 * flags, so createTables must run before the key columns are asked for, or account_name is left
 * out. acceptCursor deletes from the provider every row of the cursor it gets, by _id. getStartId
 * reports the size of the browser database file, falling back to a second file when the first has
 * length zero.
 */
package com.talletia.backup.format.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器书签数据库备份
 */
public class BrowserBookmarkBackup2 extends BaseDbBackup {

    /**
     * The two files getStartId measures; browser2DbPath is read only when browserDbPath has length
     * zero.
     */
    public static final String browserDbPath = "/data/data/com.ume.browser/databases/browser.db";
    public static final String browser2DbPath = "/data/data/com.ume.browser/databases/browser2.db";

    /**
     * Set only by createTables: accountNameInOld when the backup table has an account_name column,
     * accountNameInNew when the provider cursor has one; both start false and nothing resets them.
     */
    private boolean accountNameInNew;
    private boolean accountNameInOld;

    private Context context3;

    /**
     * 构造方法
     * 
     * @param composer
     */
    public BrowserBookmarkBackup2(Composer composer) {
        super(composer);
        context3 = composer.getContext();
        TAG = "BrowserBookmarkDBBackup";
    }

    /***
     * 需要备份的字段
     * 
     * @return
     */
    public String[] getBackupColumns() {
        return new String[] {
                "_id", "title", "url",
                "url_hostname", "folder", "parent",
                "position", "deleted", "version",
                "created", "modified", "dirty",
                "sort", "favicon", "depth"
        };
    }

    /***
     * 数据库文件名
     * 
     * @return
     */
    public String getDbFileName() {
        return "bookmark.db";
    }

    /**
     * 备份的表名
     * 
     * @return
     */
    @Override
    public String getTableName() {
        return "bookmarks";
    }

    /***
     * 复制字段信息
     * 
     * @param srcValues
     * @return
     */
    @Override
    public ContentValues convertValues(ContentValues srcValues) {
        // putAll copies every key, so each row passes through with no change.
        ContentValues destValues = new ContentValues();
        destValues.putAll(srcValues);
        return destValues;
    }

    // 第一个文件为空时取第二个文件的大小
    private long getBookmarkFileSize(String path1, String path2) {
        long size = 0;
        // Either path being null gives 0 without touching the disk. File.length() returns 0 for a
        // missing file, so a missing or empty first file both fall through to the second; example:
        // browser.db absent and browser2.db of 40960 bytes gives 40960.
        if ((path1 != null) && (path2 != null)) {
            try {
                File file = null;
                file = new File(path1);
                size = file.length();
                if (size == 0) {
                    File file2 = new File(path2);
                    size = file2.length();
                }
            } catch (Exception e) {
                size = 0;
            }
        }
        return size;
    }

    // 检查是否有account_name列，并关闭cursor
    private boolean hasAccountNameColumn(Cursor cursor) {
        boolean found = false;

        try {
            int count = cursor.getColumnCount();
            for (int j = 0; j < count; j++) {
                // Names are compared exactly. The finally block closes the cursor on every path,
                // so a caller must not read the cursor after this check.
                if (cursor.getColumnName(j).equals("account_name"))
                    found = true;
            }
        } catch (Exception e) {
            return found;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * 唯一性校验字段
     * 
     * @return
     */
    public List getKeyColumns() {
        List list = new ArrayList();
        list.add("title");
        list.add("url");
        // account_name joins the uniqueness key only when both sides have it.
        if (accountNameInNew && accountNameInOld) {
            list.add("account_name");
        }
        // "bookmark" is added unless CommDefine.T40 or CommDefine.T41 is set, so the list holds
        // two to four columns.
        if (!CommDefine.T40 && !CommDefine.T41) {
            list.add("bookmark");
        }
        return list;
    }

    /***
     * 查询条件
     * 
     * @return
     */
    public String getSelection() {
        // Rows whose url is null are left out of the provider query.
        return " url is NOT null ";
    }

    /**
     * 需要过滤数据库字段
     * 
     * @return
     */
    public String[] getProjection() {
        return new String[] {
                "url", "visits", "date", "bookmark", "title", "favicon", "thumbnail", "touch_icon",
                "user_entered"
        };
    }

    public void createTables(SqliteHelper helper) {
        // 检查备份库和系统库中是否都有account_name列
        Cursor cursor = null;
        try {
            // All columns of the backup table are queried only to inspect their names;
            // hasAccountNameColumn closes this cursor before the variable is reused.
            cursor = helper.getDatabase().query(getTableName(), null, null,
                    null, null, null, null);
            if (cursor != null) {
                if (hasAccountNameColumn(cursor)) {
                    accountNameInOld = true;
                }

                // The provider cursor uses getSelection() and getBackupColumns() through
                // ContentQuery; any exception is logged and leaves the flags as they were.
                cursor = new ContentQuery(context3, getContentUri()).queryCursor(
                        getSelection(), getBackupColumns());
                if (hasAccountNameColumn(cursor)) {
                    accountNameInNew = true;
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public Uri getContentUri() {
        return Uri.parse("content://com.ume.browser.bookmark/bookmarks");

    }

    @Override
    public boolean acceptCursor(Cursor c) {
        String id;
        // Starts at the first row and issues one provider delete per row, matching on its _id,
        // then returns false.
        c.moveToFirst();
        do {
            id = c.getString(c.getColumnIndex("_id"));

            context3.getContentResolver().delete(getContentUri(),
                    "_id = " + id, null);
        } while (c.moveToNext());
        return false;
    }

    @Override
    public boolean shouldInsert(ContentValues srcValues) {
        // Example: a url of null or "" gives false, so the row is not inserted; any other
        // non-empty value gives true.
        return srcValues.get("url") != null && !srcValues.get("url").equals("");
    }

    @Override
    public long getStartId() {
        long size = 0;
        // A size is reported only when countRows() is above zero; otherwise the result is 0.
        if (countRows() > 0) {
            size = getBookmarkFileSize(browserDbPath, browser2DbPath);
        }
        return size;
    }

    @Override
    public int getDbVersion() {
        // Build.VERSION.SDK holds the API level as a string; levels "14" and "15" give version 1,
        // all others 0.
        if ("15".equals(Build.VERSION.SDK) || "14".equals(Build.VERSION.SDK)) {
            return 1;
        }
        return 0;
    }

}

/*
 * Backs up notes from one of two providers, the local notepad provider or the cloud notepad
 * provider, through BaseDbBackup. openQuery picks one: the local URI if a query on it returns a
 * cursor, otherwise the cloud URI if the cloud notepad versionCode is above 1 and its query
 * returns a cursor, otherwise null. getContentUri caches that choice in cachedUri, and
 * closeCursors reports whether the cached URI is the cloud one. When it is, rows get a "notepad"
 * type tag, the size estimate includes the .ZteNote directory, and incremental mode and batch
 * insert are turned off. isCancelled and flushPending rerun the provider probe on each call.
 */
package com.talletia.backup.format.database;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.StorageManager2;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 便签数据库备份
 */
public class NotepadDbBackup extends BaseDbBackup {

    // 便签数据库文件路径
    public static final String notepadDbPath = "/data/data/talletia.com.cn.notepad/databases/note_pad.db";

    // 便签的URI
    private static final String notesUri = "content://talletia.com.cn.provider.NotePad/notes";

    /**
     * Name of the notes database file kept in the backup.
     */
    private static final String dbFileName = "note.db";

    // 便签表名
    private static final String notesTable = "notes";

    /**
     * 构造方法
     * 
     * @param composer
     */
    public NotepadDbBackup(Composer composer) {
        super(composer);
        TAG = "NotepadDBBackup";
    }

    /**
     * 备份的数据库字段
     * 
     * @return
     */
    public String[] getBackupColumns() {
        return null;
    }

    /***
     * 数据库文件名
     * 
     * @return
     */
    public String getDbFileName() {
        return dbFileName;
    }

    /**
     * 备份的表名
     * 
     * @return
     */
    @Override
    public String getTableName() {
        return notesTable;
    }

    /**
     * 需要过滤数据库字段
     * 
     * @return
     */
    public String[] getProjection() {
        return null;
    }

    // URI可查询时返回该URI，否则返回null
    private static String processRestore(String contentUri) {
        // The cursor is opened only to test the URI and is closed at once; a null cursor or any
        // exception turns the result into null.
        String uri = contentUri;
        Cursor cursor = null;

        try {
            cursor = BackupApplication.getContext().getContentResolver()
                    .query(Uri.parse(uri), null, null, null, null);
            if (cursor == null) {
                uri = null;
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }

        return uri;
    }

    /**
     * True only when the local notepad provider answers; each call runs the provider probe again.
     */
    public static boolean isCancelled() {
        String uri = openQuery();
        if (uri == null) {
            return false;
        }
        if (uri.equals("content://talletia.com.cn.provider.NotePad/notes")) {
            return true;
        }
        return false;
    }

    /**
     * True only when the local provider does not answer and the cloud provider does, so
     * isCancelled and flushPending are never both true from the same probe.
     */
    public static boolean flushPending() {
        String uri = openQuery();
        if (uri == null) {
            return false;
        }
        if (uri.equals("content://talletia.com.cn.cloudnotepad.data/notes")) {
            return true;
        }
        return false;
    }

    private static String openQuery() {
        // The local URI is tried first, so the cloud URI is only a fallback; example: the local
        // query returns null, the cloud versionCode is 2 and the cloud query returns a cursor,
        // which gives the cloud URI.
        String uri = processRestore("content://talletia.com.cn.provider.NotePad/notes");
        if (uri == null) {
            if (cacheCursorRows()) {
                uri = processRestore("content://talletia.com.cn.cloudnotepad.data/notes");
            }
        }
        return uri;
    }

    private static boolean cacheCursorRows() {
        int versionCode = 0;
        try {
            versionCode = BackupApplication.getContext().getPackageManager()
                    .getPackageInfo("talletia.com.cn.cloudnotepad", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Only a versionCode above 1 allows the cloud fallback; a missing package gives false.
        if (versionCode > 1) {
            return true;
        }
        return false;
    }

    private boolean closeCursors() {
        // Reads cachedUri without filling it, so this gives false until getContentUri has run
        // once.
        if (cachedUri == null) {
            return false;
        }
        if (cachedUri.equals("content://talletia.com.cn.cloudnotepad.data/notes")) {
            return true;
        }
        return false;
    }

    // 当前使用的便签URI
    private String cachedUri = null;

    /***
     * 备份到文件的URI
     *@return Uri
     */
    public Uri getContentUri() {
        // The probe runs only on the first call; if neither provider answers, the local URI is
        // cached, so later calls never probe again.
        if (cachedUri == null) {
            cachedUri = openQuery();
            if (cachedUri == null) {
                cachedUri = notesUri;
            }
        }

        if (cachedUri != null) {
            return Uri.parse(cachedUri);
        }
        return Uri.parse(notesUri);
    }

    /***
     * 过滤条件
     * 
     * @return
     */
    public String getSelection() {
        return null;
    }

    /**
     * 唯一性校验字段
     * 
     * @return
     */
    public List getKeyColumns() {
        List list = new ArrayList();
        list.add("title");
        list.add("note");
        return list;
    }

    /**
     * 创建数据库的表
     * 
     * @param helper
     */
    public void createTables(SqliteHelper helper) {
        // 不需要建表
    }

    @Override
    public ContentValues convertValues(ContentValues srcValues) {
        ContentValues destValues = new ContentValues();
        if (srcValues != null) {
            destValues.putAll(srcValues);
        }
        // Both checks query the providers again for each row; taken together they add the tag only
        // when the probe falls back to the cloud URI.
        if (srcValues != null && !isCancelled() && flushPending()) {
            destValues.put("type", "notepad");
        }
        return destValues;
    }

    @Override
    public long getStartId() {
        File file = null;
        long size = 0;
        if (countRows() > 0) {
            if (notepadDbPath != null) {
                file = new File(notepadDbPath);
                size = file.length();
                // With rows present, the local database file length is used, plus the size of the
                // .ZteNote directory under the storage path when the cached URI is the cloud one.
                if (closeCursors()) {
                    String richNotePath = StorageManager2.getInstance().getStoragePath() + File.separator + ".ZteNote";

                    size += FileUtils.getDirSize(new File(richNotePath));
                }
            }

        }
        return size;
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    protected boolean isIncremental2() {
        // A cached cloud URI forces false for both this and useBatchInsert; otherwise the base
        // class decides.
        return closeCursors() ? false : super.isIncremental2();
    }

    @Override
    protected boolean useBatchInsert() {
        return closeCursors() ? false : super.useBatchInsert();
    }

}

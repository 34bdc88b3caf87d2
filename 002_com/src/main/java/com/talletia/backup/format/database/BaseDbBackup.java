/*
 * Copies rows between an Android content provider and a standalone SQLite file, with subclasses
 * supplying the URI, table, file name, key columns and value conversion. Backup counts the
 * provider rows, creates a table of TEXT and BLOB columns in the file, stamps the file with
 * getDbVersion and copies each row inside one transaction. Restore counts the file's rows and may
 * delete the provider rows under getSelection. It then walks the file's table and passes each row
 * through convertValues into the provider, buffered in batches of 50 for bulkInsert. In
 * incremental mode the provider's key-column values are read once before restore, so rows already
 * present are skipped. The Composer passed to the constructor supplies the context, target
 * directory, progress counting and cancellation, while batch and lookup state lives in instance
 * fields shared by insertRow, flushPending and finishInsert.
 */
package com.talletia.backup.format.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseDbBackup {
    private static final boolean DEBUG = true;

    public static final int BUFFER_SIZE = 2048;

    public String TAG = "DBBackup";

    /**
     * Number of converted rows held in pendingValues before insertRow sends them in one
     * bulkInsert; any remainder is sent by finishInsert.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * Fixed to the list mode, so existsInProvider checks cachedRows when openQuery has filled it
     * and otherwise falls back to one provider query per row.
     */
    private static final QueryMode queryMode = QueryMode.QUERY_DB_ONCE_READ_2_LIST;

    /**
     * Row count for the current job: the provider's count on backup, the file's count on restore.
     */
    int totalCount = 0;

    protected Composer composer = null;

    private Context context;

    /**
     * Batch buffer filled by insertRow; only the first pendingCount slots hold live rows.
     */
    private ContentValues[] pendingValues = new ContentValues[BATCH_SIZE];

    private int pendingCount = 0;

    /**
     * Provider cursor opened by openQuery; in list mode cacheCursorRows reads it into cachedRows
     * and then closes it and sets it to null.
     */
    private Cursor cursor = null;

    /**
     * Key-column values of the provider rows present at the start of an incremental restore, one
     * ContentValues per row; null when no snapshot was taken.
     */
    private List cachedRows = null;

    /**
	 * Insert middle value ope according to two modes of insert.
	 */
    private int insertCursorRows(Cursor cursor, boolean clearTable) {
        // Despite its name, clearTable carries the result of isVersionMatch. When the versions
        // match, backupColumns stays null and every column except _id is copied. Otherwise only
        // the subclass projection is kept; for example, a projection of {title, url} drops any
        // other column the older file holds.
        String[] backupColumns = null;
        if (!clearTable) {
            backupColumns = getProjection();
        }

        // Incremental restore takes one snapshot of the provider's key columns before the loop, so
        // insertRow can skip rows already present.
        if (isIncremental2()) {
            openQuery();
        }
        ContentValues cv = new ContentValues();
        // The caller has already moved the cursor to its first row, which is why this is a
        // do-while; a continue still reaches moveToNext in the loop condition.
        do {
            cv.clear();
            ContentQuery contentQuery = new ContentQuery(context, getContentUri());
            cv = contentQuery.cursorToFilteredValues(cursor, backupColumns);
            // Rows vetoed by shouldInsert are neither inserted nor counted toward progress.
            if (!shouldInsert(cv)) {
                continue;
            }
            int ret = insertRow(cv);
            if (ret == CommDefine.OKB_TASK_SUCCESS) {
                composer.increaseComposed();
            } else {
                // The first failed or cancelled row ends the walk; finishInsert still releases the
                // snapshot but sends no pending batch, because the status is not success.
                return finishInsert(ret);
            }
        } while (cursor.moveToNext());
        // After the last row, finishInsert sends whatever is left in the batch and turns success
        // into failure if that bulkInsert falls short.
        return finishInsert(CommDefine.OKB_TASK_SUCCESS);
    }

    /**
     * Writes each provider row selected by getSelection into the file's table inside a single
     * transaction, so a failure or cancel before setTransactionSuccessful leaves none of the
     * inserted rows committed.
     */
    private int copyRows(SqliteHelper sqLiteHelper, ContentQuery contentQuery) {
        Cursor cursor = null;
        try {
            cursor = contentQuery.queryCursor(getSelection(), getBackupColumns());
            if (cursor == null) {
                return CommDefine.OKB_TASK_FAIL;
            }
            // Column names are read from the cursor itself, so the file table mirrors whatever
            // columns getBackupColumns returned, minus _id.
            cursor.moveToFirst();
            ArrayList columns = buildColumnList(cursor, cursor.getColumnCount());
            sqLiteHelper.createTable(sqLiteHelper.getDatabase(), getTableName(), columns);
            sqLiteHelper.getDatabase().beginTransaction();

            do {
                if (isCancelled()) {
                    return CommDefine.OKB_TASK_CANCEL;
                }
                ContentValues cv = contentQuery.cursorToValues(cursor);
                if (!shouldInsert(cv)) {
                    continue;
                }
                // insert returns -1 when SQLite rejects the row; that aborts the copy, and the
                // finally block then ends the transaction without it being marked successful.
                long id = sqLiteHelper.getDatabase().insert(getTableName(), null, cv);
                if (id == -1) {
                    Log.d(TAG, "insert error");
                    return CommDefine.OKB_TASK_FAIL;
                }
                composer.increaseComposed();
            } while (cursor.moveToNext());
            sqLiteHelper.getDatabase().setTransactionSuccessful();
            return CommDefine.OKB_TASK_SUCCESS;
        }

        catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return CommDefine.OKB_TASK_FAIL;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteHelper.getDatabase().endTransaction();
        }
    }

    /**
     * Opens the backup file through SqliteHelper and hands it to restoreFromDatabase. A missing
     * file or an exception reports failure, and the database is closed whenever the helper opened
     * one.
     */
    private int processRestore(String fileFullName) {
        int status = CommDefine.OKB_TASK_FAIL;
        File file = new File(fileFullName);
        if (!file.exists()) {
            return status;
        }
        SqliteHelper sqLiteHelper = null;
        try {
            sqLiteHelper = new SqliteHelper(fileFullName, null);
            status = restoreFromDatabase(sqLiteHelper);
            return status;
        } catch (Exception e) {
            Log.e(TAG, "ProcessDBRestore:" + e.getMessage());
            return status;
        } finally {
            if (sqLiteHelper != null && sqLiteHelper.getDatabase() != null) {
                sqLiteHelper.getDatabase().close();
            }
        }
    }

    /**
     * Defines the file table's columns from the cursor: _id is left out, the four image columns
     * icon, favicon, thumbnail and touch_icon become BLOB, and every other column becomes TEXT,
     * matching how ContentQuery reads them.
     */
    private ArrayList buildColumnList(Cursor cursor, int columnCount) {
        ArrayList columns = new ArrayList();
        for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i);
            if (columnName.equals("_id")) {
                continue;
            }
            if (columnName.equals("icon") || columnName.equals("favicon") || columnName.equals("thumbnail")
                    || columnName.equals("touch_icon")) {
                columns.add(new ColumnDef(columnName, "BLOB", 0));
            } else {
                columns.add(new ColumnDef(columnName, "TEXT", 0));
            }
        }
        return columns;
    }

    /**
     * Two rows match only if every key column agrees, compared as strings; two nulls count as
     * equal, and a null against a value does not. An empty or null key list never matches.
     * Example: with keys {title, url}, ("A", null) matches ("A", null) but not ("A", "x").
     */
    private boolean valuesMatchKeys(ContentValues cv1, ContentValues cv2) {
        boolean bColumnMatch = false;
        List keyColums = getKeyColumns();
        if ((keyColums == null) || (keyColums.size() < 1)) {
            return false;
        }

        Iterator iterator = keyColums.iterator();
        while (true) {
            if (!(iterator.hasNext())) {
                return bColumnMatch;
            }
            String column = (String) iterator.next();
            String val1 = cv1.getAsString(column);
            String val2 = cv2.getAsString(column);
            if ((val1 != null) && (val2 != null)) {
                bColumnMatch = val1.equals(val2);
            } else if ((val1 == null) && (val2 == null)) {
                bColumnMatch = true;
            } else {
                bColumnMatch = false;
            }
            if (!(bColumnMatch)) {
                return false;
            }
        }
    }

    /**
     * Reports whether the provider already holds a row with the same key-column values, using the
     * shared cursor or cachedRows when openQuery prepared them, and a fresh filtered query
     * otherwise. Exceptions are logged and answered as not found.
     */
    private boolean existsInProvider(Uri uri, ContentValues contentValue) {
        boolean find = false;
        Cursor cursor = null;
        try {
            if ((queryMode == QueryMode.QUERY_DB_ONCE_USE_CURSOR) && (this.cursor != null)) {
                find = matchesCursorRow(contentValue);
            } else if ((queryMode == QueryMode.QUERY_DB_ONCE_READ_2_LIST) && (cachedRows != null)) {
                find = matchesCachedRow(contentValue);
            } else {
                List keys = getKeyColumns();
                StringBuffer sb = new StringBuffer();
                List<String> args = new ArrayList<String>();
                int k = 0;

                // Builds one clause per key column, joined with AND; an empty or null value
                // matches both SQL NULL and the empty string. Example: keys {title, url} with
                // title "A" and no url give title=? AND (url is null OR url="") with the single
                // argument "A".
                for (int i = 0; i < keys.size(); ++i) {
                    if (i != 0) {
                        sb.append(" AND ");
                    }
                    String columnVal = (String) contentValue.get((String) keys.get(i));
                    if ((columnVal == null) || (columnVal.length() <= 0)) {
                        sb.append("(").append((String) keys.get(i)).append(" is null");
                        sb.append(" OR ").append((String) keys.get(i)).append("=\"\")");
                    } else {
                        // the value is bound as an argument so quotes in it stay literal
                        sb.append((String) keys.get(i)).append("=?");
                        args.add(columnVal);
                    }
                }

                String strselection = sb.toString();
                cursor = context.getContentResolver().query(uri, null, strselection,
                        args.toArray(new String[0]), null);
                if (cursor != null) {
                    k = cursor.getCount();
                    if (k > 0) {
                        // A non-empty result still counts as a match only if the subclass's
                        // acceptCursor agrees.
                        k = acceptCursor(cursor) ? 1 : 0;
                    }
                    cursor.close();
                }

                find = (k != 0);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return find;
    }

    /**
     * Reads the whole table from the backup file and restores it row by row; an empty table or no
     * cursor leaves the status at failure.
     */
    private int restoreFromDatabase(SqliteHelper helper) {
        Cursor cursor = null;
        int status = CommDefine.OKB_TASK_FAIL;
        try {
            if (isCancelled())
                return CommDefine.OKB_TASK_CANCEL;
            cursor = helper.getDatabase().query(getTableName(), null, null, null, null, null, null);

            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                // Matching versions make insertCursorRows copy all columns; a mismatch restricts
                // it to getProjection.
                boolean clearTable = isVersionMatch(helper.getDatabase());
                if (ApplicationConfig.getInstance().isIncremental()) {
                    // In incremental mode the subclass hook createTables runs with the file's
                    // helper before any row is inserted.
                    createTables(helper);
                }
                status = insertCursorRows(cursor, clearTable);
                return status;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Counts the rows of getTableName in the backup file. It returns 0 when the file is absent and
     * -1 when no cursor comes back or the query throws; restore treats both as no data.
     */
    private int countFileRows(String fileFullName) {
        int count = 0;
        Cursor cursor = null;
        File file = new File(fileFullName);
        if (!file.exists()) {
            return 0;
        }
        SqliteHelper sqLiteHelper = null;
        try {
            sqLiteHelper = new SqliteHelper(fileFullName, null);

            cursor = sqLiteHelper.getDatabase().query(getTableName(), null, null, null, null, null, null);

            if (cursor == null) {
                return -1;
            }

            count = cursor.getCount();
            sqLiteHelper.getDatabase().close();
            return count;
        } catch (Exception e) {
            if (sqLiteHelper != null) {
                sqLiteHelper.getDatabase().close();
            }
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * When asked, deletes the provider rows selected by getSelection before restoring. A false
     * argument is a no-op success, and only a thrown exception yields failure.
     */
    private int clearTable(boolean clear) {
        try {
            if (clear) {
                context.getContentResolver().delete(getContentUri(), getSelection(), null);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return CommDefine.OKB_TASK_FAIL;
        }
        return CommDefine.OKB_TASK_SUCCESS;

    }

    /**
     * Scans the shared cursor from its first row for one whose key columns equal those of values,
     * using the same null rules as valuesMatchKeys. Each call rewinds the cursor, so every lookup
     * can cost a full scan. Exceptions are printed and read as no match.
     */
    private boolean matchesCursorRow(ContentValues values) {
        try {
            if ((this.cursor == null) || (this.cursor.getCount() < 1)) {
                return false;
            }

            if (!(this.cursor.moveToFirst())) {
                return false;
            }
            boolean bColumnMatch = false;
            List keyColums = getKeyColumns();
            if ((keyColums == null) || (keyColums.size() < 1)) {
                return false;
            }

            while (!(this.cursor.isAfterLast())) {
                Iterator iterator = keyColums.iterator();
                while (iterator.hasNext()) {
                    String column = (String) iterator.next();
                    String val1 = values.getAsString(column);
                    String val2 = this.cursor.getString(this.cursor.getColumnIndex(column));
                    if ((val1 != null) && (val2 != null)) {
                        bColumnMatch = val1.equals(val2);
                    } else if ((val1 == null) && (val2 == null)) {
                        bColumnMatch = true;
                    } else {
                        bColumnMatch = false;
                    }
                    // The first differing key ends the inner loop with bColumnMatch false, so only
                    // a row matching on all keys returns true.
                    if (!(bColumnMatch)) {
                        break;
                    }
                }
                if (bColumnMatch) {
                    return true;
                }
                this.cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Linear search of the snapshot list; existsInProvider only calls it once cachedRows is
     * non-null.
     */
    private boolean matchesCachedRow(ContentValues cv) {
        List keyColums = getKeyColumns();
        if ((keyColums == null) || (keyColums.size() < 1)) {
            return false;
        }
        Iterator iterator = this.cachedRows.iterator();
        while (iterator.hasNext()) {
            ContentValues values = (ContentValues) iterator.next();
            if (valuesMatchKeys(values, cv)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cancellation is owned by the Composer and polled once per row on both backup and restore.
     */
    private boolean isCancelled() {
        return (composer.isCancel());
    }

    /**
     * Sends the first pendingCount buffered rows as one bulkInsert, copied into an array of
     * exactly that length. The batch counts as sent only if the provider reports that many rows
     * inserted; for example, 48 of 50 is a failure. pendingCount is reset either way, so a failed
     * batch is not retried.
     */
    private boolean flushPending() {
        boolean allOK = true;
        if (this.pendingCount < 1) {
            return allOK;
        }
        ContentValues[] values = new ContentValues[this.pendingCount];
        for (int i = 0; i < this.pendingCount; ++i) {
            values[i] = this.pendingValues[i];
        }
        try {
            Uri uri = getContentUri();
            int result = context.getContentResolver().bulkInsert(uri, values);
            boolean res = (result == this.pendingCount);
            allOK = res;
        } catch (Exception ex) {
            ex.printStackTrace();
            allOK = false;
        }
        this.pendingCount = 0;
        return allOK;
    }

    /**
     * Sets up an incremental restore's lookup state: any old cursor or list is dropped, then the
     * provider rows under getSelection are queried once. In list mode they are copied into
     * cachedRows. A query that throws leaves both null, so existsInProvider queries per row.
     */
    private void openQuery() {
        closeCursors();
        if ((queryMode == QueryMode.QUERY_DB_ONCE_USE_CURSOR) || (queryMode == QueryMode.QUERY_DB_ONCE_READ_2_LIST)) {
            Uri uri = getContentUri();
            try {
                this.cursor = context.getContentResolver().query(uri, null, getSelection(), null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                closeCursors();
                return;
            }
            if (queryMode == QueryMode.QUERY_DB_ONCE_READ_2_LIST) {
                cacheCursorRows();
            }
        }
    }

    /**
     * Copies only the key columns of each provider row into cachedRows. An empty result gives an
     * empty list, so every file row is treated as new; with no key columns, cachedRows stays null.
     */
    private void cacheCursorRows() {
        try {
            if (this.cursor == null)
                return;
            if (this.cursor.getCount() < 1) {
                this.cachedRows = new ArrayList();
                return;
            }

            if (!(this.cursor.moveToFirst())) {
                return;
            }
            List keyColums = getKeyColumns();
            if ((keyColums == null) || (keyColums.size() < 1)) {
                return;
            }
            this.cachedRows = new ArrayList(this.cursor.getCount());
            while (!(this.cursor.isAfterLast())) {
                ContentValues cv = new ContentValues();
                Iterator iterator = keyColums.iterator();
                while (iterator.hasNext()) {
                    String column = (String) iterator.next();
                    cv.put(column, this.cursor.getString(this.cursor.getColumnIndex(column)));
                }
                this.cachedRows.add(cv);
                this.cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after the copy loop or an exception; the list now stands in for the cursor, so
        // the cursor is closed and cleared.
        this.cursor.close();
        this.cursor = null;
    }

    /**
     * Drops both lookup sources; called before a new snapshot and at the end of every insert pass.
     */
    private void closeCursors() {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = null;
        if (this.cachedRows != null) {
            this.cachedRows.clear();
            this.cachedRows = null;
        }
    }

    /**
     * Ends an insert pass: lookup state is released first, then, only on success and in batch
     * mode, the leftover batch is flushed. A short flush turns the status into failure. A
     * non-success status is returned unchanged, and its pending rows are not sent.
     */
    public int finishInsert(int status) {
        closeCursors();
        if ((status == CommDefine.OKB_TASK_SUCCESS) && (useBatchInsert())) {
            if (this.pendingCount > 0) {
                if (!(flushPending())) {
                    status = CommDefine.OKB_TASK_FAIL;
                }
            }
        }

        return status;
    }

    /**
     * Restores one table from the file at composer's path plus getDbFileName. The file is counted
     * before anything in the provider is deleted, so a missing or empty file returns no data
     * without touching existing rows. Only then is the count stored as totalCount and onStart
     * fired before rows are inserted.
     */
    public int restore(boolean clearTable) {
        String fileName = composer.getPath() + getDbFileName();
        int result = CommDefine.OKB_TASK_FAIL;
        int rowCount = countFileRows(fileName);
        if ((rowCount < 0) || (rowCount == 0)) {
            result = CommDefine.OKB_TASK_NODATA;
            Log.d(TAG, "get Restore num failed");
            return result;
        }

        result = clearTable(clearTable);
        if (CommDefine.OKB_TASK_SUCCESS != result) {
            Log.d(TAG, "clear tables failed");
            result = CommDefine.OKB_TASK_FAIL;
            return result;
        }

        this.totalCount = rowCount;

        composer.onStart();

        result = processRestore(fileName);

        return result;

    }

    /**
     * Subclass hook mapping a file row to provider values; returning null makes insertRow fail
     * that row, which stops the restore.
     */
    public abstract ContentValues convertValues(ContentValues contentValues);

    /**
     * Keeps only the entries of contentValues whose key is a column of the provider at uri,
     * learned from a full query of that uri. Entries absent or null in contentValues are dropped,
     * and values are read as strings.
     */
    public ContentValues filterColumns(String uri, ContentValues contentValues) {
        Uri filterUri = Uri.parse(uri);
        ContentValues cv = new ContentValues();
        Cursor cursor = context.getContentResolver().query(filterUri, null, null, null, null);
        String[] columnNames = cursor.getColumnNames();
        for (int i = 0; i < columnNames.length; i++) {
            String tempValue = (String) contentValues.get(columnNames[i]);
            if (tempValue != null) {
                cv.put(columnNames[i], tempValue);
            }
        }
        cursor.close();
        return cv;
    }

    public abstract String getDbFileName();

    public abstract Uri getContentUri();

    public abstract void createTables(SqliteHelper helper);

    public abstract String getSelection();

    /**
     * Column names whose values identify a row when checking for duplicates during incremental
     * restore.
     */
    public abstract List getKeyColumns();

    /**
     * Columns kept from file rows when the file's version differs from getDbVersion.
     */
    public abstract String[] getProjection();

    public long getStartId() {
        return 0L;
    }

    /**
     * Fills map with a count and a fingerprint of the provider's rows. key[0] gets the row count,
     * and if there is at least one row, key[1] gets the MD5 hex of the first projected column of
     * each row, each followed by a bar. Example: values "a" and "b" hash the string "a|b|", and a
     * null cell is appended as "null" by StringBuffer.
     */
    public void collectTableSummary(HashMap map, String[] key,
            String[] projection) {
        Cursor cursor = null;
        try {
            StringBuffer buffer = new StringBuffer();
            cursor = this.context.getContentResolver().query(getContentUri(),
                    projection, null, null, null);
            if (cursor != null) {
                map.put(key[0], Integer.valueOf(cursor.getCount()));
                if (cursor.moveToFirst()) {
                    do {
                        buffer.append(cursor.getString(0)).append("|");
                    } while (cursor.moveToNext());
                    String str = Md5Util.md5Hex(buffer.toString().getBytes(
                            Charset.defaultCharset()));
                    map.put(key[1], str);
                }
            }
        } catch (Exception e) {
            if (e != null) {
                Log.d(this.TAG, e.getMessage() + "--");
            }
            if (cursor != null) {
                cursor.close();
            }
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public abstract String getTableName();

    /**
     * Stored as the file's SQLite version on backup and compared against it on restore.
     */
    public abstract int getDbVersion();

    /**
     * Projection for the provider query that feeds backup; null requests all columns.
     */
    public abstract String[] getBackupColumns();

    /**
     * Hook letting a subclass reject a non-empty duplicate query result, so the row counts as new.
     */
    public boolean acceptCursor(Cursor cursor) {
        return true;
    }

    /**
     * Hook applied to every row on both backup and restore; false skips the row without counting
     * it.
     */
    public boolean shouldInsert(ContentValues cv) {
        return true;
    }

    /**
     * Restores one row: checks cancellation, skips rows the provider already holds in incremental
     * mode, converts the values, then either buffers them or inserts immediately. A skipped row
     * returns success, so the caller still counts it toward progress.
     */
    public int insertRow(ContentValues cv) {
        int status = CommDefine.OKB_TASK_FAIL;
        boolean ok = true;
        if (isCancelled()) {
            status = CommDefine.OKB_TASK_CANCEL;
            return status;
        }

        if (isIncremental2()) {
            if (existsInProvider(getContentUri(), cv)) {
                return CommDefine.OKB_TASK_SUCCESS;
            }
        }

        ContentValues toInsert = convertValues(cv);
        if (toInsert == null) {
            return status;
        }

        if (useBatchInsert()) {
            // The buffer index is pendingCount before the increment; flushing at BATCH_SIZE keeps
            // it within the 50 slots. For example, the 50th row fills slot 49 and triggers the
            // bulkInsert.
            this.pendingValues[(this.pendingCount++)] = toInsert;
            if (this.pendingCount >= BATCH_SIZE) {
                ok = flushPending();
            }
        } else {
            Uri uri = getContentUri();
            // An unbatched insert fails when the provider returns no URI for the new row.
            Uri result = context.getContentResolver().insert(uri, toInsert);
            ok = result != null;
        }

        if (!(ok)) {
            return status;
        }

        status = CommDefine.OKB_TASK_SUCCESS;
        return status;
    }

    /**
     * Reads the global incremental flag on each call; subclasses may override it.
     */
    protected boolean isIncremental2() {
        if (ApplicationConfig.getInstance().isIncremental())
            return true;
        else
            return false;
    }

    /**
     * Subclasses return false to insert rows one at a time through insert.
     */
    protected boolean useBatchInsert() {
        return true;
    }

    /**
     * Counts provider rows under getSelection; 0 also stands for a null cursor or a failed query.
     */
    public int countRows() {
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(getContentUri(), null, getSelection(), null, null);
            if (cursor == null) {
                return count;
            }
            count = cursor.getCount();
            return count;
        } catch (Exception e) {
            if (e != null) {
                Log.d(TAG, e.getMessage() + "--");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts the rows of the backup file's table. openOrCreateDatabase creates an empty file if
     * none exists, and a failed query yields 0.
     */
    public int countDbRows() {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(composer.getPath() + getDbFileName(), null);
        try {
            cursor = database.query(getTableName(), null, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return count;
    }

    /**
     * The composer must be non-null; its context is captured once and used for every provider
     * call.
     */
    public BaseDbBackup(Composer composer) {
        this.composer = composer;
        this.context = composer.getContext();
    }

    /**
     * Compares the SQLite user version stored in the file, which backup sets from getDbVersion,
     * with the subclass's current getDbVersion.
     */
    public boolean isVersionMatch(SQLiteDatabase db) {
        int version = db.getVersion();

        int dbVersion = getDbVersion();

        return (dbVersion == version);
    }

    /**
     * Counts the provider rows first: -1 from queryCount is failure and 0 is no data, both
     * returned before any file is created. Otherwise the file is opened at composer's path,
     * stamped with getDbVersion, filled by copyRows and then closed.
     */
    public int backup() {
        int status = CommDefine.OKB_TASK_FAIL;
        ContentQuery contentQuery = new ContentQuery(context, getContentUri());
        this.totalCount = (int) contentQuery.queryCount(getSelection());
        if (this.totalCount < 0) {
            return status;
        }
        if (this.totalCount == 0) {
            return CommDefine.OKB_TASK_NODATA;
        }

        composer.onStart();
        String fileName = composer.getPath() + getDbFileName();
        SqliteHelper sqLiteHelper = null;
        try {
            sqLiteHelper = new SqliteHelper(fileName, null);
            sqLiteHelper.getDatabase().setVersion(getDbVersion());
            status = copyRows(sqLiteHelper, contentQuery);
        } catch (Exception e) {
            Log.e(TAG, "startBackup:" + e.getMessage());
        } finally {
            if (sqLiteHelper != null && sqLiteHelper.getDatabase() != null) {
                sqLiteHelper.getDatabase().close();
            }
        }
        return status;
    }
}

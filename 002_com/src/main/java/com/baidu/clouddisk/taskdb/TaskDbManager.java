/*
 * Writes and reads transfer-task rows through the TaskDatabase singleton. Each static method
 * builds ContentValues and calls insertRow, insertRows, updateRows, updateRowsInTransaction or
 * deleteRows on taskinfo or subfiletaskinfo. An IOException becomes a printed stack trace and a -1
 * result, or no id write-back for the batch inserts. Inserts stamp new rows as waiting with the
 * current time and copy the generated ids back into the TransferTask2 or SubFileInfo objects. A
 * task must therefore be inserted before its subfiles, whose rows take task.getTaskId() as
 * task_id. fillTaskFromCursor goes the other way, rebuilding a task from a positional cursor and
 * remapping its stored state.
 */
package com.baidu.clouddisk.taskdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.baidu.upload.FileUtils;
import com.baidu.upload.SessionHolder;
import com.baidu.upload.SubFileInfo;
import com.baidu.upload.TransferTask2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Methods for inserting/updating/deleting task information in database and for reading tasks
 * from database cursors are implemented in this class.
 */
public class TaskDbManager {

    private static final String TAG = "TaskDBManager";

    private static final int STATUS_0 = 0;

    private static final int STATUS_1 = 1;

    private static final int STATUS_2 = 2;

    private static final int STATUS_3 = 3;

    private static final int STATUS_4 = 4;

    private static final int STATUS_5 = 5;

    private static final int STATUS_6 = 6;

    private static final int STATUS_7 = 7;

    private static final int STATUS_8 = 8;

    private static final int STATUS_9 = 9;

    private static final int STATUS_10 = 10;

    private static final int STATUS_11 = 11;

    private static final int STATUS_12 = 12;


    /**
     * Not read by updateTaskStateAndExtra or updateTableState; each of them returns its own row
     * count, or -1 on IOException.
     */
    private static int lastUpdateResult = -1;

    /**
     * Removes the taskinfo row by _id, then the subfiletaskinfo rows whose task_id matches; the
     * taskinfo trigger also clears that task's taskresponse rows. An IOException on the first
     * delete skips the second. The method returns -1 in every case, not a row count.
     */
    public static int deleteTaskWithSubFiles(Context context, long id) {
        // delete the task and its subfile entries from database
        try {
            TaskDatabase.getInstance(context).deleteRows(
                            TaskInfoColumns.TASKINFO_TABLE, BaseColumns._ID + "=?",
                            new String[] {String.valueOf(id)});
            TaskDatabase.getInstance(context).deleteRows(
                    TaskInfoColumns.SUBFILE_TABLE, TaskInfoColumns.TASK_ID + "=?",
                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sets state and extra_info_num of one taskinfo row by _id and returns the updated row count,
     * or -1 on IOException.
     */
    public static int updateTaskStateAndExtra(Context context, long id, int state, int extra) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.STATE, state);
        values.put(TaskInfoColumns.EXTRA_INFO_NUM, extra);
        // Starts at -1 so that an IOException reaches the caller as -1; otherwise the value is
        // whatever updateRows reports for the one row matched by _id.
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                TaskInfoColumns.TASKINFO_TABLE, values,
                                BaseColumns._ID + "=?",
                                new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the bytes transferred so far in offset_size for one taskinfo row, matched by its _id.
     */
    public static int updateTaskOffset(Context context, long id, long offset) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.OFFSET_SIZE, offset);
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                    TaskInfoColumns.TASKINFO_TABLE,
                    values, BaseColumns._ID + "=?",
                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes offset_size and data2 in a single update, so the row never holds a new offset with
     * the old data2.
     */
    public static int updateTaskOffsetAndData2(Context context, long id, long offset, String data2) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.OFFSET_SIZE, offset);
        values.put(TaskInfoColumns.DATA2, data2);
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                    TaskInfoColumns.TASKINFO_TABLE, values,
                                    BaseColumns._ID + "=?",
                                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * column_name must name a taskinfo column. The value goes in through the String overload of
     * ContentValues.put, so it is always bound as text.
     */
    public static int updateTaskColumn(Context context, long id, String data,
                                         String column_name) {
        ContentValues values = new ContentValues();
        values.put(column_name, data);
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                    TaskInfoColumns.TASKINFO_TABLE, values,
                                    BaseColumns._ID + "=?",
                                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Because the table is a parameter, the same call sets state on either taskinfo or
     * subfiletaskinfo. The id is the _id of the table passed in.
     */
    public static int updateTableState(Context context, String tableName, long id, int state) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.STATE, state);
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                    tableName, values,
                                    BaseColumns._ID + "=?",
                                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Table-generic form of updateTaskSize: writes size on the row of tableName whose _id equals
     * id.
     */
    public static int updateTableSize(Context context, String tableName, long id, long size) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.SIZE, size);
        int result = -1;
        try {
            result = TaskDatabase.getInstance(context).updateRows(
                    tableName, values,
                    BaseColumns._ID + "=?",
                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Table-generic form of updateTaskColumn; column_name must exist in tableName.
     */
    public static int updateTableColumn(Context context, String tableName, long id,
            String data, String column_name) {
        ContentValues values = new ContentValues();
        values.put(column_name, data);
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                    tableName, values,
                                    BaseColumns._ID + "=?",
                                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes one text value to every taskinfo row the caller's clause matches. For example,
     * TaskInfoColumns.ACCOUNT_ID + "=?" with one user name in whereArgs updates all of that
     * account's tasks.
     */
    public static int updateTaskWhere(Context context, String data,
                                         String column_name, String whereClause, String[] whereArgs) {
        ContentValues values = new ContentValues();
        values.put(column_name, data);
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                    TaskInfoColumns.TASKINFO_TABLE, values,
                                    whereClause, whereArgs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the same clause and args against taskinfo and then subfiletaskinfo, so the clause
     * should only name columns both tables have, such as account_id, type or state. An IOException
     * on the first delete skips the second, and -1 is returned whatever happened.
     */
    public static int deleteWhere(Context context, String whereClause, String[] whereArgs) {
        // delete matching entries from both task tables
        try {
            TaskDatabase.getInstance(context).deleteRows(
                            TaskInfoColumns.TASKINFO_TABLE, whereClause, whereArgs);
            TaskDatabase.getInstance(context).deleteRows(
                            TaskInfoColumns.SUBFILE_TABLE, whereClause, whereArgs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * id is a taskinfo _id and subFileId a subfiletaskinfo _id, not a task_id. Both updates go
     * through one updateRowsInTransaction call.
     */
    public static long updateOffsetsForTaskAndSubFile(Context context,
            long id, long offset, long subFileId, long subFileOffset) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.OFFSET_SIZE, offset);

        ContentValues subfileValues = new ContentValues();
        subfileValues.put(TaskInfoColumns.OFFSET_SIZE, subFileOffset);
        // Stays -1 on IOException; otherwise it carries whatever updateRowsInTransaction returns
        // for the pair of updates.
        long result = -1;
        try {
            result = TaskDatabase.getInstance(context).updateRowsInTransaction(
                            TaskInfoColumns.TASKINFO_TABLE,
                            values,
                            BaseColumns._ID + "=?",
                            new String[] {String.valueOf(id)},
                            TaskInfoColumns.SUBFILE_TABLE,
                            subfileValues,
                            BaseColumns._ID + "=?",
                            new String[] {String.valueOf(subFileId)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same paired update as updateOffsetsForTaskAndSubFile, with data2 also written on the
     * taskinfo row.
     */
    public static long updateOffsetsWithData2(Context context, long id, long offset,
                                                String data2, long subFileId, long subFileOffset) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.OFFSET_SIZE, offset);
        values.put(TaskInfoColumns.DATA2, data2);

        ContentValues subfileValues = new ContentValues();
        subfileValues.put(TaskInfoColumns.OFFSET_SIZE, subFileOffset);
        long result = -1;
        try {
            result = TaskDatabase.getInstance(context).updateRowsInTransaction(
                            TaskInfoColumns.TASKINFO_TABLE,
                            values,
                            BaseColumns._ID + "=?",
                            new String[] {String.valueOf(id)},
                            TaskInfoColumns.SUBFILE_TABLE,
                            subfileValues,
                            BaseColumns._ID + "=?",
                            new String[] {String.valueOf(subFileId)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates one taskinfo row in waiting state with size and offset at 0. The one timestamp is
     * stored as date and also set as the task's token, so a task's token equals the date text of
     * its row.
     */
    public static long insertTask(Context context, TransferTask2 task) {
        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();

        values.put(TaskInfoColumns.ACCOUNT_ID, SessionHolder.getInstance().getUsername());
        values.put(TaskInfoColumns.TYPE, task.getType());
        values.put(TaskInfoColumns.STATE, TransferTask2.STATE_WAITING);
        values.put(TaskInfoColumns.LOCAL_URL, task.getLocalPath());
        values.put(TaskInfoColumns.REMOTE_URL, task.getRemotePath());
        values.put(TaskInfoColumns.SIZE, 0);
        values.put(TaskInfoColumns.DATE, currentTime);
        values.put(TaskInfoColumns.OFFSET_SIZE, 0);
        values.put(TaskInfoColumns.EXTRA_INFO_NUM, task.getSubType());
        values.put(TaskInfoColumns.DATA1, task.getExtraData1());
        values.put(TaskInfoColumns.DATA2, task.getExtraData2());
        values.put(TaskInfoColumns.DATA3, task.getExtraData3());
        values.put(TaskInfoColumns.DATA4, task.getExtraData4());
        // If insertRow throws IOException, id stays -1, and the task is still given -1 as its id
        // and a token.
        long id = -1;
        try {
            id = TaskDatabase.getInstance(context).insertRow(TaskInfoColumns.TASKINFO_TABLE, null,
                    values);
        } catch (IOException e) {
            e.printStackTrace();
        }
        task.setTaskId(id);
        task.setToken(String.valueOf(currentTime));
        return id;
    }

    public static void loadTaskFromCursor(Context context, TransferTask2 task,
                                                Cursor cursor) {

        fillTaskFromCursor(task, cursor);
    }

    /**
     * Adds one subfiletaskinfo row per non-null SubFileInfo. All rows are linked to
     * task.getTaskId(), share one timestamp and copy type, subtype and extra data from the task. A
     * null task or list returns without touching the database.
     */
    public static void insertSubFiles(Context context,
            TransferTask2 task, List subFileInfos) {
        if (task == null || subFileInfos == null)
            return;

        List<ContentValues> values = new ArrayList<ContentValues>();

        try {
            long currentTime = System.currentTimeMillis();
            String userId = SessionHolder.getInstance().getUsername();
            long taskId = task.getTaskId();
            int taskType = task.getType();

            for (Object o : subFileInfos) {
                SubFileInfo subFileInfo = (SubFileInfo) o;

                if (subFileInfo != null) {
                    ContentValues value = new ContentValues();

                    value.put(TaskInfoColumns.ACCOUNT_ID, userId);
                    value.put(TaskInfoColumns.TASK_ID, taskId);
                    value.put(TaskInfoColumns.TYPE, taskType);
                    value.put(TaskInfoColumns.STATE, TransferTask2.STATE_WAITING);
                    // Both URL columns take the same subfile path.
                    value.put(TaskInfoColumns.LOCAL_URL, subFileInfo.path);//src
                    value.put(TaskInfoColumns.REMOTE_URL, subFileInfo.path);//dst
                    value.put(TaskInfoColumns.IS_DIR, (subFileInfo.isDir ? 1 : 0));
                    value.put(TaskInfoColumns.SIZE, subFileInfo.size);
                    value.put(TaskInfoColumns.DATE, currentTime);
                    value.put(TaskInfoColumns.OFFSET_SIZE, subFileInfo.offset);
                    value.put(TaskInfoColumns.EXTRA_INFO_NUM, task.getSubType());
                    value.put(TaskInfoColumns.DATA1, task.getExtraData1());
                    value.put(TaskInfoColumns.DATA2, task.getExtraData2());
                    // For task types 2 and 0, a subfile's data3 holds the task's base URL instead
                    // of the task's own extra data 3.
                    if(taskType == 2
                            || taskType == 0)
                        value.put(TaskInfoColumns.DATA3, task.getBaseUrl());
                    else value.put(TaskInfoColumns.DATA3, task.getExtraData3());
                    value.put(TaskInfoColumns.DATA4, task.getExtraData4());
                    values.add(value);
                }
            }

            // Ids are copied to subfiles by list position; Math.min stops the loop at whichever of
            // the id array or the subfile list is shorter.
            long[] ids = TaskDatabase.getInstance(context).insertRows(
                            TaskInfoColumns.SUBFILE_TABLE, null, values);
            int size = Math.min(ids.length, subFileInfos.size());
            for (int i = 0; i < size; ++i) {
                SubFileInfo subFileInfo = (SubFileInfo) subFileInfos.get(i);

                if (subFileInfo != null)
                    subFileInfo.id = ids[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a batch of tasks that all share one timestamp for date and token. Null entries get
     * no row, and a null or empty list returns before any database call.
     */
    public static void insertTasks(Context context, List tasks) {
        if (tasks == null || tasks.size() <= 0)
            return;

        ArrayList values = new ArrayList();
        Iterator it = tasks.iterator();
        long currentTime = System.currentTimeMillis();

        while (it.hasNext()) {
            TransferTask2 task = (TransferTask2) it.next();

            if (task == null)
                continue;
            ContentValues value = new ContentValues();

            value.put(TaskInfoColumns.ACCOUNT_ID, SessionHolder.getInstance().getUsername());
            value.put(TaskInfoColumns.TYPE, task.getType());
            value.put(TaskInfoColumns.STATE, TransferTask2.STATE_WAITING);
            value.put(TaskInfoColumns.LOCAL_URL, task.getLocalPath());
            value.put(TaskInfoColumns.REMOTE_URL, task.getRemotePath());
            value.put(TaskInfoColumns.SIZE, 0);
            value.put(TaskInfoColumns.DATE, currentTime);
            value.put(TaskInfoColumns.OFFSET_SIZE, 0);
            value.put(TaskInfoColumns.EXTRA_INFO_NUM, task.getSubType());
            value.put(TaskInfoColumns.DATA1, task.getExtraData1());
            value.put(TaskInfoColumns.DATA2, task.getExtraData2());
            value.put(TaskInfoColumns.DATA3, task.getExtraData3());
            value.put(TaskInfoColumns.DATA4, task.getExtraData4());
            values.add(value);
        }

        try {
            long[] ids = TaskDatabase.getInstance(context).insertRows(
                            TaskInfoColumns.TASKINFO_TABLE, null, values);
            int i = 0;

            // i advances only on non-null tasks, so ids[i] pairs with the i-th row built above.
            // Example: tasks [A, null, B] build two rows; A gets ids[0] and B gets ids[1].
            for (Object task : tasks) {
                if (i >= ids.length)
                    break;
                TransferTask2 tmpTask = (TransferTask2) task;

                if (tmpTask != null) {
                    tmpTask.setTaskId(ids[i]);
                    tmpTask.setToken(String.valueOf(currentTime));
                    i++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        values.clear();
    }

    /**
     * Needs a cursor on a row whose columns run _id, type, state, local_url, remote_url, date,
     * size, offset_size, extra_info_num, data1 to data4. This is not taskinfo's own order, since
     * account_id is absent. A null task, null cursor or closed cursor only logs a warning and
     * leaves the task as it was.
     */
    static void fillTaskFromCursor(TransferTask2 task, Cursor cursor) {
        if (task == null || cursor == null || cursor.isClosed()) {
            Log.w(TAG, "task or cursor is not available. task=" + task + ",cursor=" + cursor);
        } else {
            // Holding the task's monitor while filling means code that also synchronizes on the
            // task never sees a half-filled one.
            synchronized (task) {
                task.setTaskId(cursor.getLong(0));
                task.setType(cursor.getInt(1));
                int state = cursor.getInt(2);
                // map the stored state to the state a reloaded task starts in
                switch (state) {
                    case 101:
                    case 107:
                    case 100:
                    case 112:
                        state = 105;
                        break;
                    case 103:
                    case 106:
                    case 109:
                    case 104:
                    case -1:
                        state = 106;
                        break;
                    default:
                        break;
                }
                task.setState(state);
                task.setRemotePath(cursor.getString(4));
                task.setTotalSize(cursor.getLong(6));
                task.setProgressBytes(cursor.getLong(7));
                // The token comes from column 5, the date text written at insert time, which
                // matches the token insertTask set.
                task.setToken(cursor.getString(5));
                String path = cursor.getString(3);
                task.setPath(path);
                // A null local path leaves the task's file name as it was.
                if (path != null) {
                    task.setFileName(FileUtils.getFileName(path));
                }
                task.setSubType(cursor.getInt(8));
                task.setExtraData1(cursor.getString(9));
                task.setExtraData2(cursor.getString(10));
                task.setExtraData3(cursor.getString(11));
                task.setExtraData4(cursor.getString(12));
            }
        }
    }

    /**
     * Fixed-table form of updateTableSize for taskinfo; returns the updateRows result, or -1 on
     * IOException.
     */
    public static int updateTaskSize(Context context, long id, long size) {
        ContentValues values = new ContentValues();
        values.put(TaskInfoColumns.SIZE, size);
        int result = -1;
        try {
            result = TaskDatabase.getInstance(context).updateRows(
                    TaskInfoColumns.TASKINFO_TABLE, values,
                    BaseColumns._ID + "=?",
                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes one text column and, in the same update, sets data2 to the empty string rather than
     * null.
     */
    public static int updateColumnAndClearData2(Context context, long id, String value,
                                                String column_name) {
        ContentValues values = new ContentValues();
        values.put(column_name, value);
        values.put(TaskInfoColumns.DATA2, "");
        int result = -1;
        try {
            // update entries from database
            result = TaskDatabase.getInstance(context).updateRows(
                                    TaskInfoColumns.TASKINFO_TABLE, values,
                                    BaseColumns._ID + "=?",
                                    new String[] {String.valueOf(id)});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

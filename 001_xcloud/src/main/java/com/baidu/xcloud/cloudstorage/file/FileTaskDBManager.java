/*
 * Static helpers that store, read back and update file-transfer task rows in the taskinfo table
 * through the shared FileTaskDBHandler. Every database method calls
 * FileTaskDBHandler.getInstance(context), which opens the database on first use; an IOException
 * from it is logged and the method returns its default (-1) or leaves the tasks without ids.
 * Creating a task writes a pending row with zero size and offset and a millisecond timestamp, then
 * copies the row id and timestamp back into the task object. loadTaskByCursor fills a task from a
 * cursor row and folds stored states into the smaller set shown to UIs. The update methods change
 * one or two columns, selected by _id or by a caller's selection.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.baidu.xcloud.cloudstorage.base.PCSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileTaskDBManager {
    private static final String TAG = "TaskDBManager";
    /**
     * Positions at which loadTaskByCursor reads the cursor. They skip account_id, which is second
     * in the table, so the cursor's projection must list columns in exactly this order; account_id
     * is looked up by name instead.
     */
    private static final int TASKID_COLUMN_INDEX = 0;
    private static final int TYPE_COLUMN_INDEX = 1;
    private static final int STATE_COLUMN_INDEX = 2;
    private static final int LOCAL_URL_COLUMN_INDEX = 3;
    private static final int REMOTE_URL_COLUMN_INDEX = 4;
    private static final int DATE_COLUMN_INDEX = 5;
    private static final int SIZE_COLUMN_INDEX = 6;
    private static final int OFFSET_COLUMN_INDEX = 7;
    private static final int EXTRA_INFO_NUM_COLUMN_INDEX = 8;
    private static final int DATA1_COLUMN_INDEX = 9;
    private static final int DATA2_COLUMN_INDEX = 10;
    private static final int DATA3_COLUMN_INDEX = 11;
    private static final int DATA4_COLUMN_INDEX = 12;

    private static int num = -1;
    /**
     * Add a file transfer task to the database.
     * 
     * @param accountId the account the task belongs to
     * @param newTask the task to store
     * @return DB _ID of the entry, -1 if failed
     */
    public static long createTask(Context context, String accountId,
                                  FileTransferTask newTask){
        Log.i(TAG, "createTask()----------begin-----params accountId:" + accountId);
        
        // Stays -1 when the handler cannot be obtained; otherwise it holds whatever insert
        // returns.
        long taskId = -1;
        // The same millisecond value goes into the date column and onto the task as a decimal
        // string, e.g. 12345 is stored as 12345 and set as "12345".
        final long ts = System.currentTimeMillis();

        ContentValues values = new ContentValues();

        values.put("account_id", accountId);
        values.put("type", newTask.getType());
        // The task's own state is ignored: each new row starts pending, with size and offset 0.
        values.put("state", FileTransferTask.STATE_TASK_PENDING);
        values.put("local_url", newTask.getLocalPath());
        values.put("remote_url", newTask.getRemotePath());
        values.put("size", 0);
        values.put("date", Long.valueOf(ts));
        values.put("offset_size", 0);
        values.put("extra_info_num", newTask.getExtraInfoNum());
        values.put("data1", newTask.getData1());
        values.put("data2", newTask.getData2());
        values.put("data3", newTask.getData3());
        values.put("data4", newTask.getData4());

        try {
            taskId = FileTaskDBHandler.getInstance(context).insert(
                         "taskinfo", null, values);
        } catch (IOException e) {
            PCSLog.e(TAG, "abort create failed : " + e.getMessage());
            e.printStackTrace();
        }

        // Runs even after a failure, so the task then carries id -1.
        newTask.setTaskId(taskId);
        newTask.setmDate(String.valueOf(ts));
        
        return taskId;
    }

    public static void createTaskList(Context context, String accountId,
                                      List<FileTransferTask> newList){
        PCSLog.i(TAG, "createTaskList params accountId:" + accountId);
        
        // A null or empty list writes nothing and leaves every task unchanged.
        if(newList != null && newList.size()>0) {
            long[] rowIds = null;
			int i = 0;
            Iterator<FileTransferTask> it = newList.iterator();
            List<ContentValues> listValues = new ArrayList<ContentValues>();
            // One timestamp is shared by the whole batch.
            long ts = System.currentTimeMillis();

            while (it.hasNext()) {
            	FileTransferTask task = it.next();
				// Null entries produce no row.
				if(task!=null){
					ContentValues values = new ContentValues();
					values.put("account_id", accountId);
					values.put("type", task.getType());
					values.put("state", FileTransferTask.STATE_TASK_PENDING);
					values.put("local_url", task.getLocalPath());
					values.put("remote_url", task.getRemotePath());
					values.put("size", 0);
					values.put("date", Long.valueOf(ts));
					values.put("offset_size", 0);
					values.put("extra_info_num", task.getExtraInfoNum());
					values.put("data1", task.getData1());
					values.put("data2", task.getData2());
					values.put("data3", task.getData3());
					values.put("data4", task.getData4());
					listValues.add(values);
				}
			}

			try {
				rowIds = FileTaskDBHandler.getInstance(context).insert(
		                "taskinfo", null, listValues);

				it = newList.iterator();
				i = 0;
				// i advances only on non-null tasks, so nulls do not use up an id, and the loop
				// stops when the ids run out. It relies on insert returning ids in listValues
				// order. For example, tasks [A, null, B] with ids [7, 8] give A id 7 and B id 8.
				while (i < rowIds.length && it.hasNext()) {
					FileTransferTask task = it.next();
					if(task!=null){
						task.setTaskId(rowIds[i]);
						task.setmDate(String.valueOf(ts));
						i++;
					}
				}
			} catch (IOException e) {
				PCSLog.e(TAG, "abort createTaskList failed : " + e.getMessage());
				e.printStackTrace();
			}
            listValues.clear();
        }
    }


    /**
     * @param context
     * @param taskId id of the task to delete
     * @return rows number deleted, -1 if failed.
     */
    public static int deleteTask(Context context, long taskId){
        int result = -1;
        try {
            // Removing the row also fires the trigger that deletes that task's response rows.
            result = FileTaskDBHandler.getInstance(context).delete("taskinfo",
                    "_id=?", new String[] { String.valueOf(taskId) });
        } catch (IOException e) {
            PCSLog.e(TAG, "abort deleteTask failed : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Delete tasks
     * 
     * @param context
     * @param selection
     * @param selectionArgs
     * @return rows number deleted, -1 if failed.
     */
    public static int deleteTask(Context context, String selection,
                                 String[] selectionArgs){
        int result = -1;
        try {
            // The selection and its arguments are passed through as given, and the triggers remove
            // responses for every task row deleted.
            result = FileTaskDBHandler.getInstance(context).delete("taskinfo", selection,
                    selectionArgs);
        } catch (IOException e) {
            PCSLog.e(TAG, "abort deleteTask failed : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Load a FileTransferTask from DB by cursor
     * 
     * @param cursor
     */
    public static void loadTaskByCursor(Context context,
                                        FileTransferTask task, Cursor cursor){
        // The context is not used; this only delegates.
        loadTaskByCursor(task, cursor);
    }


    /**
     * Load a FileTransferTask from DB by cursor
     * 
     * @param task
     * @param cursor
     */
    static void loadTaskByCursor(FileTransferTask task, Cursor cursor){
        Log.i(TAG, "loadTaskByCursor()----------");
        // Returns without touching the task if it is null or the cursor is null or closed. The
        // cursor must already be positioned on a row.
        if(task == null || cursor == null || cursor.isClosed()){
            Log.w(TAG, "task or cursor is not available. task=" + task
                    + ",cursor=" + cursor);
            return;
        }
        // Locks on the task so that other code synchronizing on the same task never sees it half
        // filled.
        synchronized (task) {
            task.setTaskId(cursor.getLong(TASKID_COLUMN_INDEX));
            task.setType(cursor.getInt(TYPE_COLUMN_INDEX));

            // Compatibility with states for UIs
            int taskState = cursor.getInt(STATE_COLUMN_INDEX);
            // Waiting, requested, created and cancelled rows load as paused. Every failure kind,
            // any row still marked as transferring, and -1 load as transfer-failed. Any other
            // state is kept. For example, a stored CANCELLED task loads as
            // STATE_TASK_TRANSACTION_PAUSE.
            if (taskState == FileTransferTask.STATE_TASK_REQUEST
                    || taskState == FileTransferTask.STATE_TASK_CREATE
                    || taskState == FileTransferTask.STATE_TASK_PENDING
                    || taskState == FileTransferTask.STATE_TASK_CANCELLED) {
                taskState = FileTransferTask.STATE_TASK_TRANSACTION_PAUSE;
            } else if (taskState == FileTransferTask.STATE_TASK_REQUEST_FAILED
                    || taskState == FileTransferTask.STATE_TASK_TRANSACTION_FAILED
                    || taskState == FileTransferTask.STATE_TASK_CREATE_FAILED) {
                taskState = FileTransferTask.STATE_TASK_TRANSACTION_FAILED;
            } else if (taskState == FileTransferTask.STATE_TASK_TRANSACTION
                    || taskState == -1) {
                taskState = FileTransferTask.STATE_TASK_TRANSACTION_FAILED;
            }

            task.setCurrentState(taskState);
            task.setRemotePath(cursor.getString(REMOTE_URL_COLUMN_INDEX));
            task.setSize(cursor.getLong(SIZE_COLUMN_INDEX));
            task.setOffset(cursor.getLong(OFFSET_COLUMN_INDEX));
            task.setmDate(cursor.getString(DATE_COLUMN_INDEX));
            String localPath = cursor.getString(LOCAL_URL_COLUMN_INDEX);
            task.setLocalPath(localPath);
            // The file name is derived only when a local path exists; otherwise the task keeps its
            // previous file name.
            if (localPath != null) {
                task.setFileName(FileHelper.getFileName(localPath));
            }

            task.setExtraInfoNum(cursor.getInt(EXTRA_INFO_NUM_COLUMN_INDEX));
            task.setData1(cursor.getString(DATA1_COLUMN_INDEX));
            task.setData2(cursor.getString(DATA2_COLUMN_INDEX));
            task.setData3(cursor.getString(DATA3_COLUMN_INDEX));
            task.setData4(cursor.getString(DATA4_COLUMN_INDEX));
            // account_id is read by column name because it has no fixed index above.
            task.setUidOfFile(cursor.getString(cursor.getColumnIndex("account_id")));
        }
    }


    /**
     * Writes the value into any named column of the row with this _id and returns the count of
     * rows updated, or -1 if the handler cannot be obtained.
     */
    public static int updateTask(Context context, long taskId, String value,
                                  String column){
        int result = -1;

        ContentValues values = new ContentValues();
        values.put(column, value);

        try {
            result = FileTaskDBHandler.getInstance(context).update("taskinfo",
                    values,
                    "_id=?",
                    new String[] { String.valueOf(taskId) });
        } catch (IOException e) {
            PCSLog.e(TAG, "abort updateTask failed : " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    
    /**
     * Update task table column with value for rows matching selection
     * 
     * @param context
     * @param value
     * @param column
     * @param selection
     * @param selectionArgs
     * @return rows number updated, -1 if failed.
     */
    public static int updateTask(Context context, String value,
                                 String column, String selection,
                                 String[] selectionArgs){
        // The selection decides which rows change. The value goes in as a string whatever the
        // column.
        int result = -1;
        ContentValues values = new ContentValues();
        values.put(column, value);

        try {
            result = FileTaskDBHandler.getInstance(context).update("taskinfo",
                    values,
                    selection,
                    selectionArgs);
        } catch (IOException e) {
            PCSLog.e(TAG, "abort updateTask failed : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }
    

    /**
     * Changes only offset_size for this task's row.
     */
    public static int updateTaskOffset(Context context, long taskId, long offset){
        int result = -1;

        ContentValues values = new ContentValues();
        values.put("offset_size", offset);

        try {
            result = FileTaskDBHandler.getInstance(context).update("taskinfo",
                    values,
                    "_id=?",
                    new String[] { String.valueOf(taskId) });
        } catch (IOException e) {
            PCSLog.e(TAG, "abort updateTaskOffset failed : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Offset and local MD5 (kept in data2) go in a single update, so a row never holds one without
     * the other.
     */
    public static int updateTaskOffsetAndMd5(Context context, long taskId,
                                             long offset, String localMd5){
        int result = -1;

        ContentValues values = new ContentValues();
        values.put("offset_size", offset);
        values.put("data2", localMd5);

        try {
            result = FileTaskDBHandler.getInstance(context).update("taskinfo",
                    values,
                    "_id=?",
                    new String[] { String.valueOf(taskId) });
        } catch (IOException e) {
            PCSLog.e(TAG, "abort updateTaskOffsetAndMD5 failed : "
                    + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Changes only the size column, which createTask left at 0.
     */
    public static int updateTaskSize(Context context, long taskId, long size){
        Log.i(TAG, "updateTaskSize: taskId:" + taskId + " size:" + size);
        int result = -1;

        ContentValues values = new ContentValues();
        values.put("size", size);

        try {
            result = FileTaskDBHandler.getInstance(context).update("taskinfo",
                    values,
                    "_id=?",
                    new String[] { String.valueOf(taskId) });
        } catch (IOException e) {
            PCSLog.e(TAG, "abort updateTaskSize failed : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * escapt is written to extra_info_num in the same update as the state, so both change
     * together.
     */
    public static int updateTaskState(Context context, long taskId, int state,
                                       int escapt){

        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("extra_info_num", escapt); 
        int num = -1;

        try {
            num = FileTaskDBHandler.getInstance(context).update("taskinfo",
                    values, "_id=?",
                    new String[] { String.valueOf(taskId) });
        } catch (IOException e) {
            PCSLog.e(TAG, "abort updateTaskState failed : " + e.getMessage());
            e.printStackTrace();
        }
        return num;
    }
}

/*
 * Reads the saved transfer tasks of one account back from the task database. Each taskinfo row
 * becomes an upload or download task object chosen by its type column, and these are either
 * returned as a list wired to a listener or handed one by one to a TaskStore; subfiletaskinfo rows
 * become SubFileInfo entries for one parent task. Every read goes through
 * TaskDatabase.getInstance, whose IOException each method catches, and every method closes its
 * cursor in a finally block. getSubFileInfoList and initTasks also catch all other exceptions and
 * keep what was read so far.
 */
package com.baidu.clouddisk.taskdb;

import android.content.Context;
import android.database.Cursor;

import com.baidu.upload.DownloadTask;
import com.baidu.upload.FileUploadTask;
import com.baidu.upload.FileUploadTask2;
import com.baidu.upload.FolderDownloadTask;
import com.baidu.upload.Logger;
import com.baidu.upload.SessionHolder;
import com.baidu.upload.SubFileInfo;
import com.baidu.upload.TransferTask2;

import java.io.IOException;
import java.util.ArrayList;

public class TaskDao {
    private static final String TAG = TaskDao.class.getName();
    /**
     * Column order matters: getFileTaskList and initTasks read the type with cursor.getInt(1), so
     * "type" must stay second.
     */
    private static final String[] TASK_COLUMNS = {"_id", "type", "state", "local_url", "remote_url", "date", "size", "offset_size", "extra_info_num", "data1", "data2", "data3", "data4"};
    private static final String[] STATE_COLUMNS = {"_id", "state"};
    private static final String[] SUBFILE_COLUMNS = {"_id", "remote_url", "local_url", "is_dir", "size", "offset_size"};
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TaskDao instance = null;

    public static TaskDao getInstance() {
        if (instance == null) {
            instance = new TaskDao();
        }
        return instance;
    }

    /**
     * Returns the sub-file rows of one task for one account whose _id is greater than
     * previousSubFileTaskId, so passing the _id of the last entry already handled continues after
     * it. No orderBy is given, so rows come in whatever order the query returns them.
     */
    public ArrayList<SubFileInfo> getSubFileInfoList(Context context, String accountId, long taskId, long previousSubFileTaskId, int taskType) {
        ArrayList<SubFileInfo> subFileList = new ArrayList<>();
        Cursor cursor = null;
        Logger.debug(TAG, "------------------getSubFileInfoListFromDB-------------------" + accountId);
        try {
            cursor = TaskDatabase.getInstance(context).queryRows("subfiletaskinfo", SUBFILE_COLUMNS, "account_id=? and task_id=? and _id>?", new String[]{accountId, Long.toString(taskId), Long.toString(previousSubFileTaskId)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    // Type 3 rows take their path from remote_url; rows of every other type take
                    // it from local_url.
                    String path = taskType == 3 ? cursor.getString(cursor.getColumnIndexOrThrow("remote_url")) : cursor.getString(cursor.getColumnIndexOrThrow("local_url"));
                    boolean isDir = cursor.getLong(cursor.getColumnIndexOrThrow("is_dir")) > 0;
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                    subFileList.add(new SubFileInfo(_id, path, isDir, size, cursor.getLong(cursor.getColumnIndexOrThrow("offset_size"))));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(TAG, "------------------getFileTaskListFromDb-------------------");
        return subFileList;
    }

    /**
     * Builds one task object per taskinfo row of the account, attaches the listener to each, and
     * skips rows whose type is not 0 to 3. An IOException ends the read and returns the tasks
     * built so far; any other exception reaches the caller after the cursor is closed.
     */
    public ArrayList<TransferTask2> getFileTaskList(String accountId, Context context, ExtendedTaskCallback listener) {
        ArrayList<TransferTask2> diskTaskList = new ArrayList<>();
        Cursor cursor = null;
        Logger.debug(TAG, "------------------getFileTaskListFromDb-------------------" + accountId);
        try {
            cursor = TaskDatabase.getInstance(context).queryRows("taskinfo", TASK_COLUMNS, "account_id=?", new String[]{accountId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TransferTask2 task = null;
                    // For example, a row with type 3 becomes a FolderDownloadTask, while a row
                    // with type 7 leaves task null and is dropped.
                    switch (cursor.getInt(1)) {
                        case 0:
                            task = new FileUploadTask2(context, cursor);
                            break;
                        case 1:
                            task = new DownloadTask(context, cursor);
                            break;
                        case 2:
                            task = new FileUploadTask(context, cursor);
                            break;
                        case 3:
                            task = new FolderDownloadTask(context, cursor);
                            break;
                    }
                    if (task != null) {
                        task.setFileTaskListener(listener);
                        diskTaskList.add(task);
                        Logger.debug(TAG, task.toString());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(TAG, "------------------getFileTaskListFromDb-------------------");
        return diskTaskList;
    }

    /**
     * Uses the same type mapping as getFileTaskList, but builds each task with a null Context and
     * no listener and adds it straight to the store. A null store returns before any query, and
     * any exception stops loading and leaves the tasks already added in the store.
     */
    public void initTasks(String accountId, Context context, TaskStore taskStore) {
        Logger.info(TAG, "initTasksFromDB : " + accountId);
        if (taskStore == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = TaskDatabase.getInstance(context).queryRows("taskinfo", TASK_COLUMNS, "account_id=?", new String[]{accountId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    switch (cursor.getInt(1)) {
                        case 0:
                            taskStore.addTask(new FileUploadTask2(null, cursor));
                            break;
                        case 1:
                            taskStore.addTask(new DownloadTask(null, cursor));
                            break;
                        case 2:
                            taskStore.addTask(new FileUploadTask(null, cursor));
                            break;
                        case 3:
                            taskStore.addTask(new FolderDownloadTask(null, cursor));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds the stored row that matches the current session user and the task's type, and reports
     * whether it is in a state other than completed. Only the first matching row is checked, and
     * the result is false when no row matches or the database cannot be obtained.
     */
    public static boolean isTaskAlive(Context context, TransferTask2 task) {
        boolean alive = false;
        Cursor cursor = null;
        String selection = "account_id=? and remote_url=? and type=? ";
        // Concatenating with "" turns the int type into its decimal string for binding.
        String[] selectionArgs = {SessionHolder.getInstance().getUsername(), task.getRemotePath(), task.getType() + ""};
        // Types 1 and 3, which getFileTaskList maps to DownloadTask and FolderDownloadTask, are
        // matched on local_url instead of remote_url.
        if (task.getType() == 1 || task.getType() == 3) {
            selection = "account_id=? and local_url=? and type=? ";
            selectionArgs = new String[]{SessionHolder.getInstance().getUsername(), task.getLocalPath(), task.getType() + ""};
        }
        try {
            try {
                cursor = TaskDatabase.getInstance(context).queryRows("taskinfo", STATE_COLUMNS, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int stateIndex = cursor.getColumnIndex("state");
                    if (stateIndex != -1) {
                        // a stored task counts as alive unless its state is 110
                        alive = cursor.getInt(stateIndex) != TransferTask2.STATE_COMPLETED;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return alive;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

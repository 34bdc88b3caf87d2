/*
 * Operations on a set of transfer tasks addressed by long ids: adding and looking up tasks,
 * pausing, resuming, retrying, cancelling and deleting them, listeners registered by direction and
 * kind, and loading, saving and stopping them in bulk. TaskDao.initTasks fills a store through
 * addTask.
 */
package com.baidu.clouddisk.taskdb;

import com.baidu.upload.TransferDirection;
import com.baidu.upload.TransferKind;
import com.baidu.upload.TransferTask2;

import java.util.List;

public interface TaskStore {
    long addTask(TransferTask2 transferTask);

    void addProgressListener(TransferDirection transferDirection);

    void addStateListener(TransferKind transferKind);

    void cancelTask(long taskId);

    void clearTasks();

    boolean containsTask(TransferTask2 transferTask);

    void deleteTask(long taskId);

    List getAllTasks();

    TransferTask2 getTask(long taskId);

    void loadTasks();

    void pauseTask(long taskId);

    void removeProgressListener(TransferDirection transferDirection);

    void removeStateListener(TransferKind transferKind);

    void removeTaskById(long taskId);

    void resumeTask(long taskId);

    void retryTask(long taskId);

    void saveTasks();

    void stopAll();
}

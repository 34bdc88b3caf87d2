/*
 * Contract for a component that holds file-transfer tasks and drives them: a lifecycle of init,
 * start, stop and destroy; adding tasks and looking them up by the id addTask returns; and pause,
 * resume, remove and restart calls, per task or per account and task type, that report through an
 * IFileTaskListener.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.util.List;

public interface FileTaskProcessorInterface {
    void init();

    void start();

    void stop();

    boolean isTaskExistInProcessor(Context context, String mUid,
                                   FileTransferTask newTask);

    /**
     * Returns the long id that getTask and the per-task start, pause, resume and remove calls
     * take.
     */
    long addTask(FileTransferTask task);

    List<FileTransferTask> getFileTaskList();

    FileTransferTask getTask(long taskId);

    void startTask(long taskId, IFileTaskListener l);

    void pauseTask(long taskId, IFileTaskListener l);

    void resumeTask(long taskId, IFileTaskListener l);

    void pauseAllTasks(AccountInfo account, FileTaskStatusBean.TaskType taskType,
                       IFileTaskListener l);

    void resumeAllTask(AccountInfo account, FileTaskStatusBean.TaskType taskType,
                       IFileTaskListener l);

    void removeTask(long taskId, IFileTaskListener l);

    void removeAllTask(AccountInfo account, FileTaskStatusBean.TaskType taskType,
                       IFileTaskListener l);

    void restartAllTask(AccountInfo account, FileTaskStatusBean.TaskType taskType,
                       IFileTaskListener l);
     
    void destroy();
}

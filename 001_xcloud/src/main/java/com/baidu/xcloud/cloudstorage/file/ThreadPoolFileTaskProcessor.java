/*
 * Keeps an in-memory registry of upload and download transfer tasks and runs each one on one of
 * two fixed-size thread pools, chosen by the task's class. init() must run first: it creates the
 * lock object and both executors, and most methods check that lock and do nothing once destroy()
 * has set it back to null. Added tasks are stored both in an ordered list and in an id-keyed map
 * under the lock. Start, resume and restart paths call task.start and then submit the task to the
 * matching pool. Pause only calls task.pause, while removal also deletes the task from both
 * collections.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean.TaskType;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each public operation goes through getTask or mTaskListLock, so the id map and the lock are the
 * shared state every path depends on.
 */
public class ThreadPoolFileTaskProcessor implements FileTaskProcessorInterface {
    private static final String TAG = "ThreadPoolFileTaskProcessor";
    /**上传并发数*/
    private int mUploadThreadCount = 1;
    /**下载并发数*/
    private int mDownloadThreadCount = 1;

    /**
     * Insertion-ordered tasks; although the list is synchronized, every iteration here also holds
     * mTaskListLock so that iterating and modifying don't interleave.
     */
    private final List<FileTransferTask> mTaskList;
    /**
     * Id lookup used by getTask; kept in step with mTaskList by addTask, removeTask and
     * removeAllTask.
     */
    private final Map<Long, FileTransferTask> mIdToFileTaskMap;
    /**
     * Null before init() and after destroy(), so it doubles as the "processor is live" flag
     * checked by most methods.
     */
    private Object mTaskListLock;

    private ThreadPoolExecutor mDownloadExecutor = null;
    private ThreadPoolExecutor mUploadExecutor = null;
    /**
     * Unbounded queues, so each pool never grows past its core size; both are replaced with fresh
     * queues in init().
     */
    private BlockingQueue<Runnable> sDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
    private BlockingQueue<Runnable> sUploadWorkQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Static and shared by both pools, so one counter numbers threads across every pool and every
     * instance.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            PCSLog.d(TAG,"----------AsyncTask -----------------");
            return new Thread(r, "AsyncTask -----------------" + mCount.getAndIncrement());
        }
    };

    /**
     * Only stores the pool sizes and builds the collections; no executor or lock exists until
     * init() is called.
     */
    public ThreadPoolFileTaskProcessor(int uploadThreadCount, int downloadThreadCount) {
        this.mUploadThreadCount = uploadThreadCount;
        this.mDownloadThreadCount = downloadThreadCount;
        mTaskList = Collections.synchronizedList(new ArrayList<FileTransferTask>());
        mIdToFileTaskMap = new ConcurrentHashMap<Long, FileTransferTask>();
    }

    /**
     * DOWNLOAD and UPLOAD match only tasks of that subclass, ALL matches any task, and a null type
     * matches nothing.
     */
    private boolean matchPauseTaskType(TaskType pauseTaskType, FileTransferTask task) {
        return (((pauseTaskType == TaskType.DOWNLOAD) && (task instanceof FileDownloadTask)) ||
                ((pauseTaskType == TaskType.UPLOAD) && (task instanceof FileUploadTask)) ||
                (pauseTaskType == TaskType.ALL));
    }

    /**
     * Same test as matchPauseTaskType, used by the remove path.
     */
    private boolean matchTaskType(TaskType taskType, FileTransferTask task) {
        return (((taskType == TaskType.DOWNLOAD) && (task instanceof FileDownloadTask)) ||
                ((taskType == TaskType.UPLOAD) && (task instanceof FileUploadTask)) ||
                (taskType == TaskType.ALL));
    }

    /**
     * With isResume true only tasks in the paused state are started; with false every matching
     * task is started whatever its state.
     */
    private void resumeOrRestartAllTask(AccountInfo accountInfo, TaskType resumeTaskType, IFileTaskListener fileTaskListener, boolean isResume) {
        // Matching tasks are copied while the lock is held, so the start loop below works on a
        // snapshot rather than on the live list.
        List<FileTransferTask> tasks = new ArrayList<FileTransferTask>();
        if (mTaskListLock != null) {
            synchronized (mTaskListLock) {
                for (FileTransferTask task: this.mTaskList) {
                    if (task.isTaskOfUser(accountInfo)) {
                        tasks.add(task);
                    }
                }
            }
        }

        for (FileTransferTask task: tasks) {
            if (task == null) {
                PCSLog.d(TAG, "task null");
                continue;
            }
            if (matchPauseTaskType(resumeTaskType, task)) {
                if (isResume) {
                    if (task.getCurrentState() == FileTransferTask.STATE_TASK_TRANSACTION_PAUSE) {
                        // Bulk resume and restart pass isTaskRun false, while single-task
                        // resumeTask and startTask pass true.
                        startTask(task.getTaskId(), fileTaskListener, false);
                    }
                }
                else {
                    startTask(task.getTaskId(), fileTaskListener, false);
                }
            }
        }

        tasks.clear();
    }

    /**
     * Looks the task up by id, optionally swaps its listener, calls task.start, then submits it to
     * the pool matching its class.
     */
    private void startTask(long taskId, IFileTaskListener fileTaskListener, boolean isTaskRun) {
        PCSLog.d(TAG, "startTask--------start----");
        FileTransferTask task = getTask(taskId);
        if (task != null) {
            if (fileTaskListener != null) {
                task.setFileTaskListener(fileTaskListener);
            }

            // task.start runs before the lock check below, so a task is started even when it then
            // isn't submitted.
            task.start(isTaskRun);
            Object lock = mTaskListLock;
            if (lock != null) {
                synchronized (lock) {
                    if (lock == mTaskListLock) {
                        // A task that is neither a download nor an upload task is started but
                        // never submitted to a pool.
                        if (task instanceof FileDownloadTask) {
                            mDownloadExecutor.execute(task);
                        }
                        else if (task instanceof FileUploadTask){
                            mUploadExecutor.execute(task);
                        }
                    }
                }
            }

        }
        else {
            PCSLog.d(TAG, "task null");
        }
        PCSLog.d(TAG, "startTask--------end----");
    }

    /**
     * Returns the task's id, or -1 for null; the id is returned even when the processor isn't
     * initialized and nothing is stored.
     */
    @Override
    public long addTask(FileTransferTask task) {
        PCSLog.d(TAG, "addTask taskId:" + (task != null ? task.getTaskId() : -1));
        long taskId = -1;
        if (task != null) {
            taskId = task.getTaskId();
            if(mTaskListLock != null) {
                synchronized (mTaskListLock) {
                    // List duplicates are found by equals and map duplicates by id, separately, so
                    // a distinct object reusing an existing id is added to the list but not the
                    // map.
                    if (!mTaskList.contains(task)) {
                        mTaskList.add(task);
                    } else {
                        PCSLog.e(TAG, "task has exist in mTaskList, taskid=" + taskId);
                    }
                    if(!mIdToFileTaskMap.containsKey(taskId)) {
                        mIdToFileTaskMap.put(taskId, task);
                    }
                    else{
                        PCSLog.e(TAG, "task has exist in mIdToFileTaskMap, taskid=" + taskId);
                    }
                }
            }
        }
        return taskId;
    }

    /**
     * Under the lock it empties both collections, interrupts running work and drops queued work
     * via shutdownNow, and nulls the lock last so later calls become no-ops until init() runs
     * again.
     */
    @Override
    public void destroy() {
        PCSLog.d(TAG, "destroy()---------");
        if (mTaskListLock != null) {
            synchronized (mTaskListLock) {
                mTaskList.clear();
                mIdToFileTaskMap.clear();

                if (mDownloadExecutor != null) {
                    mDownloadExecutor.shutdownNow();
                    mDownloadExecutor = null;
                }

                if (mUploadExecutor != null) {
                    mUploadExecutor.shutdownNow();
                    mUploadExecutor = null;
                }
                mTaskListLock = null;
            }
        }
    }

    /**
     * Returns a read-only view backed by the live list, so it reflects later adds and removes;
     * returns null before init or after destroy.
     */
    @Override
    public List<FileTransferTask> getFileTaskList() {
        List<FileTransferTask> taskList = null;
        if (mTaskListLock != null) {
            synchronized (mTaskListLock) {
                taskList = Collections.unmodifiableList(mTaskList);
            }
        }
        return taskList;
    }

    /**
     * Null when the id is unknown or the processor is not initialized.
     */
    @Override
    public FileTransferTask getTask(long taskId) {
        FileTransferTask task = null;
        if(mTaskListLock != null) {
            synchronized (mTaskListLock) {
                task = mIdToFileTaskMap.get(taskId);
            }
        }
        return task;
    }

    @Override
    public void init() {
        // The lock is created first because the other methods treat a non-null lock as a sign that
        // the executors exist.
        mTaskListLock = new Object();

        PCSLog.d(TAG, "init()---------");
        sDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        sUploadWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Core and maximum sizes are equal and keep-alive is 0 ms, so the pool holds a fixed
        // thread count and idle threads do not time out.
        mDownloadExecutor = new ThreadPoolExecutor(mDownloadThreadCount, mDownloadThreadCount,
                0, TimeUnit.MILLISECONDS, sDownloadWorkQueue, sThreadFactory);

        mUploadExecutor = new ThreadPoolExecutor(mUploadThreadCount, mUploadThreadCount,
                0, TimeUnit.MILLISECONDS, sUploadWorkQueue, sThreadFactory);

        // Warm up both pools by submitting empty runnables
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                PCSLog.d(TAG, "----empty runnable------");
            }
        };
        // Submits twice the thread count; with a download count of 2, the first two runnables each
        // create a core thread and the other two wait in the queue.
        for (int i = 0; i < mDownloadThreadCount * 2; i++) {
            mDownloadExecutor.execute(runable);
        }

        for (int i = 0; i < mUploadThreadCount * 2; i++) {
            mUploadExecutor.execute(runable);
        }
    }

    /**
     * Looks for a non-finished task at the same place: for an upload it matches the remote path,
     * for a download the local path, comparing against existing tasks of either kind.
     */
    @Override
    public boolean isTaskExistInProcessor(Context ctx, String accountId, FileTransferTask newTask) {
        synchronized (mTaskListLock) {
            List<FileTransferTask> tasks = mTaskList;
            if (tasks != null) {
                int type = newTask.getType();
                String localPath = newTask.getLocalPath();
                String remotePath = newTask.getRemotePath();
                for (FileTransferTask task : tasks) {
                    if (task != null && task.getCurrentState() != FileTransferTask.STATE_TASK_DONE) {
                        // Any other type matches nothing in memory and falls through to the
                        // database check.
                        switch (type) {
                            case FileTransferTask.TYPE_TASK_UPLOAD:
                                if (task.getRemotePath().equals(remotePath)) {
                                    PCSLog.d(TAG, remotePath + " has already exist");
                                    return true;
                                }
                                break;
                            case FileTransferTask.TYPE_TASK_DOWNLOAD:
                                if (task.getLocalPath().equals(localPath)) {
                                    PCSLog.d(TAG, localPath + " has already exist");
                                    return true;
                                }
                                break;
                        }
                    }
                }
            }
        }
        FileDBHandler.getInstance();
        // Reached only when no in-memory task matched; the answer then comes from the stored tasks
        // for this account.
        return FileDBHandler.checkExistTask(ctx, accountId, newTask);
    }

    @Override
    public void pauseAllTasks(AccountInfo accountInfo, TaskType pauseTaskType, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "pauseAllTasks--------begin----pauseTaskType=" + pauseTaskType);
        List<FileTransferTask> tasks = new ArrayList<FileTransferTask>();
        if (mTaskListLock != null) {
            synchronized (mTaskListLock) {
                for (FileTransferTask task: this.mTaskList) {
                    if (task.isTaskOfUser(accountInfo)) {
                        tasks.add(task);
                    }
                }
            }
        }

        for (FileTransferTask task: tasks) {
            if (task == null) {
                PCSLog.d(TAG, "task null");
                continue;
            }
            if (matchPauseTaskType(pauseTaskType, task)) {
                int state = task.getCurrentState();
                if (state == FileTransferTask.STATE_TASK_PENDING || state == FileTransferTask.STATE_TASK_TRANSACTION) {
                    // Bulk pause passes isAlter false, while the single-task override passes true.
                    pauseTask(task.getTaskId(), fileTaskListener, false);
                }
            }
        }
        tasks.clear();
        PCSLog.d(TAG, "pauseAllTasks----end--------");
    }

    /**
     * Swaps in the listener when one is given and forwards isAlter to task.pause; an unknown id is
     * only logged.
     */
    public void pauseTask(long taskId, IFileTaskListener fileTaskListener, boolean isAlter) {
        FileTransferTask task = getTask(taskId);
        if (task != null) {
            if (fileTaskListener != null) {
                task.setFileTaskListener(fileTaskListener);
            }
            task.pause(isAlter);
        }
        else {
            PCSLog.d(TAG, "task null");
        }
    }

    @Override
    public void pauseTask(long taskId, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "pauseTask--------begin----");
        pauseTask(taskId, fileTaskListener, true);
        PCSLog.d(TAG, "pauseTask----end--------");
    }

    @Override
    public void removeAllTask(AccountInfo accountInfo, TaskType removeTaskType, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "removeAllTask----begin--------");
        List<FileTransferTask> tasks = new ArrayList<FileTransferTask>();
        if (mTaskListLock != null) {
            synchronized (mTaskListLock) {
                for (FileTransferTask task : this.mTaskList) {
                    if (task.isTaskOfUser(accountInfo)) {
                        tasks.add(task);
                    }
                }

                for (FileTransferTask task: tasks) {
                    if (task == null) {
                        PCSLog.d(TAG, "task null");
                        continue;
                    }

                    if (matchTaskType(removeTaskType, task)) {
                        // Bulk removal passes false to task.remove, while removeTask passes true.
                        task.remove(false);
                        // Safe to modify mTaskList here because the loop iterates the copied list,
                        // not mTaskList itself.
                        mTaskList.remove(task);
                        mIdToFileTaskMap.remove(task.getTaskId());
                    }
                }
            }
        }
        tasks.clear();
        PCSLog.d(TAG, "removeAllTask----end--------");
    }
    @Override
    public void removeTask(long taskId, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "removeTask--------start----");
        FileTransferTask task = getTask(taskId);
        if (task != null) {
            if (fileTaskListener != null) {
                task.setFileTaskListener(fileTaskListener);
            }
            task.remove(true);
        }
        else {
            PCSLog.d(TAG, "task null");
        }
        if (mTaskListLock != null) {
            synchronized (mTaskListLock) {
                if (task != null) {
                    mTaskList.remove(task);
                    mIdToFileTaskMap.remove(taskId);
                }
            }
        }
        PCSLog.d(TAG, "removeTask--------end----");
    }

    @Override
    public void restartAllTask(AccountInfo accountInfo, TaskType restartTaskType, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "restartAllTask----begin--------");
        resumeOrRestartAllTask(accountInfo, restartTaskType, fileTaskListener, false);
        PCSLog.d(TAG, "restartAllTask----end--------");
    }

    @Override
    public void resumeAllTask(AccountInfo accountInfo, TaskType resumeTaskType, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "resumeAllTask----begin--------");
        resumeOrRestartAllTask(accountInfo, resumeTaskType, fileTaskListener, true);
        PCSLog.d(TAG, "resumeAllTask----end--------");
    }

    @Override
    public void resumeTask(long taskId, IFileTaskListener fileTaskListener) {
        PCSLog.d(TAG, "resumeTask--------begin----");
        startTask(taskId, fileTaskListener, true);
        PCSLog.d(TAG, "resumeTask----end--------");
    }

    @Override
    public void start() {

        if (mTaskListLock != null) {
            PCSLog.d(TAG, "start()---------");
            synchronized (mTaskListLock) {
                for (FileTransferTask task : this.mTaskList) {
                    if (task.taskNeedRun()) {
                        startTask(task.getTaskId(), null);
                    }
                }
            }
        }
    }

    @Override
    public void startTask(long taskId, IFileTaskListener fileTaskListener) {
        startTask(taskId, fileTaskListener, true);
    }

    @Override
    public void stop() {

        if (mTaskListLock != null) {
            PCSLog.d(TAG, "stop()---------");
            synchronized (mTaskListLock) {
                for (FileTransferTask task : this.mTaskList) {
                    if (task.taskRunning()) {
                        task.pause(true);
                    }
                }
            }
        }
    }
}

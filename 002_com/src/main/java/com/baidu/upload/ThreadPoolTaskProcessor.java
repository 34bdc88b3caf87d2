/*
 * Keeps transfer tasks in a list plus an id map, and runs them on two fixed-size pools: one for
 * download-type tasks (types 1 and 3) and one for upload-type tasks (types 0 and 2). loadTasks
 * must run first, because it creates the lock, queues and pools; until then the methods that test
 * the lock do nothing or return null or false. saveTasks undoes this by clearing both collections,
 * stopping the pools and nulling the lock. resumeTask, cancelTask and deleteTask change a task's
 * state and hand it to submitTask, while the group methods copy the list under the lock and act on
 * matching tasks by state.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.baidu.clouddisk.taskdb.TaskStore;

/**
 * Package: com.baidu.upload
 * ClassName: ThreadPoolTaskProcessor
 * Description: 线程池任务处理
 */
public class ThreadPoolTaskProcessor implements TaskStore {
    private static final String LOG_TAG = "ThreadPoolFileTaskProcessor";
    private static final ThreadFactory threadFactory = new AsyncTaskThreadFactory();
    /**
     * All added tasks in insertion order; it is a synchronized list, but compound steps here still
     * run under lock.
     */
    private final List taskList;
    /**
     * Maps task id to task and is kept in step with taskList by addTask, pauseTask,
     * removeProgressListener and saveTasks.
     */
    private final Map taskIdMap;
    /**
     * Null until loadTasks and again after saveTasks; methods test it to tell whether the
     * processor is running.
     */
    private Object lock;
    /**
     * Pool sizes from the constructor. loadTasks uses each as both core and maximum size, and
     * doubles it for the warm-up count.
     */
    private int uploadThreads = 1;
    private int downloadThreads = 1;
    private ThreadPoolExecutor downloadExecutor = null;
    private ThreadPoolExecutor uploadExecutor = null;
    /**
     * Unbounded work queues for the pools; loadTasks replaces these initial ones with fresh
     * queues.
     */
    private BlockingQueue downloadQueue = new LinkedBlockingQueue();
    private BlockingQueue uploadQueue = new LinkedBlockingQueue();

    public ThreadPoolTaskProcessor(int uploadThreads, int downloadThreads) {
        this.uploadThreads = uploadThreads;
        this.downloadThreads = downloadThreads;
        taskList = Collections.synchronizedList(new ArrayList());
        taskIdMap = new ConcurrentHashMap();
    }

    /**
     * ALL matches every task, DOWNLOAD matches types 1 and 3, and UPLOAD matches types 0 and 2.
     * For example, a type 2 task gives true for UPLOAD and false for DOWNLOAD.
     */
    private boolean isTaskOfType(TransferKind type, TransferTask2 transferTask) {
        int taskType = transferTask.getType();
        return type == TransferKind.DOWNLOAD && (1 == taskType || 3 == taskType)
                || type == TransferKind.UPLOAD && (0 == taskType || 2 == taskType) || type == TransferKind.ALL;
    }

    /**
     * Same grouping as isTaskOfType, keyed by TransferDirection instead of TransferKind.
     */
    private boolean isTaskOfGroup(TransferDirection group, TransferTask2 transferTask) {
        int type = transferTask.getType();
        return group == TransferDirection.DOWNLOAD && (1 == type || 3 == type)
                || group == TransferDirection.UPLOAD && (0 == type || 2 == type) || group == TransferDirection.ALL;
    }

    /**
     * 添加任务接口
     *
     * @param task 待添加的任务
     * @return 任务id, 已存在同名任务时返回-1
     */
    @Override
    public long addTask(TransferTask2 task) {
        long taskId = -1;
        if (task != null) {
            taskId = task.getTaskId();
            // The id comes from the task itself, while duplicates are found by containsTask, which
            // compares paths rather than ids.
            if (containsTask(task)) {
                // Download types 1 and 3 report code 39004 and every other type reports 39005,
                // both with the same message.
                switch (task.getType()) {
                    case 3:
                    case 1:
                        task.notifyResult(39004,
                                "file with same name already exist");
                        break;

                    default:
                        task.notifyResult(39005,
                                "file with same name already exist");
                }

                return -1L;
            }
            // Before loadTasks the id is still returned, but the task is stored in neither
            // collection.
            if (lock != null) {
                synchronized (lock) {
                    // Each collection is checked separately, so a task already present by identity
                    // or by id is logged and not added twice.
                    if (!taskList.contains(task)) {
                        taskList.add(task);
                    } else {
                        Logger.error(LOG_TAG, "task has exist in mTaskList, taskid=" + taskId);
                    }
                    if (!taskIdMap.containsKey(taskId)) {
                        taskIdMap.put(taskId, task);
                    } else {
                        Logger.error(LOG_TAG, "task has exist in mIdToFileTaskMap, taskid=" + taskId);
                    }
                }
            }
        }
        return taskId;
    }

    @Override
    public void clearTasks() {
        if (lock == null)
            return;

        // Every task whose isReady is true is started through resumeTask; getTask inside it takes
        // this same lock again, which Java monitors allow.
        synchronized (lock) {
            Iterator it = taskList.iterator();
            do {
                if (!it.hasNext())
                    break;

                TransferTask2 task = (TransferTask2) it.next();
                if (task.isReady())
                    resumeTask(task.getTaskId());
            } while (true);
        }
    }

    @Override
    public void removeTaskById(long taskId) {
        Logger.debug(LOG_TAG, "pauseTask--------begin----");
        // A task that is not completed is asked to pause via pauseRequest, and it stays in both
        // collections.
        TransferTask2 transferTask = getTask(taskId);
        if (transferTask != null) {
            if (TransferTask2.STATE_COMPLETED == transferTask.getState())
                Logger.debug(LOG_TAG, "task is Done or Failed, cancel pause action ");
            else
                transferTask.pauseRequest();
        } else {
            Logger.debug(LOG_TAG, "task null");
        }
        Logger.debug(LOG_TAG, "pauseTask----end--------");
    }

    @Override
    public void addStateListener(TransferKind tasksKind) {
        Logger.debug(LOG_TAG, "pauseAllTasks--------begin----pauseTaskType=" + tasksKind.toString());
        List lTaskList = new ArrayList();
        if (lock != null) {
            // The list is copied under the lock and the per-task calls then run on the copy
            // without holding it, so changes to taskList during those calls do not disturb the
            // loop.
            synchronized (lock) {
                TransferTask2 transferTask;
                for (Iterator it = taskList.iterator(); it.hasNext(); lTaskList.add(transferTask))
                    transferTask = (TransferTask2) it.next();

            }
        }
        TransferTask2 t;
        for (Iterator its = lTaskList.iterator(); its.hasNext(); ) {
            t = (TransferTask2) its.next();
            if (t == null) {
                Logger.debug(LOG_TAG, "task null");
            } else if (isTaskOfType(tasksKind, t)) {
                int state = t.getState();
                // Tasks of the kind in STATE_WAITING or state 104 go to retryTask, which calls
                // pauseTaskWithState on them.
                if (TransferTask2.STATE_WAITING == state || 104 == state)
                    retryTask(t.getTaskId());
            }
        }

        lTaskList.clear();
        Logger.debug(LOG_TAG, "pauseAllTasks----end--------");
    }

    @Override
    public void addProgressListener(TransferDirection group) {
        List lTaskList = new ArrayList();
        if (lock != null) {
            synchronized (lock) {
                TransferTask2 ft;
                for (Iterator it = taskList.iterator(); it.hasNext(); lTaskList.add(ft))
                    ft = (TransferTask2) it.next();

            }
        }
        TransferTask2 t;
        for (Iterator it = lTaskList.iterator(); it.hasNext(); ) {
            t = (TransferTask2) it.next();
            if (t == null) {
                Logger.debug(LOG_TAG, "task null");
            } else if (isTaskOfGroup(group, t)) {
                int state = t.getState();
                // Tasks of the group in STATE_PAUSED or state 106 go to deleteTask, which applies
                // resumeTaskWithState and resubmits them to their pool.
                if (TransferTask2.STATE_PAUSED == state || 106 == state)
                    deleteTask(t.getTaskId());
            }
        }

        lTaskList.clear();
        Logger.debug(LOG_TAG, "startAllTasks----end--------");
    }

    /**
     * 加载任务, 启动处理
     */
    @Override
    public void loadTasks() {
        //启动线程池, 下载任务队列, 上传线程池
        lock = new Object();
        downloadQueue = new LinkedBlockingQueue();
        uploadQueue = new LinkedBlockingQueue();
        // Core and maximum size are equal, so each pool has a fixed thread count; the queues are
        // unbounded, so execute queues extra work rather than rejecting it.
        downloadExecutor = new ThreadPoolExecutor(downloadThreads,
                downloadThreads, 0, TimeUnit.MILLISECONDS, downloadQueue, threadFactory);
        uploadExecutor = new ThreadPoolExecutor(uploadThreads, uploadThreads,
                0, TimeUnit.MILLISECONDS, uploadQueue, threadFactory);
        // The no-op runnables make each pool start its threads now instead of on the first real
        // task. Each loop submits twice its own pool's thread count.
        Runnable empty = new EmptyRunnable(this);
        int i = 0;
        for (int count = downloadThreads * 2; i < count; i++)
            downloadExecutor.execute(empty);

        i = 0;
        for (int count = uploadThreads * 2; i < count; i++)
            uploadExecutor.execute(empty);

    }

    @Override
    public void pauseTask(long taskId) {
        Logger.debug(LOG_TAG, "removeTask--------start----");
        // The task is released through pauseAndRelease and then dropped from both collections, so
        // getTask no longer finds it.
        TransferTask2 t = getTask(taskId);
        if (t != null)
            t.pauseAndRelease();
        else
            Logger.debug(LOG_TAG, "task null");
        if (lock != null) {
            synchronized (lock) {
                if (t != null) {
                    taskList.remove(t);
                    taskIdMap.remove(taskId);
                }
            }
        }

        Logger.debug(LOG_TAG, "removeTask--------end----");
    }

    @Override
    public void removeStateListener(TransferKind type) {
        List lTaskList = new ArrayList();
        if (lock != null) {
            synchronized (lock) {
                TransferTask2 ft;
                for (Iterator it = taskList.iterator(); it.hasNext(); lTaskList.add(ft))
                    ft = (TransferTask2) it.next();

            }
        }
        TransferTask2 t;
        for (Iterator its = lTaskList.iterator(); its.hasNext(); ) {
            t = (TransferTask2) its.next();
            if (t == null) {
                Logger.debug(LOG_TAG, "task null");
            } else if (isTaskOfType(type, t) && t.getState() == TransferTask2.STATE_PAUSED)
                deleteTask(t.getTaskId());
        }

        lTaskList.clear();
        Logger.debug(LOG_TAG, "pauseAllTasks----end--------");
    }

    @Override
    public void removeProgressListener(TransferDirection type) {
        List lTaskList = new ArrayList();
        if (lock != null) {
            synchronized (lock) {
                TransferTask2 ft;
                for (Iterator it = taskList.iterator(); it.hasNext(); lTaskList.add(ft))
                    ft = (TransferTask2) it.next();

                TransferTask2 t;
                // This loop runs on the copy while still holding the lock, so removing from
                // taskList inside it does not break the iteration.
                for (Iterator it = lTaskList.iterator(); it.hasNext(); ) {
                    t = (TransferTask2) it.next();
                    if (t == null) {
                        Logger.debug(LOG_TAG, "task null");
                    } else if (isTaskOfGroup(type, t)) {
                        // Each matching task is paused and removed from both collections; with
                        // ALL, both collections end up empty.
                        t.pause();
                        taskList.remove(t);
                        taskIdMap.remove(t.getTaskId());
                    }
                }

            }
        }
        lTaskList.clear();
        Logger.debug(LOG_TAG, "pauseAllTasks----end--------");
    }

    /**
     * Looks for an unfinished stored task that clashes with the given one, choosing the rule by
     * the new task's type rather than the stored task's type.
     */
    @Override
    public boolean containsTask(TransferTask2 task) {
        if (lock != null) {
            synchronized (lock) {
                List list = taskList;
                if (list != null) {
                    int type = task.getType();
                    String locPath = task.getPath();
                    String remotePath = task.getRemotePath();
                    TransferTask2 t;
                    for (Iterator tit = list.iterator(); tit.hasNext(); ) {
                        t = (TransferTask2) tit.next();
                        // Completed tasks never count as clashes, so a finished transfer can be
                        // added again.
                        if (t != null && t.getState() != TransferTask2.STATE_COMPLETED) {
                            switch (type) {
                                // For types 0 and 1, an equal remote path or an equal local path
                                // alone is a clash.
                                case 0:
                                    if (t.getRemotePath().equals(remotePath)) {
                                        Logger.debug(LOG_TAG, remotePath + " has already exist");
                                        return true;
                                    }
                                    break;

                                case 1:
                                    if (t.getPath().equals(locPath)) {
                                        Logger.debug(LOG_TAG, locPath + " has already exist");
                                        return true;
                                    }
                                    break;

                                case 2:
                                    // Type 2 clashes when the remote paths match and the local
                                    // file names, meaning the text after the last '/', are equal;
                                    // with no '/', lastIndexOf gives -1 and the whole path is
                                    // used. For example, '/a/x.jpg' and '/b/x.jpg' with the same
                                    // remote path clash. A null path throws NullPointerException,
                                    // which is caught so that pair simply does not match.
                                    try {
                                        if (t.getRemotePath().equals(remotePath)) {
                                            String filePath = t.getPath();
                                            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                                            String newFileName = locPath.substring(locPath.lastIndexOf('/') + 1);
                                            if (fileName.equals(newFileName)) {
                                                Logger.debug(LOG_TAG, remotePath + newFileName + " has already exist");
                                                return true;
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                    break;

                                case 3:
                                    // Type 3 mirrors type 2, with equal local paths and equal
                                    // remote file names.
                                    try {
                                        if (t.getPath().equals(locPath)) {
                                            String filePath = t.getRemotePath();
                                            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                                            String newFileName = remotePath.substring(remotePath.lastIndexOf('/') + 1);
                                            if (fileName.equals(newFileName)) {
                                                Logger.debug(LOG_TAG, locPath + newFileName + " has already exist");
                                                return true;
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                    break;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * 清理当前任务, 关闭线程池
     */
    @Override
    public void saveTasks() {
        if (lock != null) {
            synchronized (lock) {
                taskList.clear();
                taskIdMap.clear();
                if (downloadExecutor != null) {
                    // shutdownNow interrupts running workers and discards queued tasks, so no
                    // pending work survives.
                    downloadExecutor.shutdownNow();
                    downloadExecutor = null;
                }
                if (uploadExecutor != null) {
                    uploadExecutor.shutdownNow();
                    uploadExecutor = null;
                }
                // Clearing the lock turns later calls into no-ops and makes submitTask skip work
                // until loadTasks runs again.
                lock = null;
            }
        }
    }

    private void submitTask(TransferTask2 t) {
        // The lock is read once into a local. If saveTasks runs in between, the re-check after
        // entering the monitor sees a different lock and returns before touching the nulled
        // executors.
        Object l = lock;
        if (l == null)
            return;
        synchronized (l) {
            if (l != lock)
                return;
            int taskType = t.getType();
            // Types outside 0 to 3 are not submitted at all.
            if (3 == taskType || 1 == taskType)
                downloadExecutor.execute(t);
            else if (0 == taskType || 2 == taskType)
                uploadExecutor.execute(t);
        }
    }

    @Override
    public void resumeTask(long taskId) {
        Logger.debug(LOG_TAG, "startTask--------start----");
        TransferTask2 t = getTask(taskId);
        if (t != null) {
            // The task's state changes before submission, and the same task object is the Runnable
            // that the pool runs.
            t.resumeTask();
            submitTask(t);
        } else {
            Logger.debug(LOG_TAG, "task null");
        }
        Logger.debug(LOG_TAG, "startTask--------end----");
    }

    @Override
    public TransferTask2 getTask(long taskId) {
        TransferTask2 task = null;
        if (lock != null) {
            synchronized (lock) {
                // Returns null before loadTasks or for an unknown id.
                task = (TransferTask2) taskIdMap.get(taskId);
            }
        }
        return task;
    }

    @Override
    public void stopAll() {
        if (lock != null) {
            synchronized (lock) {
                TransferTask2 ft;
                for (Iterator it = taskList.iterator(); it.hasNext(); ) {
                    ft = (TransferTask2) it.next();
                    // Only failed tasks are touched: each gets pauseRequest and the others keep
                    // running.
                    if (ft.isFailed())
                        ft.pauseRequest();
                }
            }
        }
    }

    @Override
    public List getAllTasks() {
        // Returns null before loadTasks. The view is read-only and holds a copy taken under the
        // lock, so later changes do not show through it.
        List list = null;
        if (lock != null) {
            synchronized (lock) {
                list = new ArrayList(taskList);
            }
            list = Collections.unmodifiableList(list);
        }
        return list;
    }

    @Override
    public void cancelTask(long taskId) {
        Logger.debug(LOG_TAG, "firststartTask--------start----");
        TransferTask2 t = getTask(taskId);
        if (t != null) {
            // prepareStart is applied, rather than resumeTask, before the task is queued on the
            // pool for its type.
            t.prepareStart();
            submitTask(t);
        } else {
            Logger.debug(LOG_TAG, "task null");
        }
        Logger.debug(LOG_TAG, "firststartTask--------end----");
    }

    @Override
    public void retryTask(long taskId) {
        Logger.debug(LOG_TAG, "pauseTask--------begin----");
        TransferTask2 t = getTask(taskId);
        // Only changes the task's state through pauseTaskWithState; nothing is submitted or
        // removed.
        if (t != null)
            t.pauseTaskWithState();
        else
            Logger.debug(LOG_TAG, "task null");
        Logger.debug(LOG_TAG, "pauseTask----end--------");
    }

    @Override
    public void deleteTask(long taskId) {
        Logger.debug(LOG_TAG, "startTaskWithoutUpdateDB--------start----");
        TransferTask2 t = getTask(taskId);
        if (t != null) {
            // Applies resumeTaskWithState and then resubmits, and the task stays in both
            // collections.
            t.resumeTaskWithState();
            submitTask(t);
        } else {
            Logger.debug(LOG_TAG, "task null");
        }
        Logger.debug(LOG_TAG, "startTaskWithoutUpdateDB--------end----");
    }
}

/*
 * Process-wide entry point for upload and download transfer tasks, kept as a lazily created
 * singleton guarded by the class lock. initialize stores the Android context and session
 * credentials, builds a ThreadPoolTaskProcessor held in a static field, and loads stored tasks
 * through TaskDao. Every later operation checks that static processor first and only logs while it
 * is null. Task operations pair a database write through TaskDbManager with a call on the
 * processor, writing the row before the in-memory add so that a rejected add can be rolled back.
 * removeAllTasks records its time and direction so that a concurrent startFileTaskList can skip
 * tasks of the removed direction, and destroy stops, saves and drops everything.
 */
package com.baidu.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.baidu.clouddisk.taskdb.ExtendedTaskCallback;
import com.baidu.clouddisk.taskdb.TaskDao;
import com.baidu.clouddisk.taskdb.TaskDatabase;
import com.baidu.clouddisk.taskdb.TaskDbManager;
import com.baidu.clouddisk.taskdb.TaskStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理单元入口类
 * 
 */
public class TaskManager {
    public static final int MIN_THREAD_COUNT = 0;
    public static final int MAX_THREAD_COUNT = 3;
    /**
     * The default equals the maximum, so any rejected count in setup becomes 3.
     */
    public static final int DEFAULT_THREAD_COUNT = MAX_THREAD_COUNT;

    private static final String TAG = "TaskManager";

    // 静态成员
    private static TaskManager instance = null;
    /**
     * Set by setup and not cleared by destroy; queryTasks, pauseTasksOfKind, startTasksOfKind,
     * startTasksOfType, removeAllTasks, destroy and DestroyDbTask all read this static value.
     */
    static Context context = null;
    /**
     * Null before the first initialize and again after destroy; each public task method tests it
     * and only logs when it is null.
     */
    static TaskStore fileTaskProcessor = null;

    /**
     * 获取单例对象
     */
    static TaskManager getInstance() {
        // This can create an instance without running initializeInternal, in which case
        // fileTaskProcessor stays null and the task methods only log. Each call also turns
        // TransferTask2's silent flag back off, which undoes the silencing done by destroy.
        synchronized (TaskManager.class) {
            if (instance == null) {
                instance = new TaskManager();
            }
            TransferTask2.setSilent(false);
            return instance;
        }
    }

    /**
     * 初始化并返回单例对象。如果上次的任务队列没有清除，只输出错误日志；
     * 已经存在实例时直接返回该实例。
     * 
     * @return TaskManager 单例对象
     */
    static TaskManager initialize(Context context, int maxUploadTaskCount, int maxDownloadTaskCount, String accessToken,
            String username) {
        synchronized (TaskManager.class) {

            // Leftover state only produces an error log; initialization still goes ahead or the
            // existing instance is returned.
            if (!isUninitialized()) {
                Logger.e(TAG, "你必须调用BaiduPCSClient.destroyBaiduPCSFileClient()清除上次的任务队列之后之后，再进行本次初始化");
            }
            // When an instance already exists, it is returned as is and the context, thread counts
            // and credentials passed in this call are ignored.
            if (instance == null) {
                instance = new TaskManager();
                instance.initializeInternal(context, maxUploadTaskCount, maxDownloadTaskCount, accessToken, username);
            }
            return instance;
        }
    }

    private void setup(Context context, int maxUploadTaskCount, int maxDownloadTaskCount) {
        TaskManager.context = context;
        SessionHolder.getInstance().setContext(TaskManager.context);
        // Only 1 and 2 pass both checks. For example, 0, 3 and 5 are all replaced by
        // DEFAULT_THREAD_COUNT (3), and 2 is kept.
        if (maxUploadTaskCount <= 0 || maxUploadTaskCount >= TaskManager.MAX_THREAD_COUNT) {
            Logger.w(TAG, "thread count must gt:0and le:" + TaskManager.MAX_THREAD_COUNT + " so set default:"
                    + TaskManager.MAX_THREAD_COUNT);
            maxUploadTaskCount = TaskManager.DEFAULT_THREAD_COUNT;
        }
        if (maxDownloadTaskCount <= 0 || maxDownloadTaskCount >= TaskManager.MAX_THREAD_COUNT) {
            Logger.w(TAG, "thread count must gt:0and le:" + TaskManager.MAX_THREAD_COUNT + " so set default:"
                    + TaskManager.MAX_THREAD_COUNT);
            maxDownloadTaskCount = TaskManager.DEFAULT_THREAD_COUNT;
        }
        // Each run of setup assigns a new processor to the static field.
        fileTaskProcessor = new ThreadPoolTaskProcessor(maxUploadTaskCount, maxDownloadTaskCount);
    }

    private void configure(String accessToken, String username) {
        // When called from initializeInternal, setup has just assigned the processor, so these
        // three calls run on the fresh processor before TaskDao fills it.
        if (fileTaskProcessor != null) {
            fileTaskProcessor.stopAll();
            fileTaskProcessor.saveTasks();
            fileTaskProcessor.loadTasks();
        }
        SessionHolder.getInstance().setAccessToken(accessToken);
        SessionHolder.getInstance().setUsername(username);
        // This runs after the credentials are stored, so initTasks reads the username just set in
        // SessionHolder.
        TaskDao.getInstance().initTasks(SessionHolder.getInstance().getUsername(), TaskManager.context,
                fileTaskProcessor);
    }

    /**
     * True only when there is no instance, the stored username and access token are both empty,
     * and no context is held.
     */
    private static boolean isUninitialized() {
        boolean uninitialized =
                instance == null
                        && SessionHolder.getInstance().getUsername().equalsIgnoreCase("")
                        && SessionHolder.getInstance().getAccessToken().equalsIgnoreCase("")
                        && SessionHolder.getInstance().getContext() == null;
        return uninitialized;
    }

    /**
     * stopAll runs before saveTasks, and the processor is then nulled, so every guarded method
     * becomes a log-only call until the next initialize.
     */
    void destroy() {

        if (fileTaskProcessor != null) {
            fileTaskProcessor.stopAll();
            fileTaskProcessor.saveTasks();
            fileTaskProcessor = null;
        }
        // getInstance and initializeInternal set this flag back to false.
        TransferTask2.setSilent(true);

        SessionHolder.getInstance().reset();

        SQLiteDatabase.releaseMemory();

        initialized = false;
        // Clearing the instance lets the next initialize build a new one and run
        // initializeInternal again.
        instance = null;
        try {
            // The static context is still set here, and the database is released on this thread
            // right away, unlike the delayed release in DestroyDbTask.
            TaskDatabase.getInstance(context).release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在新线程中延迟释放任务数据库
     */
    private void destroyDbAsync() {
        new Thread(new DestroyDbTask(this)).start();
    }

    public void pauseTask(long taskId) {

        if (fileTaskProcessor == null) {
            Logger.d(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");

        } else {
            fileTaskProcessor.removeTaskById(taskId);
        }
    }

    public void removeTask(long taskId) {

        if (fileTaskProcessor == null) {
            Logger.d(TAG, "removeTask fileTaskProcessor ==null . you must call initialize first");

        } else {
            fileTaskProcessor.pauseTask(taskId);
        }
    }

    /**
     * 初始化会话信息和任务处理器
     */
    void initializeInternal(Context context, int maxUploadTaskCount, int maxDownloadTaskCount, String accessToken,
            String username) {
        // setup must run before configure, because configure uses the processor and context that
        // setup assigns.
        TransferTask2.setSilent(false);
        setup(context, maxUploadTaskCount, maxDownloadTaskCount);
        configure(accessToken, username);

    }

    // 初始化标志，以及removeAllTasks使用的锁
    private boolean initialized = false;
    /**
     * Only removeAllTasks takes this lock, to write its time and direction together.
     */
    private Object lock = new Object();

    /**
     * Only clears the flag and logs; it does not re-run initialization.
     */
    public void resetInitFlag() {
        initialized = false;
        Logger.e(TAG, "resetAlreadyInitedFlag 函数已废弃掉，如果想重新初始化，可以使用initializeAndGetBaiduPCSFileClient来重新创建 ");
    }

    /**
     * 已废弃，只输出提示日志
     */
    @Deprecated
    public void initializeTasks(String accessToken, String username) {
        // The arguments are not used.
        Logger.e(TAG,
                "initializeTasks 函数已废弃掉，如果想重新初始化，可以使用initializeAndGetBaiduPCSFileClient来重新创建 ");
    }

    /**
     * 开始任务，准确来说是上传和下载的任务，移动到线程池对象当中
     * 
     * @param context
     * @param task
     * @return long 任务id，失败时为-1
     */
    public long startFileTask(Context context, TransferTask2 task) {
        // -1 is returned for a missing processor, task or context, and also when the processor
        // rejects the task.
        long result = -1;
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");

        } else if (task == null) {
            Logger.d(TAG, "startFileTask failed.  task == null");
        } else if (context == null) {
            Logger.d(TAG, "startFileTask failed.  context == null");
        } else {
            // 0 首先插入当前的任务，确保当前任务已经在数据库当中
            TaskDbManager.insertTask(context, task);
            // 1 添加任务到任务管理器当中，添加完毕之后，查看添加是否成功，返回id
            result = fileTaskProcessor.addTask(task);
            if (result != -1) {
                // 2.进行任务的继续处理
                fileTaskProcessor.resumeTask(result);
            } else {
                // The add failed, so the row inserted in step 0 is deleted along with its
                // sub-files, and the database does not keep a task the processor does not hold.
                TaskDbManager.deleteTaskWithSubFiles(context, task.getTaskId());
            }
        }
        return result;

    }

    /**
     * 开始任务，准确来说是上传和下载的任务，移动到线程池对象当中
     * 
     * @param context
     * @param task
     * @return long 任务id
     */
    public long startFileTaskNow(Context context, TransferTask2 task) {
        // Follows the same steps and gives the same return values as startFileTask: insert the
        // row, add the task, then resume it on success or delete the row on -1.
        long result = -1;
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");

        } else if (task == null) {
            Logger.d(TAG, "startFileTask failed.  task == null");
        } else if (context == null) {
            Logger.d(TAG, "startFileTask failed.  context == null");
        } else {
            // 插入当前的任务，确保当前任务已经在数据库当中
            TaskDbManager.insertTask(context, task);
            result = fileTaskProcessor.addTask(task);
            if (result != -1) {
                fileTaskProcessor.resumeTask(result);
            } else {
                TaskDbManager.deleteTaskWithSubFiles(context, task.getTaskId());
            }
        }
        return result;

    }


    /**
     * 提供出来一个查询当前任务队列的数据，可能会影响UI的线程
     * 
     * @param callback
     */
    public ArrayList queryTasks(String username, ExtendedTaskCallback callback) {
        // Reads the static context, which is null until setup runs, and does not check whether the
        // processor exists.
        return TaskDao.getInstance().getFileTaskList(username, context, callback);
    }


    /**
     * 把任务列表写入数据库并加入任务处理器
     * 
     * @param context
     * @param tasks
     */
    public void startFileTaskList(Context context, List tasks) {
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startFileTaskList fileTaskProcessor ==null . you must call initialize first");
        } else if (context == null) {
            Logger.d(TAG, "startFileTask failed.  context == null");
        } else if (tasks == null) {
            Logger.d(TAG, "startFileTask failed.  tasks == null");
        } else {
            // The time is taken before the batch insert, so any removeAllTasks that runs during
            // this call records a later time and is detected below.
            long now = SystemClock.uptimeMillis();
            TaskDbManager.insertTasks(context, tasks);
            for (int i = 0; i < tasks.size(); i++) {
                TransferTask2 task = (TransferTask2) tasks.get(i);
                if (task != null) {
                    // 本次调用开始之后又执行过removeAllTasks，跳过被移除类型的任务
                    if (now < lastRemoveAllTime) {
                        int type = task.getType();
                        // For ALL, the whole loop ends. Any remaining tasks are not added to the
                        // processor, although their rows were inserted above.
                        if (removeAllType == TransferDirection.ALL) {
                            return;
                        }
                        if (removeAllType == TransferDirection.DOWNLOAD) {
                            if (type == 1 || type == 3) {
                                continue;
                            }
                        } else {
                            // A null direction recorded by removeAllTasks also reaches this point
                            // and ends the loop.
                            if (removeAllType != TransferDirection.UPLOAD) {
                                return;
                            }
                            if (type == 0 || type == 2) {
                                continue;
                            }
                        }
                    }
                    // After a successful add, the new id is passed to cancelTask. On -1, the row
                    // inserted above is deleted with its sub-files.
                    long addResult = fileTaskProcessor.addTask(task);
                    if (addResult != -1) {
                        fileTaskProcessor.cancelTask(addResult);
                    } else {
                        TaskDbManager.deleteTaskWithSubFiles(context, task.getTaskId());
                    }
                } else {
                    Logger.d(TAG, "tasks get " + i + " is null");
                }
            }
        }
    }

    /**
     * 开始所有任务
     */
    protected void startAllTasks() {
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startAllTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        fileTaskProcessor.clearTasks();
    }

    /**
     * 由开始变为停止
     */
    public void stop() {
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "stop fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        // Applies the same database update and listener call as pauseTasksOfKind(ALL).
        pauseTasksOfKind(TransferKind.ALL);
    }

    /**
     * 暂停指定类型的任务，并更新数据库中对应任务的状态
     * 
     * @param kind
     */
    public void pauseTasksOfKind(TransferKind kind) {
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        // A null kind returns before any database change or listener call.
        if (kind == null) {
            Logger.e(TAG, "pauseTaskType is null");
            return;
        }

        // The arguments are appended in placeholder order. For example, UPLOAD produces "(state=?
        // OR state=?) AND (type=? OR type =? )" with the arguments STATE_WAITING, "104", "0", "2".
        String sql = "(state=? OR state=?)";
        String[] selectionArgs;

        switch (kind) {
            case ALL:
                selectionArgs =
                        new String[] {String.valueOf(TransferTask2.STATE_WAITING),
                                String.valueOf(104)};
                break;
            case DOWNLOAD:
                sql += " AND (type=? OR type =? )";
                selectionArgs =
                        new String[] {String.valueOf(TransferTask2.STATE_WAITING),
                                String.valueOf(104),
                                String.valueOf(1),
                                String.valueOf(3),};
                break;
            case UPLOAD:
                sql += " AND (type=? OR type =? )";
                selectionArgs =
                        new String[] {String.valueOf(TransferTask2.STATE_WAITING),
                                String.valueOf(104),
                                String.valueOf(0),
                                String.valueOf(2),};
                break;
            // Any kind other than DOWNLOAD and UPLOAD matches the same rows as ALL.
            default:
                selectionArgs =
                        new String[] {String.valueOf(TransferTask2.STATE_WAITING),
                                String.valueOf(104)};
                break;

        }
        // Matching rows get their "state" column set to STATE_PAUSED. The processor is notified
        // with the same kind only after this write.
        TaskDbManager.updateTaskWhere(TaskManager.context,
                String.valueOf(TransferTask2.STATE_PAUSED), "state",
                sql, selectionArgs);

        fileTaskProcessor.addStateListener(kind);

    }

    public void startTasksOfKind(TransferKind kind) {
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");

        } else {

            if (kind == null) {
                Logger.e(TAG, "pauseTaskType is null");
                return;
            }

            // This is the reverse of pauseTasksOfKind, but it matches only STATE_PAUSED rows and
            // moves them to STATE_WAITING. Rows in state 104 are left unchanged.
            String sql = "state=? ";
            String[] selectionArgs;
            switch (kind) {
                case ALL:
                    selectionArgs = new String[] {String.valueOf(TransferTask2.STATE_PAUSED)};
                    break;
                case DOWNLOAD:
                    sql += " AND (type=? OR type=? )";
                    selectionArgs =
                            new String[] {String.valueOf(TransferTask2.STATE_PAUSED),
                                    String.valueOf(1),
                                    String.valueOf(3),};
                    break;
                case UPLOAD:
                    sql += " AND (type=? OR type=? )";
                    selectionArgs =
                            new String[] {String.valueOf(TransferTask2.STATE_PAUSED),
                                    String.valueOf(0),
                                    String.valueOf(2),};
                    break;
                default:
                    selectionArgs = new String[] {String.valueOf(TransferTask2.STATE_PAUSED)};
                    break;

            }
            TaskDbManager.updateTaskWhere(TaskManager.context,
                    String.valueOf(TransferTask2.STATE_WAITING),
                    "state", sql, selectionArgs);

            // The processor is notified with the same kind after the database update.
            fileTaskProcessor.removeStateListener(kind);
        }
    }

    public void startTasksOfType(TransferDirection direction) {
        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
            return;
        } else {

            if (direction == null) {
                Logger.e(TAG, "pauseTaskType is null");
                return;
            }

            // Unlike startTasksOfKind, this also matches state 106. Both states are moved to
            // STATE_WAITING, with the same type pairs for DOWNLOAD (1, 3) and UPLOAD (0, 2).
            String sql = "(state=? OR state=? )";
            String[] selectionArgs;
            switch (direction) {
                case ALL:
                    selectionArgs =
                            new String[] {String.valueOf(TransferTask2.STATE_PAUSED), String.valueOf(106)};
                    break;
                case DOWNLOAD:
                    sql += " AND (type=? OR type=? )";
                    selectionArgs =
                            new String[] {String.valueOf(TransferTask2.STATE_PAUSED),
                                    String.valueOf(106),
                                    String.valueOf(1),
                                    String.valueOf(3),};
                    break;
                case UPLOAD:
                    sql += " AND (type=? OR type=? )";
                    selectionArgs =
                            new String[] {String.valueOf(TransferTask2.STATE_PAUSED),
                                    String.valueOf(106),
                                    String.valueOf(0),
                                    String.valueOf(2),};
                    break;
                default:
                    selectionArgs =
                            new String[] {String.valueOf(TransferTask2.STATE_PAUSED), String.valueOf(106)};
                    break;

            }
            TaskDbManager.updateTaskWhere(TaskManager.context,
                    String.valueOf(TransferTask2.STATE_WAITING),
                    "state", sql, selectionArgs);

            // The processor is notified with the direction after the rows are updated.
            fileTaskProcessor.addProgressListener(direction);
        }
    }

    // 最近一次removeAllTasks的时间和类型
    private static volatile long lastRemoveAllTime = 0;
    /**
     * The time starts at 0, so the filter in startFileTaskList cannot trigger until removeAllTasks
     * has run once.
     */
    private static volatile TransferDirection removeAllType = TransferDirection.ALL;

    /**
     * 移除指定类型的所有任务，并从数据库中删除
     * 
     * @param direction
     */
    public void removeAllTasks(TransferDirection direction) {

        if (fileTaskProcessor == null) {
            Logger.d(TAG, "removeAllTask fileTaskProcessor ==null . you must call initialize first");

        } else {
            // The lock writes both fields as a pair. startFileTaskList reads them through their
            // volatile declarations without this lock.
            synchronized (lock) {
                // The time and direction are recorded before the null check, so a null direction
                // still opens the window in which startFileTaskList stops adding tasks.
                lastRemoveAllTime = SystemClock.uptimeMillis();
                removeAllType = direction;
            }
            if (direction == null) {
                Logger.e(TAG, "pauseTaskType is null");
                return;
            }
            String whereClause = null;
            String[] whereArgs = null;
            switch (direction) {
                case ALL:
                    // ALL leaves both the clause and the arguments null when they are passed to
                    // deleteWhere.
                    break;
                case DOWNLOAD:
                    whereClause = "type=? OR type=?";
                    whereArgs =
                            new String[] {String.valueOf(1),
                                    String.valueOf(3)};
                    break;
                case UPLOAD:
                    whereClause = "type=? OR type=?";
                    whereArgs =
                            new String[] {String.valueOf(0),
                                    String.valueOf(2)};
                    break;
                default:

                    break;

            }
            // The processor is called with the direction before the database rows are deleted.
            fileTaskProcessor.removeProgressListener(direction);
            TaskDbManager.deleteWhere(context, whereClause, whereArgs);

        }

    }

    // 可以开始任务了
    public void resumeTask(long id) {

        if (fileTaskProcessor == null) {
            Logger.d(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");

        } else {

            fileTaskProcessor.resumeTask(id);

        }
    }

    public List getMemoryTaskList() {

        // Null is returned when the processor is missing, so callers must handle null as well as
        // an empty list.
        List result = null;

        if (fileTaskProcessor == null) {
            Logger.d(TAG, "getMemoryFileTaskList fileTaskProcessor ==null . you must call initialize first");

        } else {
            result = fileTaskProcessor.getAllTasks();
        }

        return result;
    }

    public Context getContext() {
        return context;
    }

}

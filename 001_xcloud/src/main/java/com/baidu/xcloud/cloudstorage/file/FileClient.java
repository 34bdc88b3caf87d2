/*
 * Process-wide singleton that starts, pauses, resumes, restarts and removes file upload and
 * download tasks for one or more accounts. Each bulk operation first rewrites or deletes the
 * matching rows through FileTaskDBManager and then tells the in-memory FileTaskProcessorInterface.
 * init must run before the task methods: it builds the processor only once until destroy resets
 * the static flag, and it loads an account's stored tasks only the first time that uid is seen.
 * Accounts seen so far are kept in uidToAccountInfoMap, which stop() walks to pause every task.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStorageSetupListener;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileClient {

    private static final String TAG = "FileClient";
    private static FileClient mInstance = null;
    /**
     * Static, so it outlives any one instance; init sets it after building the processor, and
     * destroy and the constructor clear it, so a later init builds the processor again.
     */
    private static boolean mHasInitedProcesser = false;
    private Context mContext = null;
    /**
     * Serves both as the default thread count and as the fallback when a requested count is out of
     * range.
     */
    public static final int DEFAUL_THREAD_COUNT = 3;
    
    public static final int DEFAUL_THREAD_COUNT_MAX = 3;
    public static final int DEFAUL_THREAD_COUNT_MIN = 0;
    private FileTaskProcessorInterface fileTaskProcessor = null;
    /**
     * Keyed by uid; an account's stored tasks are loaded only when its uid is first added here.
     */
    private HashMap<String, AccountInfo> uidToAccountInfoMap = new HashMap<String, AccountInfo>();

    private FileClient() {
        mContext = null;

        uidToAccountInfoMap = new HashMap<String, AccountInfo>();

        mHasInitedProcesser = false;
    }

    /**
     * Returns the shared instance without initializing it, so methods that check the processor
     * return early until init has been called.
     */
    public static FileClient getInstance() {
        synchronized (FileClient.class) {
            if (mInstance == null) {
                mInstance = new FileClient();
            }
            return mInstance;
        }
    }
    
    /**
     * Calls init on every call, not just the first, with default thread counts and no setup
     * listener; the processor is still built only once, but a new account uid still gets its
     * stored tasks loaded.
     */
    public static FileClient getInstance(Context context, AccountInfo account) {
        synchronized (FileClient.class) {
            if (mInstance == null) {
                mInstance = new FileClient();
            }
            mInstance.init(context, DEFAUL_THREAD_COUNT, DEFAUL_THREAD_COUNT, account, null);
            return mInstance;
        }
    }

    /**
     * Counts of 1 and 2 are kept, and any count at or below 0 or at or above 3 becomes 3. For
     * example, asking for 5 upload and 2 download threads gives a processor with 3 upload and 2
     * download threads.
     */
    private void initialProcessor(Context context, int uploadThreadCount, int downloadThreadCount) {
        PCSLog.d(TAG, "initialProcessor");
        this.mContext = context;

        if (uploadThreadCount <= DEFAUL_THREAD_COUNT_MIN || uploadThreadCount >= DEFAUL_THREAD_COUNT_MAX) {
            PCSLog.d(TAG, "thread count must gt:" + DEFAUL_THREAD_COUNT_MIN + "and le:" + DEFAUL_THREAD_COUNT + " so set default:" + DEFAUL_THREAD_COUNT);
            uploadThreadCount = DEFAUL_THREAD_COUNT;
        }
        if (downloadThreadCount <= DEFAUL_THREAD_COUNT_MIN || downloadThreadCount >= DEFAUL_THREAD_COUNT_MAX) {
            PCSLog.d(TAG, "thread count must gt:" + DEFAUL_THREAD_COUNT_MIN + "and le:" + DEFAUL_THREAD_COUNT + " so set default:" + DEFAUL_THREAD_COUNT);
            downloadThreadCount = DEFAUL_THREAD_COUNT;
        }
        // The newly created processor goes through stop, destroy and init, in that order, before
        // any task is added to it.
        this.fileTaskProcessor = new ThreadPoolFileTaskProcessor(uploadThreadCount, downloadThreadCount);
        if (this.fileTaskProcessor != null) {
            this.fileTaskProcessor.stop();
            this.fileTaskProcessor.destroy();
            this.fileTaskProcessor.init();
        }
    }

    /**
     * Delegates to FileDBHandler.initTasksFromDB with the current context and processor, so
     * mContext and fileTaskProcessor need to be set by initialProcessor beforehand.
     */
    private void initialTokenAndTaskDB(AccountInfo account, ICloudStorageSetupListener listener) {
        PCSLog.d(TAG, "initialTokenAndTaskDB ---------begin-----------" + " account:" + account.toString());

        FileDBHandler.getInstance().initTasksFromDB(account, this.mContext, this.fileTaskProcessor, listener);

        PCSLog.d(TAG, "initialTokenAndTaskDB ---------end-------------");

    }

    /**
     * True only for a non-empty uid that is not yet in uidToAccountInfoMap; a null or empty uid is
     * never treated as new.
     */
    private boolean isNewAccount(AccountInfo account) {

        String uid = account.getUid();
        if (!TextUtils.isEmpty(uid) && (!uidToAccountInfoMap.containsKey(uid))) {

            return true;
        }
        return false;
    }

    /**
     * The processor is stopped and destroyed, FileTransferTask is marked closed, and then the
     * singleton and static flag are cleared, so the next getInstance creates a fresh client and
     * the next init rebuilds the processor. mContext is still read afterwards to destroy the task
     * database handler, and an IOException from that is logged.
     */
    public void destroy() {
        if (this.fileTaskProcessor != null) {
            this.fileTaskProcessor.stop();
            this.fileTaskProcessor.destroy();
            this.fileTaskProcessor = null;
        }
        FileTransferTask.setFileClientClosed(true);
        SQLiteDatabase.releaseMemory();
        mInstance = null;
        mHasInitedProcesser = false; 

       
        try {
            FileTaskDBHandler.getInstance(this.mContext).destroy();
        } catch (IOException e) {
            PCSLog.e(TAG, "abort destroy failed : " + e.getMessage());
            e.printStackTrace();
        }

    }

    public Context getContext() {
        return this.mContext;

    }

    /**
     * Besides returning the list, hands it synchronously to fileTaskListener, so the listener must
     * be non-null.
     */
    public ArrayList<FileTaskStatusBean> getFileTaskBeanListFromDb(AccountInfo account, IFileTaskListener fileTaskListener) {
        ArrayList<FileTaskStatusBean> taskBeanList = FileDBHandler.getInstance().getFileTaskBeanListFromDb(account, this.mContext, fileTaskListener);

        fileTaskListener.onGetFileTaskListFinished(taskBeanList);
        return taskBeanList;
    }

    public ArrayList<FileTransferTask> getFileTaskListFromDb(AccountInfo account, IFileTaskListener fileTaskListener) {
        return FileDBHandler.getInstance().getFileTaskListFromDb(account, this.mContext, fileTaskListener);
    }

    /**
     * Returns null rather than an empty list when init has not run.
     */
    public List<FileTransferTask> getMemoryFileTaskList() {
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "getMemoryFileTaskList fileTaskProcessor ==null . you must call initialize first");
            return null;
        }

        return this.fileTaskProcessor.getFileTaskList();
    }

    /**
     * Thread counts take effect only on the first init after construction or destroy; later calls
     * log and keep the existing pools. Relies on mInstance being set, which getInstance ensures
     * before calling it.
     */
    public void init(Context context, int uploadThreadCount, int downloadThreadCount, AccountInfo account, ICloudStorageSetupListener listener) {
        PCSLog.d(TAG, "init downloadThreadCount:" + downloadThreadCount + " uploadThreadCount:" + uploadThreadCount + " context:" + context);

        if (!mHasInitedProcesser) {
            mInstance.initialize(context, uploadThreadCount, downloadThreadCount);
            mHasInitedProcesser = true;
        } else {
            PCSLog.e(TAG, "文件任务线程池已经初始化，请待文件任务线程池重启后才可以重新设置上传下载线程池线程个数");
        }
        // The uid is registered before the load, so a repeated init for the same account skips the
        // database load.
        if (isNewAccount(account)) {
            PCSLog.d(TAG, "----isNewAccount----");
            PCSLog.d(TAG, account.toString());
            uidToAccountInfoMap.put(account.getUid(), account);
            mInstance.initialTokenAndTaskDB(account, listener);
        }

    }

    /**
     * Clears the FileTransferTask closed flag that destroy sets, then builds the processor with
     * range-checked thread counts.
     */
    void initialize(Context context, int uploadThreadCount, int downloadThreadCount) {
        PCSLog.d(TAG, "initialize downloadThreadCount:" + downloadThreadCount + " uploadThreadCount:" + uploadThreadCount + " context:" + context);

        FileTransferTask.setFileClientClosed(false);

        initialProcessor(context, uploadThreadCount, downloadThreadCount);

    }

    /**
     * Marks this account's pending and in-progress rows as paused in the database first, then asks
     * the processor to pause its tasks.
     */
    public void pauseAllTasks(final AccountInfo accountInfo, final FileTaskStatusBean.TaskType taskType, final IFileTaskListener listener) {
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        // For UPLOAD the clause becomes "(state=? OR state=?)  AND account_id=?  AND (type=?)"
        // with four arguments: the pending state, the transaction state, the uid and the upload
        // type. ALL and any other value match both types with three arguments.
        if (taskType != null) {
            String where = "(state=? OR state=?)  AND account_id=? ";
            String[] whereArgs = null;
            
            switch (taskType) {
                case ALL:
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_PENDING), String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION), accountInfo.getUid()};
                    break;
                case UPLOAD:
                    where += " AND (type=?)";
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_PENDING), String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION), accountInfo.getUid(),
                            String.valueOf(FileTransferTask.TYPE_TASK_UPLOAD)};
                    break;
                case DOWNLOAD:
                    where += " AND (type=?)";
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_PENDING), String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION), accountInfo.getUid(),
                            String.valueOf(FileTransferTask.TYPE_TASK_DOWNLOAD)};

                    break;
                default:
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_PENDING), String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION), accountInfo.getUid()};
                    break;
            }

            FileTaskDBManager
                    .updateTask(this.mContext, String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION_PAUSE), "state", where, whereArgs);

            this.fileTaskProcessor.pauseAllTasks(accountInfo, taskType, listener);
        } else {
            PCSLog.e(TAG, "TaskType is null");
        }

    }
    
        /**
         * Looks the task up in the database to check ownership; the uid comparison ignores case,
         * and a task id not found there skips the check and goes straight to the processor. A
         * mismatch instead reports a FileTaskStatusBean with code 39009 to the listener.
         */
        public void processFileTask(final AccountInfo accountInfo, final FileTaskStatusBean.ProcessType processType, long taskId
            , IFileTaskListener listener) {
        FileDBHandler dbHandler = FileDBHandler.getInstance();
        FileTransferTask fileTask = dbHandler.getFileTaskFromDb(taskId, mContext);//从数据库中获取FileTask，确认其是否是该用户所拥有的
        if (fileTask == null || (fileTask != null && fileTask.getUidOfFile().equalsIgnoreCase(accountInfo.getUid()))) {
            // Without a processor the request is dropped and the listener is not told.
            if (this.fileTaskProcessor != null) {
                switch (processType) {
                    case PAUSE:
                        this.fileTaskProcessor.pauseTask(taskId, listener);
                        break;
                    case REMOVE:
                        this.fileTaskProcessor.removeTask(taskId, listener);
                        break;
                    case RESTART:
                        this.fileTaskProcessor.startTask(taskId, listener);
                        break;
                    case RESUME:
                        this.fileTaskProcessor.resumeTask(taskId, listener);
                        break;
                    default:
                        break;
                }
            }
        } else {
            PCSLog.e(TAG, "没有权限操作该文件");
            listener.onFileTaskStatus(new FileTaskStatusBean(taskId, 2, 39009, "no right to access the file"));
        }

    }

    /**
     * RESTART and RESUME both go to resumeOrRestartAllTask and differ only in the shouldResume
     * flag; any other process type does nothing.
     */
    public void processFileTaskList(final AccountInfo accountInfo, final FileTaskStatusBean.ProcessType processType,
            final FileTaskStatusBean.TaskType taskType, final IFileTaskListener listener) {

        switch (processType) {
            case PAUSE:
                pauseAllTasks(accountInfo, taskType, listener);
                break;
            case REMOVE:
                removeAllTask(accountInfo, taskType, listener);
                break;
            case RESTART:
                resumeOrRestartAllTask(accountInfo, taskType, listener, false);
                break;
            case RESUME:
                resumeOrRestartAllTask(accountInfo, taskType, listener, true);
                break;
            default:
                break;
        }

    }

    /**
     * Database rows are deleted on a newly started thread while the processor removal runs on the
     * caller's thread, so the two may finish in either order.
     */
    public void removeAllTask(final AccountInfo accountInfo, final FileTaskStatusBean.TaskType taskType, final IFileTaskListener listener) {
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "removeAllTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        if (taskType != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String where = null;
                    String[] whereArgs = null;
                    // The type values here are the literals 0 for UPLOAD and 1 for DOWNLOAD; any
                    // other task type leaves where and whereArgs null when they are passed to
                    // deleteTask.
                    switch (taskType) {
                        case ALL:
                            where = "account_id=?";
                            whereArgs = new String[] {accountInfo.getUid()};
                            break;
                        case UPLOAD:
                            where = "type=?  AND  account_id=?";
                            whereArgs = new String[] {String.valueOf(0), accountInfo.getUid()};
                            break;
                        case DOWNLOAD:
                            where = "type=?  AND  account_id=?";
                            whereArgs = new String[] {String.valueOf(1), accountInfo.getUid()};
                            break;
                        default:
                            break;
                    }
                    FileTaskDBManager.deleteTask(mContext, where, whereArgs);
                }

            }).start();
            this.fileTaskProcessor.removeAllTask(accountInfo, taskType, listener);
        } else {
            PCSLog.e(TAG, "TaskType is null");
        }
    }

    /**
     * Moves this account's paused rows back to pending in the database, then resumes or restarts
     * them in the processor depending on shouldResume.
     */
    public void resumeOrRestartAllTask(final AccountInfo accountInfo, final FileTaskStatusBean.TaskType taskType,
            final IFileTaskListener listener, final boolean shouldResume) {
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        if (taskType != null) {
            // Built the same way as in pauseAllTasks: UPLOAD and DOWNLOAD append a type condition
            // and a third argument, and other types match every paused row of the account.
            String where = "state=? AND account_id=? ";
            String[] whereArgs = null;
            switch (taskType) {
                case ALL:
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION_PAUSE), accountInfo.getUid()};
                    break;
                case UPLOAD:
                    where += " AND type=?";
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION_PAUSE), accountInfo.getUid(), String.valueOf(FileTransferTask.TYPE_TASK_UPLOAD)};
                    break;
                case DOWNLOAD:
                    where += " AND type=?";
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION_PAUSE), accountInfo.getUid(), String.valueOf(FileTransferTask.TYPE_TASK_DOWNLOAD)};

                    break;
                default:
                    whereArgs = new String[] {String.valueOf(FileTransferTask.STATE_TASK_TRANSACTION_PAUSE), accountInfo.getUid()};
                    break;
            }
            FileTaskDBManager
                    .updateTask(this.mContext, String.valueOf(FileTransferTask.STATE_TASK_PENDING), "state", where, whereArgs);
            if (shouldResume) {
                this.fileTaskProcessor.resumeAllTask(accountInfo, taskType, listener);
            } else {
                this.fileTaskProcessor.restartAllTask(accountInfo, taskType, listener);
            }
        } else {
            PCSLog.e(TAG, "TaskType is null");
        }
    }

    /**
     * Starts the processor itself; does nothing before init.
     */
    protected void startAllTask() {
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "startAllTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        this.fileTaskProcessor.start();

    }

    /**
     * Returns the processor's task id, or -1 when init has not run, the task or context is null,
     * or the processor already holds a matching task. A duplicate download is reported through the
     * task with 39004, and any other duplicate with 39005.
     */
    public long startFileTask(Context context, String localPath, FileTransferTask fileTask) {
        long taskId = -1;
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");
            return taskId;
        }
        if (fileTask == null) {
            PCSLog.d(TAG, "startFileTask failed.  task == null");
            return taskId;
        }

        if (context == null) {
            PCSLog.d(TAG, "startFileTask failed.  context == null");
            return taskId;
        }
        if (this.fileTaskProcessor.isTaskExistInProcessor(context, localPath, fileTask)) {
            PCSLog.d(TAG, "isTaskExistInProcessor");
            if (fileTask.getType() == FileTransferTask.TYPE_TASK_DOWNLOAD) {
                fileTask.notifyStatus(39004, "file with same name already exist");

            } else {
                fileTask.notifyStatus(39005, "file with same name already exist");
            }

            return taskId;
        }

        // The database row is written before the processor assigns the id that is returned.
        FileTaskDBManager.createTask(context, localPath, fileTask);
        taskId = this.fileTaskProcessor.addTask(fileTask);
        this.fileTaskProcessor.startTask(taskId, fileTask.getFileTaskListener());
        return taskId;
    }

    /**
     * Writes all tasks to the database in one call, then adds each non-null task to the processor
     * and starts it only when addTask returned an id other than -1. The starts pass a null
     * listener, and no duplicate check is made.
     */
    public void startFileTaskList(Context context, String sourceDirectory, List<FileTransferTask> tasks) {
        PCSLog.d(TAG, "startFileTaskList");
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "startFileTaskList fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        if (context == null) {
            PCSLog.d(TAG, "startFileTask failed.  context == null");
            return;
        }
        if (tasks == null) {
            PCSLog.d(TAG, "startFileTask failed.  tasks == null");
            return;
        }
        FileTaskDBManager.createTaskList(context, sourceDirectory, tasks);

        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            FileTransferTask fileTask = tasks.get(i);
            if (fileTask != null) {
                long taskId = this.fileTaskProcessor.addTask(fileTask);
                if (taskId != -1) {
                    this.fileTaskProcessor.startTask(taskId, null);
                }
            }

        }

    }

     /**
      * Same as startFileTask but without the isTaskExistInProcessor check, so a task matching one
      * the processor already holds is still stored and started.
      */
     public long startFileTaskWithNoCheck(Context context, String localPath, FileTransferTask fileTask) {
        long taskId = -1;
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");
            return taskId;
        }
        if (fileTask == null) {
            PCSLog.d(TAG, "startFileTask failed.  task == null");
            return taskId;
        }

        if (context == null) {
            PCSLog.d(TAG, "startFileTask failed.  context == null");
            return taskId;
        }

        FileTaskDBManager.createTask(context, localPath, fileTask);

        taskId = this.fileTaskProcessor.addTask(fileTask);
        this.fileTaskProcessor.startTask(taskId, fileTask.getFileTaskListener());
        return taskId;
    }

    /**
     * Pauses every task of each account that init has registered, by calling pauseAllTasks with
     * TaskType.ALL and a null listener.
     */
    public void stop() {
        if (this.fileTaskProcessor == null) {
            PCSLog.d(TAG, "stop fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        for (AccountInfo account : uidToAccountInfoMap.values()) {
            pauseAllTasks(account, FileTaskStatusBean.TaskType.ALL, null);
        }
    }
    
}

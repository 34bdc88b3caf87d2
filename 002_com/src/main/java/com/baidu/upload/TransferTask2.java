/*
 * Abstract base for a transfer task run as a Runnable: it holds the task's id, paths, sizes,
 * progress and state, persists changes through TaskDbManager and reports to an
 * ExtendedTaskCallback. A task is built either from paths or from a database cursor. Starting or
 * resuming increments pendingCount, sets STATE_WAITING and clears paused. Pausing sets
 * STATE_PAUSED and raises paused, and every pause method except pauseNoAbort aborts the in-flight
 * request on a separate thread. executeRequest publishes its request under requestLock so that
 * thread can reach it, and it retries with growing sleeps until a response arrives, retries run
 * out, or shouldStop reports a pause or more than one pending start.
 */
package com.baidu.upload;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpParams;

import com.baidu.clouddisk.taskdb.ExtendedTaskCallback;
import com.baidu.clouddisk.taskdb.TaskDao;
import com.baidu.clouddisk.taskdb.TaskDbManager;

public abstract class TransferTask2 extends BaseNetworkClient implements Runnable
{
    private static final String TAG = "TransferTask";

    /**
     * Floor for throttled progress reports: a listener interval below 1000 ms is raised to 1000
     * ms.
     */
    private static final long MIN_PROGRESS_INTERVAL_MS = 1000L;
    private static final long DEFAULT_TIMEOUT_MS = 2000L;

    /**
     * State codes kept in state and persisted by setStateAndNotify; isReady checks STATE_WAITING,
     * isFailed checks STATE_FAILED, and notifyResult treats STATE_COMPLETED as a non-error.
     */
    public final static int STATE_NEW = 0;
    public final static int STATE_QUEUED = 1;
    public final static int STATE_RUNNING = 2;
    public final static int STATE_STOPPED = 3;
    public final static int STATE_WAITING = 100;
    public final static int STATE_PREPARING = 101;
    public final static int STATE_UNUSED_103 = 103;
    public final static int STATE_FAILED = 104;
    public final static int STATE_PAUSED = 105; // 暂停
    public final static int STATE_CANCELLED = 106;
    public final static int STATE_DELETED = 107;
    public final static int STATE_RETRY_WAIT = 109;
    public final static int STATE_COMPLETED = 110; // 已经完成
    public final static int STATE_TIMEOUT = 112;

    static final int MODE_NONE = 0;
    static final int MODE_FILE = 1;
    static final int MODE_DIR = 2;
    static final int MAX_RETRY_COUNT = 3;

    /**
     * Static, so it applies to every task at once: while true, setStateAndNotify and the notify*
     * helpers change only in-memory fields and skip their TaskDbManager writes.
     */
    static boolean silent = false;

    /**
     * Each prepareStart, resumeTask and resumeTaskWithState call increments this. A value above 1
     * makes shouldStop true and makes notifyResult report status 0, and isAlreadyWaiting treats
     * any value of 1 or more as already queued.
     */
    final AtomicInteger pendingCount = new AtomicInteger(0); // 待运行的任务数
    protected Context context = null;
    // 任务的id
    protected long taskId = -1L;
    protected int type = 0;
    protected String path = "";
    protected String remotePath = "";
    protected String fileName = ""; // 文件名
    protected String token = null;

    protected long totalSize = 0L;
    protected long progressBytes = 0L;
    /**
     * Written under pauseLock but read without it; volatile lets shouldStop and the progress
     * reporters see a pause set from another thread.
     */
    protected volatile boolean paused = false;

    protected long startTime = 0L;

    protected String extraData1 = null;
    protected String extraData2 = null;
    protected String extraData3 = null;
    protected String extraData4 = null;
   
    protected int subType = 0;
    // 任务状态
    protected int state = -1;
    /**
     * Guards state writes made through setStateSync and setStateAndNotify; setState and getState
     * do not take it, and state starts at -1 until one is set.
     */
    protected Object stateLock = new Object();
    protected Object pauseLock = new Object();
    protected ExtendedTaskCallback fileTaskListener = null;
    /**
     * The request currently executing; executeRequest sets and clears it under requestLock, and
     * AbortRequestRunnable aborts it under the same lock.
     */
    HttpRequestBase request = null;
    protected Object requestLock = new Object();

    protected Lock lock = new ReentrantLock();

    protected boolean started = false;

    protected long elapsedTime = 0L;

    /**
     * Stays at -1 until set; loadRecords passes it to the sub-file query.
     */
    private long completedBytes = -1L;
    protected int lastSeparatorIndex = 0;
    /** The server address the task's requests go to, when it was given one. */
    protected String baseUrl = null;
    protected boolean retryable = true;
    protected List pendingItems = new ArrayList();


    /**
     * The file name is derived from the local path.
     */
    public TransferTask2(Context context, String path, String remotePath)
    {
        this.context = context;
        this.path = path;
        this.remotePath = remotePath;

        this.fileName = FileUtils.getFileName(this.path);
        init();
    }

    /**
     * Fills the task's fields from a database row through TaskDbManager.loadTaskFromCursor, after
     * init runs.
     */
    public TransferTask2(Context context, Cursor cursor)
    {
        this.context = context;
        init();
        TaskDbManager.loadTaskFromCursor(context, this, cursor);
    }

    private void init()
    {
    }

    /**
     * Sets the static flag, so it changes database writes for all tasks, not just one.
     */
    static void setSilent(boolean value)
    {
        silent = value;
    }

    /**
     * Sets up the same cookie policy that executeRequest uses when it builds its own fallback
     * client.
     */
    HttpClient createHttpClient()
    {
        HttpClient httpClient = HttpClientFactory.createClient();
        HttpParams hp = httpClient.getParams();
        HttpClientParams.setCookiePolicy(hp, CookiePolicy.BROWSER_COMPATIBILITY);
        return httpClient;
    }

    /**
     * Counts the start before clearing paused. Unlike resumeTask, it sets STATE_WAITING in memory
     * only, with no database write.
     */
    protected void prepareStart()
    {
        pendingCount.getAndIncrement(); //running task count

        synchronized (this.stateLock) {
            this.state = STATE_WAITING;
        }

        synchronized (this.pauseLock) {
            this.paused = false;
        }
    }

    /**
     * True once paused, or when a second start or resume has raised pendingCount above 1: two
     * prepareStart calls give 2, so a running retry loop breaks out.
     */
    protected boolean shouldStop()
    {
        return this.paused || this.pendingCount.get() > 1;
    }

    /**
     * Throttled report that returns the time of the last report, for the caller to pass back on
     * its next call. With a listener interval of 500 ms the effective interval is 1000 ms, so a
     * call 1200 ms after lastProgressTime reports and returns the current time, while a call 800
     * ms after returns lastProgressTime unchanged. Progress above totalSize is clamped to
     * totalSize, and nothing is reported while paused or without a listener.
     */
    long reportProgressIfDue(long lastProgressTime, long progress, long totalSize)
    {
        if (!this.paused && this.fileTaskListener != null)
        {
            final long interval = Math.max(this.fileTaskListener.getReportIntervalMs(),
                    MIN_PROGRESS_INTERVAL_MS);

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastProgressTime > interval)
            {
                Logger.d(TAG, " -----onProgress------" + progress + " " + totalSize);
                if (progress > totalSize)
                {
                    Logger.e(TAG, "任务当前完成大小大于总大小");
                    this.fileTaskListener.onTaskProgress(this, totalSize, totalSize);
                }
                else
                {
                    this.fileTaskListener.onTaskProgress(this, progress, totalSize);
                }

                lastProgressTime = currentTime;
            }
        }

        return lastProgressTime;
    }

    public final String getBaseUrl()
    {
        return this.baseUrl;
    }

    /**
     * Publishes the request so abortRequest's thread can abort it, then tries up to maxRetries
     * times. After each failed try it sleeps 1 s, then 2 s, then 3 s (1000 ms times the attempt
     * number), unless shouldStop asks it to stop first. Each failure overwrites errorMessage, so
     * the result holds the last error. A null request returns a blank HttpResult.
     */
    HttpResult executeRequest(final HttpRequestBase request, HttpClient httpClient)
    {
        synchronized (this.requestLock) {
            this.request = request;
        }

        HttpResult ret = new HttpResult();

        if (request != null)
        {
            if (httpClient == null)
            {
                httpClient = HttpClientFactory.createClient();
                HttpParams hp = httpClient.getParams();
                HttpClientParams.setCookiePolicy(hp, CookiePolicy.BROWSER_COMPATIBILITY);
            }

            if (httpClient != null)
            {
                int retryCount = 0;
                while (ret.response == null && retryCount < this.maxRetries)
                {
                    if (shouldStop())
                    {
                        break;
                    }

                    try
                    {
                        ret.response = httpClient.execute(request);
                    }
                    catch (NullPointerException e)
                    {
                        ret.errorMessage = e.getMessage();
                    }
                    catch (ClientProtocolException e)
                    {
                        ret.errorMessage = e.getMessage();
                    }
                    catch (IOException e)
                    {
                        ret.errorMessage = e.getMessage();
                    }
                    catch (Exception e)
                    {
                        ret.errorMessage = e.getMessage();
                    }

                    if (ret.response == null)
                    {
                        if (shouldStop())
                        {
                            break;
                        }

                        try
                        {
                            // An interrupt during this sleep only records its message; the loop
                            // goes on to the next attempt.
                            Thread.sleep(1000 * (retryCount + 1));
                        }
                        catch (InterruptedException e)
                        {
                            ret.errorMessage = e.getMessage();
                        }
                    }

                    ++retryCount;
                }
            }
        }

        // Cleared on every path, including a null request and an early stop, so a later abort
        // finds nothing to cancel.
        synchronized (this.requestLock) {
            this.request = null;
        }

        return ret;
    }

    /**
     * Pauses with a persisted state and an abort, then deletes the task and its sub-file rows;
     * that deletion does not check silent.
     */
    protected void pauseAndRelease()
    {
        pauseRequest();
        clearPersistedState();
    }

    protected void clearPersistedState()
    {
        TaskDbManager.deleteTaskWithSubFiles(context, this.taskId);
    }

    /**
     * The token comes from the shared SessionHolder, not from a per-task value.
     */
    @Override
    public String getAccessToken()
    {
        return SessionHolder.getInstance().getAccessToken();
    }

    public final void setCompletedBytes(long completedBytes)
    {
        this.completedBytes = completedBytes;
    }

    public final void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    boolean isSilent()
    {
        return silent;
    }

    public String getPath()
    {
        return this.path;
    }

    public final String getLocalPath()
    {
        return this.path;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public File getFile()
    {
        return new File(getPath());
    }

    public final String getRemotePath()
    {
        return this.remotePath;
    }

    public final void setRemotePath(String remotePath)
    {
        this.remotePath = remotePath;
    }

    /**
     * Reports a final status to the listener, replacing code with 0 when the task was paused,
     * superseded by another pending start, or already STATE_COMPLETED. For example, a failure code
     * 5 arriving after a pause is reported as 0. The message passes through unchanged.
     */
    void notifyResult(final int code, final String message)
    {
        if (this.fileTaskListener != null)
        {
            int status = code;
            if (this.paused || this.pendingCount.get() > 1)
            {
                status = 0;
                Logger.d(TAG, "user pause");

            }
            else if (getState() == STATE_COMPLETED)
            {
                status = 0;
            	Logger.d(TAG, "task end");
            }

            this.fileTaskListener.onTaskStatus(this, status, message);
        }
        else
        {
            Logger.e(TAG, "fileTaskListener is null");
        }
    }

    /**
     * Unthrottled form of reportProgressIfDue, with the same clamping; it is silent while paused.
     */
    void notifyProgress(final long progress, final long totalSize)
    {
        if (!this.paused)
        {
            if (this.fileTaskListener != null)
            {
                if (progress > totalSize)
                {
                    Logger.e(TAG, "任务当前完成大小大于总大小");
                    this.fileTaskListener.onTaskProgress(this, totalSize, totalSize);
                }
                else
                {
                    this.fileTaskListener.onTaskProgress(this, progress, totalSize);
                }
            }
            else
            {
                Logger.e(TAG, "fileTaskListener is null");
            }
        }
    }

    /**
     * Reports even while paused, and passes progress unclamped.
     */
    void notifyProgressNow(final long progress, final long totalSize)
    {
        if (this.fileTaskListener != null)
        {
            this.fileTaskListener.onTaskProgress(this, progress, totalSize);
        }
        else
        {
            Logger.e(TAG, "fileTaskListener is null");
        }
    }

    public final long getTaskId()
    {
        return this.taskId;
    }

    public final void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }

    public final long getProgressBytes()
    {
        return this.progressBytes;
    }

    public final long getCompletedBytes()
    {
        return this.completedBytes;
    }

    public final int getType()
    {
        return this.type;
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public int getSubType()
    {
        return subType;
    }

    public void setSubType(int subType){
        this.subType = subType;
    }

    public final long getTotalSize()
    {
        return this.totalSize;
    }

    public final void setFileTaskListener(ExtendedTaskCallback listener)
    {
        this.fileTaskListener = listener;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    protected void pause()
    {
        pauseTaskWithState();
    }

    /**
     * Sets STATE_PAUSED in memory only, then raises paused before aborting, so executeRequest's
     * shouldStop check after the aborted call breaks out instead of retrying.
     */
    protected void pauseTaskWithState()
    {
        Logger.d(TAG, "pause---");
        setStateSync(STATE_PAUSED);

        synchronized (this.pauseLock) {
            this.paused = true;
        }

        // 取消request，需要运行abort
        abortRequest();
        notifyResult(0, "task paused/deleted by user");
    }

    /**
     * Same steps as pauseTaskWithState, but the paused state is also written to the database.
     */
    protected void pauseRequest()
    {
        Logger.d(TAG, "pause---");
        setStateAndNotify(STATE_PAUSED);

        synchronized (this.pauseLock) {
            this.paused = true;
        }

        // 取消request，需要运行abort
        abortRequest();
        notifyResult(0, "task paused/deleted by user");
    }

    /**
     * Persisted pause without an abort: an in-flight request runs to completion, and
     * executeRequest stops only at its next shouldStop check.
     */
    protected void pauseNoAbort()
    {
        Logger.d(TAG, "pauseWithNoRequestAbort---");
        setStateAndNotify(STATE_PAUSED);

        synchronized (this.pauseLock) {
            this.paused = true;
        }
    }

    /**
     * request is read here without the lock; the runnable rechecks it under requestLock, so a
     * request that finished in between is not aborted.
     */
    private void abortRequest()
    {
        if (request != null)
        {
            new Thread(new AbortRequestRunnable(this)).start();
        }
    }

    /**
     * Persists STATE_WAITING; resumeTaskWithState does the same steps without the database write.
     */
    protected void resumeTask()
    {
        this.pendingCount.getAndIncrement(); // running task count
        setStateAndNotify(STATE_WAITING);
        synchronized (this.pauseLock) {
            this.paused = false;
        }
    }

    protected void resumeTaskWithState()
    {
        this.pendingCount.getAndIncrement(); // running task count
        setStateSync(STATE_WAITING);
        synchronized (this.pauseLock) {
            this.paused = false;
        }
    }

    /**
     * True when any start or resume has been counted.
     */
    boolean isAlreadyWaiting()
    {
        if (this.pendingCount.get() >= 1)
        {
            Logger.d(TAG, "task already waiting,cancel startTask");
            return true;
        }
        return false;
    }

    public boolean isReady()
    {
        return this.state == STATE_WAITING;
    }

    /**
     * Uses the context and username from SessionHolder rather than this task's context, and passes
     * completedBytes and start to the sub-file query.
     */
    protected ArrayList loadRecords(int start)
    {
        return TaskDao.getInstance().getSubFileInfoList(SessionHolder.getInstance().getContext(),
                SessionHolder.getInstance().getUsername(), this.taskId, this.getCompletedBytes(),
                start);
    }

    public final int getState()
    {
        return this.state;
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    protected void setStateSync(int state)
    {
        synchronized (this.stateLock) {
            this.state = state;
        }
    }

    /**
     * Writes the state under stateLock, then persists it together with subType unless silent.
     */
    protected void setStateAndNotify(int state)
    {
        synchronized (this.stateLock) {
            this.state = state;
        }

        if (!silent)
            TaskDbManager.updateTaskStateAndExtra(context, this.taskId, this.state, this.subType);
    }

    protected void notifyProgressChanged(long progress)
    {
        this.progressBytes = progress;
        if (!silent)
            TaskDbManager.updateTaskOffset(context, this.taskId, this.progressBytes);
    }

    protected void notifySizeChanged(long totalSize)
    {
        this.totalSize = totalSize;
        if (!silent)
            TaskDbManager.updateTaskSize(context, this.taskId, this.totalSize);
    }

    /**
     * Only progressBytes changes in memory; completedOffset, totalSize and fileSize go only to the
     * database, and the update is not given taskId.
     */
    protected void notifyProgressDetail(long completedOffset, long progress, long totalSize,
            long fileSize)
    {
        this.progressBytes = progress;

        if (!silent)
            TaskDbManager.updateOffsetsForTaskAndSubFile(context, completedOffset, progress,
                    totalSize, fileSize);
    }

    /**
     * Stores offset as completedBytes and writes it as a string together with sessionId;
     * notifyError does the same through updateColumnAndClearData2.
     */
    protected void notifyFinished(long offset, String sessionId)
    {
        this.completedBytes = offset;
        if (!silent)
            TaskDbManager.updateTaskColumn(context, this.taskId, Long.toString(this.completedBytes),
                    sessionId);
    }

    protected void notifyError(long offset, String sessionId)
    {
        this.completedBytes = offset;
        if (!silent)
            TaskDbManager.updateColumnAndClearData2(context, this.taskId,
                    Long.toString(this.completedBytes), sessionId);
    }

    /**
     * Sub-file updates are keyed by remote path rather than by taskId.
     */
    protected void notifyFileError(String remotepath, long offset, int state)
    {
        if (!silent)
            TaskDbManager.updateTableState(context, remotepath, offset, state);
    }
    
    protected void notifyFileProgress(String remotepath, long offset, long size){
        if(!silent)
            TaskDbManager.updateTableSize(context, remotepath, offset, size);
    }

    /**
     * Drops one trailing slash and stores the index of the last remaining slash: "/d1/d2/f.txt/"
     * is trimmed to "/d1/d2/f.txt" and 6 is stored. A path with no slash leaves the field
     * unchanged, and a null path throws at endsWith.
     */
    protected void recordLastSeparatorIndex(final String path)
    {
        // ~/d1/d2/d3/f2.txt
        // 去掉末尾的斜线后，记录最后一个斜线的位置
        String foldersPath = path;
        if (foldersPath.endsWith("/"))
        {
            foldersPath = foldersPath.substring(0, foldersPath.length() - 1);
        }

        if (foldersPath != null)
        {
            int index = foldersPath.lastIndexOf("/");
            if (index >= 0)
            {
                this.lastSeparatorIndex = index;
            }
        }
    }

    @Override
    public void run()
    {
    }

    public final void setToken(String token)
    {
        this.token = token;
    }

    public final String getToken()
    {
        return this.token;
    }

    public final String getExtraData1()
    {
        return extraData1;
    }

    public final void setExtraData1(String extraData1)
    {
        this.extraData1 = extraData1;
    }

    public final String getExtraData2()
    {
        return extraData2;
    }

    public final void setExtraData2(String extraData2)
    {
        this.extraData2 = extraData2;
    }

    /**
     * Same throttle as reportProgressIfDue, but it reports while paused and passes progress
     * unclamped.
     */
    long reportProgressThrottled(long lastProgressTime, long progress, long totalSize)
    {
        if (this.fileTaskListener != null)
        {
            final long interval = Math.max(this.fileTaskListener.getReportIntervalMs(),
                    MIN_PROGRESS_INTERVAL_MS);

            long currentTime = System.currentTimeMillis();

            if (currentTime - lastProgressTime > interval)
            {
                Logger.d(TAG, " -----onProgress------" + progress + " " + totalSize);

                this.fileTaskListener.onTaskProgress(this, progress, totalSize);

                lastProgressTime = currentTime;
            }
        }

        return lastProgressTime;
    }

    public final String getExtraData3()
    {
        return extraData3;
    }

    public final void setExtraData3(String extraData3)
    {
        this.extraData3 = extraData3;
    }

    public final String getExtraData4()
    {
        return extraData4;
    }

    public final void setExtraData4(String extraData4)
    {
        this.extraData4 = extraData4;
    }

    public final ExtendedTaskCallback getFileTaskListener()
    {
        return fileTaskListener;
    }

    public final void setProgressBytes(long progressBytes)
    {
        this.progressBytes = progressBytes;
    }

    public boolean isFailed()
    {
        return state == STATE_FAILED;
    }

    /**
     * Tasks with the same taskId are equal whatever their subclass, so two tasks both still at the
     * default -1 compare equal; other cases fall back to super.equals.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TransferTask2))
        {
            return false;
        }
        TransferTask2 task = (TransferTask2) obj;
        if (task.taskId == this.taskId)
        {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Folds the 64-bit taskId into an int the way Long.hashCode does, so equal ids give equal
     * hashes; -1 gives 0.
     */
    @Override
    public int hashCode()
    {
        return (int) (this.taskId ^ (this.taskId >>> 32));
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("------- taskid:" + taskId).append(" filename:" + fileName)
                .append(" type:" + type).append(" state:" + state).append(" size:" + totalSize)
                .append(" offset:" + progressBytes).append(" data1：" + extraData1)
                .append(" data2：" + extraData2).append("------------");
        return buffer.toString();
    }

}

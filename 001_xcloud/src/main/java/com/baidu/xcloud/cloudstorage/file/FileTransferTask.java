/*
 * Holds one upload or download between a local path and a remote path, plus the shared machinery
 * its transfers rely on: state changes, offset and size updates stored through FileTaskDBManager,
 * progress and status events sent to an IFileTaskListener, and retried HTTP requests. start()
 * bumps the waiting counter, sets the pending state and clears the pause flag. pause() sets the
 * paused state, raises mIsPause and interrupts the thread held in mCurrentThread. remove() marks
 * the task removed before pausing, so later listener events are dropped. The static
 * mFileClientClosed flag is shared by every task and stops all database writes once set, while
 * mIsPause and mRunningOrWaitingTasks decide whether retries continue and whether a status is
 * reported as a pause.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.base.ActionBase;
import com.baidu.xcloud.cloudstorage.base.HttpClientFactory;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;

/**
 * 文件传输任务，包括上传和下载。
 */
public class FileTransferTask extends ActionBase implements Runnable {

    /**
     * State codes kept in mCurrentState and written to the database by setTaskState; taskNeedRun
     * and taskRunning test for PENDING and TRANSACTION, and notifyStatus reports status 0 for
     * DONE.
     */
    public static final int STATE_TASK_PENDING = 100;
    public static final int STATE_TASK_CREATE = 107;
    public static final int STATE_TASK_CREATE_FAILED = 109;
    public static final int STATE_TASK_REQUEST = 101;
    public static final int STATE_TASK_DONE = 110;
    public static final int STATE_TASK_TRANSACTION = 104;
    public static final int STATE_TASK_TRANSACTION_FAILED = 106;
    public static final int STATE_TASK_TRANSACTION_PAUSE = 105;
    public static final int STATE_TASK_CANCELLED = 112;
    public static final int STATE_TASK_REQUEST_FAILED = 103;

    /**
     * Values for mType; a new task defaults to upload.
     */
    public static final int TYPE_TASK_UPLOAD = 0;
    public static final int TYPE_TASK_DOWNLOAD = 1;

    /**
     * Values for mExtraInfoNum, which setTaskState stores in the database together with the state.
     */
    static final int EXTRAINFONUM_NO = 0;
    static final int EXTRAINFONUM_FILE_NOT_EXIST = 1;
    static final int EXTRAINFONUM_NO_REMOTE_SPACE = 2;
    static final int EXTRAINFONUM_NO_SDCARD_SPACE = 3;


    protected Context mContext = null;
    /**
     * Stays -1 until setTaskId or the cursor loader fills it; it keys every database update and
     * decides equals.
     */
    protected long mTaskId = -1;
    protected int mType = TYPE_TASK_UPLOAD;
    protected String mLocalPath = "";
    protected String mRemotePath = "";
    protected String mFileName = "";
    protected String mDate = null;
    protected long mSize = 0;
    /**
     * Bytes already transferred; setCurrentOffset also stores it in the database, while setOffset
     * changes only this field.
     */
    protected long mOffset = 0;
    /**
     * Volatile because start() and pause() write it from the caller's thread while the transfer
     * thread reads it in sendHttpRequest's loop and in notifyStatus.
     */
    protected volatile boolean mIsPause = false;

    protected long mOrignalOffset = 0;

    protected String mData1 = null;
    protected String mData2 = null;
    protected String mData3 = null;
    protected String mData4 = null;
    protected int mExtraInfoNum = EXTRAINFONUM_NO;

    /**
     * -1 means no state has been set yet.
     */
    protected int mCurrentState = -1;
    /**
     * mStateLock guards writes in setTaskState and mPauseLock guards writes of mIsPause; readers
     * such as getCurrentState do not take either lock.
     */
    protected Object mStateLock = new Object();
    protected Object mPauseLock = new Object();

    protected IFileTaskListener mFileTaskListener = null;
    /**
     * Incremented by every start() call; isRunningOrWaiting treats 1 or more as already queued,
     * and a value above 1 stops sendHttpRequest from retrying and makes notifyStatus report status
     * 0.
     */
    final AtomicInteger mRunningOrWaitingTasks = new AtomicInteger(0);
    HttpRequestBase mRequest = null;

    protected Lock mRunningTaskLock = new ReentrantLock();

    protected boolean mIsCancelledTask = false;

    /**
     * 监听进度的间隔
     */
    private long mProgressInternal = -1;
    /**
     * When non-empty, isTaskOfUser uses this uid in preference to the uid of the inherited
     * account.
     */
    private String mUidOfFile = null;

    protected ParcelFileDescriptor mPfd = null;

    /**
     * 当前执行该任务的线程。
     */
    protected Thread mCurrentThread = null;

    private static final String TAG = "TransferTask";
    /**
     * A listener interval below MINIMAL_INTERNAL is replaced by DEFAULT_INTERNAL, so 500 ms
     * becomes 2000 ms while 1500 ms is kept.
     */
    private static final long MINIMAL_INTERNAL = 1 * 1000;
    private static final long DEFAULT_INTERNAL = 2 * 1000;
    /**
     * 标识FileClient是否已经关闭；为true时任务不再更新数据库。
     */
    static boolean mFileClientClosed = false;

    /**
     * Set by remove(); every notify method checks it and skips the listener call once it is true.
     */
    protected volatile boolean mIsRemoved = false;


    /**
     * Filling the fields is left to FileTaskDBManager.loadTaskByCursor, which receives this task
     * and the cursor row.
     */
    public FileTransferTask(Context context, Cursor cursor) {
        initState();
        FileTaskDBManager.loadTaskByCursor(context, this, cursor);
    }

    public FileTransferTask(Context context, String filePath, String remotePath) {
        this.mContext = context;
        this.mLocalPath = filePath;
        this.mRemotePath = remotePath;
        // The display name comes from the local path through FileHelper, so it matches the local
        // file rather than the remote path.
        this.mFileName = FileHelper.getFileName(mLocalPath);
        initState();
    }


    private void abortRequest() {
    }

    private void initState() {

    }

    @Override
    public boolean equals(Object o) {
        // Two tasks with the same mTaskId are equal; when the ids differ, the result comes from
        // the superclass equals.
        if (o == null)
            return false;

        return ((FileTransferTask) o).mTaskId == this.mTaskId ? true : super
                .equals(o);
    }

    @Override
    public String getAccessToken() {
        // Reads the token from the inherited mAccountInfo and returns null when no account is set.
        return null != mAccountInfo ? mAccountInfo.getToken() : null;
    }

    public final int getCurrentState() {
        return this.mCurrentState;
    }

    public final String getData1() {
        return mData1;
    }

    public final String getData2() {
        return mData2;
    }

    public final String getData3() {
        return mData3;
    }

    public final String getData4() {
        return mData4;
    }

    public int getExtraInfoNum() {
        return mExtraInfoNum;
    }

    public File getFile() {
        // Builds the File from the local path only; whether the file exists is not checked here.
        return new File(getFilePath());
    }


    boolean getFileClientClosed() {
        return mFileClientClosed;
    }

    public String getFileName() {
        return this.mFileName;
    }

    /**
     * 获取传输文件的本地路径。
     *
     * @return 文件路径。
     */
    public String getFilePath() {
        return this.mLocalPath;
    }

    public final IFileTaskListener getFileTaskListener() {
        return mFileTaskListener;
    }

    public final String getLocalPath() {
        return mLocalPath;
    }

    public final long getOffset() {
        PCSLog.d(TAG, "getOffset");
        return mOffset;
    }

    public ParcelFileDescriptor getPfd() {
        return mPfd;
    }

    public final String getRemotePath() {
        return mRemotePath;
    }

    public final long getSize() {
        return mSize;
    }

    public final long getTaskId() {
        return mTaskId;
    }

    public final int getType() {
        return mType;
    }

    public String getUidOfFile() {
        return mUidOfFile;
    }

    public final String getUploadSameNameFile() {
        return mUploadSameNameFile;
    }

    public final String getmDate() {
        return mDate;
    }


    boolean isRunningOrWaiting() {
        // Any recorded start() call counts, so one start already makes this return true.
        if (mRunningOrWaitingTasks.get() >= 1) {
            PCSLog.d(TAG, "task already waiting,cancel startTask");
            return true;
        }
        return false;
    }


    public boolean isTaskOfUser(AccountInfo info) {
        // The uid is the task's own uid when set, otherwise the account's uid; info must be
        // non-null, and the comparison ignores case.
        String uid = "";
        if (!TextUtils.isEmpty(this.mUidOfFile)) {
            uid = this.mUidOfFile;
        } else if (null != mAccountInfo) {
            uid = mAccountInfo.getUid();
        }

        return uid.equalsIgnoreCase(info.getUid());
    }

    HttpClient makeHttpClient() {

        // Uses the same browser-compatible cookie policy that sendHttpRequest applies when it has
        // to build its own client.
        HttpClient client = HttpClientFactory.makeHttpClient();
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        return client;
    }


    /**
     * Sends an event on every call with no throttling, and unlike notifyProgress it does not clamp
     * currentBytes to totalBytes.
     */
    void notifyBatchDownloadProgress(long currentBytes, long totalBytes) {
        PCSLog.d(TAG, "notifyBatchDownloadProgess");

        if (this.mFileTaskListener != null) {
            FileTaskStatusBean taskStatusBean =
                    new FileTaskStatusBean(mLocalPath, mRemotePath, mType,
                            getTaskId(), mFileName, totalBytes,
                            currentBytes, 3, getCurrentState());

            if (!mIsRemoved) {
                mFileTaskListener.onFileTaskStatus(taskStatusBean);
            }
        } else {
            PCSLog.d(TAG, "fileTaskListener is null");
        }
    }

    /**
     * Returns the timestamp to pass on the next call: unchanged when nothing is sent, otherwise
     * the current time. The interval is max(11, 1000) = 1000 ms and must be strictly exceeded;
     * with beginTime 5000, a call at 5800 sends nothing and returns 5000, and a call at 6100 sends
     * and returns 6100.
     */
    long notifyBatchDownloadProgressWithInterval(long beginTime, long currentBytes,
                                                 long totalBytes) {
        PCSLog.d(TAG, "notifyBatchDownloadProgressWithInterval");

        if (mFileTaskListener != null) {
            long internal = Math.max(11L, MINIMAL_INTERNAL);
            long endTime = System.currentTimeMillis();

            if (endTime - beginTime > internal) {
                PCSLog.d(TAG, " -----onProgress------" + currentBytes
                        + " " + totalBytes);
                beginTime = endTime;

                FileTaskStatusBean taskStatusBean =
                        new FileTaskStatusBean(mLocalPath, mRemotePath, mType,
                                getTaskId(), mFileName, totalBytes,
                                currentBytes, 3, getCurrentState());
                if (!mIsRemoved) {
                    mFileTaskListener.onFileTaskStatus(taskStatusBean);
                }
            }
        }
        return beginTime;
    }


    void notifyProgress(long currentBytes, long totalBytes) {

        PCSLog.d(TAG, "notifyProgess");

        if (mFileTaskListener != null) {
            // Clamps an overshoot so the listener never sees more bytes done than the total, for
            // example 1200 of 1000 becomes 1000 of 1000.
            if (currentBytes > totalBytes) {
                PCSLog.d(TAG, "任务当前完成大小大于总大小");
                currentBytes = totalBytes;
            }


            FileTaskStatusBean taskStatusBean =
                    new FileTaskStatusBean(mLocalPath, mRemotePath, mType,
                            getTaskId(), mFileName, totalBytes,
                            currentBytes, 3, getCurrentState());

            if (!mIsRemoved) {
                mFileTaskListener.onFileTaskStatus(taskStatusBean);
            }

        } else {
            PCSLog.d(TAG, "fileTaskListener is null");
        }
    }

    /**
     * Throttles progress events to the listener's interval and returns the new begin time the same
     * way the batch variant does; the comparison is >=, and clamping happens only when an event is
     * sent.
     */
    long notifyProgressWithInterval(long beginTime, long currentBytes, long totalBytes) {

        PCSLog.d(TAG, "notifyProgessWithInterval");
        if (mFileTaskListener != null) {
            // A value of 0 or less means the interval has not been fetched yet; the fallback keeps
            // the cached value positive, so the listener is asked only once.
            if (mProgressInternal <= 0) {
                mProgressInternal = mFileTaskListener.progressInterval();
                if(mProgressInternal<MINIMAL_INTERNAL)
                    mProgressInternal = DEFAULT_INTERNAL;

            }
            long endTime = System.currentTimeMillis();
            if (endTime - beginTime >= mProgressInternal) {
                PCSLog.d(TAG, " -----onProgress------" + currentBytes
                        + " " + totalBytes);
                beginTime = endTime;
                if (currentBytes > totalBytes) {
                    PCSLog.d(TAG, "任务当前完成大小大于总大小");
                    currentBytes = totalBytes;
                }


                FileTaskStatusBean taskStatusBean =
                        new FileTaskStatusBean(mLocalPath, mRemotePath, mType,
                                getTaskId(), mFileName, totalBytes,
                                currentBytes, 3, getCurrentState());

                if (!mIsRemoved) {
                    mFileTaskListener.onFileTaskStatus(taskStatusBean);
                }
            }
        }
        return beginTime;
    }


    /**
     * Builds a status event in which a pause or a second pending start reports 0, a finished task
     * reports 0, and anything else reports errorCode; for example, errorCode 5 while mIsPause is
     * true is sent as 0. The message "task begin running" (any case) puts 1 in the bean, and any
     * other message puts 2.
     */
    void notifyStatus(int errorCode, String errorMsg) {

        PCSLog.d(
                TAG,
                "notifyStatus errorCode:["
                        + errorCode
                        + "] message:["
                        + errorMsg
                        + "]=====" + toString());

        if (mFileTaskListener != null) {


            int currentStatus;
            if (mIsPause || mRunningOrWaitingTasks.get() > 1) {
                //userpause
                currentStatus = 0;
                PCSLog.d(TAG, "currentStatus: user pause");
            } else if (getCurrentState() == STATE_TASK_DONE) {
                currentStatus = 0;
                PCSLog.d(TAG, "CurrentStatus: task end");
            } else {
                currentStatus = errorCode;
            }

            FileTaskStatusBean taskStatusBean =
                    new FileTaskStatusBean(mLocalPath, mRemotePath, mType,
                            getTaskId(), mFileName, "task begin running".equalsIgnoreCase(errorMsg) ? 1 : 2,
                            getCurrentState(), currentStatus, errorMsg);
            if (!mIsRemoved) {
                mFileTaskListener.onFileTaskStatus(taskStatusBean);
            }

        } else {
            PCSLog.d(TAG, "fileTaskListener is null");
        }
    }

    protected void pause(boolean updateUi) {
        PCSLog.d(TAG, "pause()-----initParams taskStatus:transaction_pause and update db threadname:"
                + Thread.currentThread().getName() + " ----begin");

        // The paused state is recorded first, and the database write happens only when updateUi is
        // true.
        setTaskState(STATE_TASK_TRANSACTION_PAUSE, updateUi);
        synchronized (mPauseLock) {

            this.mIsPause = true;

        }
        // Interrupting wakes the transfer thread from the back-off sleep in sendHttpRequest, whose
        // loop then sees mIsPause and ends; clearing the reference means a second pause interrupts
        // nothing.
        if (null != mCurrentThread) {
            mCurrentThread.interrupt();
            mCurrentThread = null;
        }

    }

    protected void remove(boolean updateUi) {
        // Set before pausing so that any notify call made by the transfer thread from now on is
        // suppressed; the database row is deleted only when updateUi is true.
        mIsRemoved = true;
        pause(updateUi);
        if (updateUi) {
            removeTask();
        }
    }

    protected void removeTask() {

        FileTaskDBManager.deleteTask(mContext, this.mTaskId);
    }


    @Override
    public void run() {

    }

    /**
     * Never throws: each failure stores its exception message in ret.message, and the caller gets
     * a result whose response stays null if every attempt failed. A missing client is replaced by
     * a new one.
     */
    PCSRawHTTPResponse sendHttpRequest(HttpRequestBase request,
                                       HttpClient httpClient) {

        PCSLog.d(TAG, "sendfileHttpRequest URL："
                + request.getURI().toString());

        PCSRawHTTPResponse ret = new PCSRawHTTPResponse();
        if (request != null) {
            // If no httpClient is passed then generate one.
            if (httpClient == null) {

                httpClient = HttpClientFactory.makeHttpClient();
                HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
            }

            if (httpClient != null) {
                // Keeps trying until a response arrives, the inherited Max_Retries limit is
                // reached, the task is paused, or another start() is waiting.
                for (int i = 0; ret.response == null && i < Max_Retries && !mIsPause && mRunningOrWaitingTasks.get() <= 1; i++)
                {
                    try {
                        ret.response = httpClient.execute(request);

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        ret.message = e.getMessage();

                    } catch (ClientProtocolException e) {
                        ret.message = e.getMessage();
                        e.printStackTrace();
                    } catch (IOException e) {
                        ret.message = e.getMessage();
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret.message = e.getMessage();
                    }


                    if (ret.response == null) {
                        if (!mIsPause && mRunningOrWaitingTasks.get() <= 1) {
                            try {
                                // Back-off grows by one second per failed attempt: 1 s after the
                                // first failure, 2 s after the second, and so on.
                                Thread.sleep((i + 1) * 1000);
                                PCSLog.d(TAG, "Try next time");
                            } catch (InterruptedException e) {
                                ret.message = e.getMessage();
                            }
                        } else {
                            // A failure while paused or superseded ends the loop at once instead
                            // of sleeping.
                            break;
                        }
                    }


                }//end for

            }
        }
        return ret;
    }


    /**
     * Static, so it turns database updates on or off for every task at once.
     */
    static void setFileClientClosed(boolean clientClosed) {
        mFileClientClosed = clientClosed;
    }

    /**
     * 更新任务已完成传输的偏移量，同时更新到数据库
     */
    protected void setCurrentOffset(long offset) {

        // The in-memory offset is always updated, even after the client has closed.
        mOffset = offset;
        if (!mFileClientClosed) {
            FileTaskDBManager.updateTaskOffset(mContext, this.mTaskId, offset);
        }
    }

    public final void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    public final void setData1(String data) {
        mData1 = data;
    }

    public final void setData2(String data) {
        mData2 = data;
    }

    public final void setData3(String data) {
        mData3 = data;
    }

    public final void setData4(String data) {
        mData4 = data;
    }

    public void setExtraInfoNum(int extraNum) {
        mExtraInfoNum = extraNum;
    }

    public void setFileName(String name) {
        mFileName = name;
    }

    /**
     * 设置文件大小
     */
    protected void setFileSize(long size) {
        // As with the offset, mSize changes in memory even when the database write is skipped.
        PCSLog.i(TAG, "setFileSize size:" + size + " updateDB:" + !mFileClientClosed);
        mSize = size;
        if (!mFileClientClosed) {
            FileTaskDBManager.updateTaskSize(mContext, mTaskId, size);
        }
    }

    public final void setFileTaskListener(IFileTaskListener listener) {
        this.mFileTaskListener = listener;
    }

    public final void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    /**
     * Changes only the field; use setCurrentOffset when the database must follow.
     */
    public final void setOffset(long offset) {
        PCSLog.d(TAG, "setOffset offset:" + offset);
        mOffset = offset;
    }

    public void setPfd(ParcelFileDescriptor pfd) {
        this.mPfd = pfd;
    }

    public final void setRemotePath(String remotePath) {
        this.mRemotePath = remotePath;
    }

    public final void setSize(long size) {
        this.mSize = size;
    }

    public final void setTaskId(long taskId) {
        this.mTaskId = taskId;
    }



    protected void setTaskState(int state) {
        setTaskState(state, true);

    }

    /**
     * Writes the state under mStateLock, then stores it together with mExtraInfoNum unless the
     * client is closed or updateDb is false; set the extra info number before calling so that both
     * are saved.
     */
    protected void setTaskState(int state, boolean updateDb) {

        PCSLog.d(TAG, "setTaskState state:" + state + " and update db clientClosed:" + !mFileClientClosed);

        synchronized (mStateLock) {
            mCurrentState = state;
        }
        if (!mFileClientClosed && updateDb) {
            FileTaskDBManager.updateTaskState(mContext, this.mTaskId,
                    this.mCurrentState, mExtraInfoNum);
        }
    }

    public final void setType(int type) {
        this.mType = type;
    }

    public void setUidOfFile(String uidOfFile) {
        this.mUidOfFile = uidOfFile;
    }

    public final void setmDate(String date) {
        this.mDate = date;
    }


    protected void start(boolean updateUi) {

        PCSLog.d(TAG, "start()-----initParams taskStatus:pending threadname:"
                + Thread.currentThread().getName() + " ----begin");

        // Counted before the state changes, so repeated start() calls raise the counter past 1 and
        // halt any retries already running.
        mRunningOrWaitingTasks.getAndIncrement();
        setTaskState(STATE_TASK_PENDING, updateUi);
        synchronized (mPauseLock) {

            this.mIsPause = false;

        }
        PCSLog.d(TAG, "start()-----initParams threadname:"
                + Thread.currentThread().getName() + " ----end");
    }


    public boolean taskNeedRun() {

        // True only in the pending state that start() sets.
        return mCurrentState == STATE_TASK_PENDING;
    }


    public boolean taskRunning() {

        return mCurrentState == STATE_TASK_TRANSACTION;
    }

    @Override
    public String toString() {
        // Used in the notifyStatus log; it includes data1 and data2 but not data3 or data4.
        StringBuffer sb = new StringBuffer(512);
        sb.append("------- taskid:" + mTaskId)
                .append(" filename:" + mFileName).append(" mLocalPath:")
                .append(mLocalPath).append(" mRemotePath:").append(mRemotePath)
                .append(" type:" + mType).append(" state:" + mCurrentState)
                .append(" size:" + mSize).append(" offset:" + mOffset)
                .append(" data1：" + mData1).append(" data2：" + mData2).append(" mUidOfFile:" + mUidOfFile)
                .append(" mPfd:" + (null == mPfd ? "null" : mPfd))
                .append("------------");
        return sb.toString();
    }

}

/*
 * Downloads remote content to a local path, as a single file, a stream, a typed stream or a zipped
 * batch of remote paths, and resumes from a saved byte offset. The constructors store the mode as
 * a code in extraData1 and extraData2, and abortRequest decodes those codes again when a task is
 * rebuilt from a database cursor. run() holds the lock and calls init() to check the offset
 * against the local file. It then picks one request builder, and every builder ends in
 * startDownloading or startBatchDownloading. Those loops write into a RandomAccessFile at the
 * offset, report progress, and in their finally blocks set the final state, rename the file and
 * report the result.
 */
package com.baidu.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.clouddisk.taskdb.ExtendedTaskCallback;
import com.baidu.clouddisk.taskdb.TaskDbManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Works entirely through fields inherited from TransferTask2 (path, remotePath, startTime,
 * progressBytes, totalSize, paused, started, pendingCount, lock, extraData1 and extraData2), and
 * always marks its tasks as type 1.
 */
public class DownloadTask extends TransferTask2 {
    private static final String LOG_TAG = "DownloadTask";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    /**
     * Each read fills at most 51200 bytes, which is 50 KiB, so progress callbacks happen at most
     * once per chunk of that size.
     */
    private static final int BUFFER_SIZE = 51200;
    private static final String TYPE_FILE = "file";
    private static final String TYPE_STREAM = "stream";
    private static final String METHOD_BATCH_DOWNLOAD = "batchdownload";
    private static final String PARAM_TYPE = "type";
    private static final String PATH_SEPARATOR = "/";
    private static final String PARAM_ZIP_CONTENT = "zipcontent";
    private static final String PARAM_ZIP_NAME = "zipname";
    /**
     * A resumed single-file request sends this header with the value "bytes=N-", asking the server
     * for everything from byte N to the end.
     */
    private static final String HEADER_RANGE = "RANGE";
    /**
     * These mode codes are stored in extraData1, and the batch code "0" is written as a literal
     * elsewhere. abortRequest maps "1" to stream and "2" to typed, while "3" matches no branch, so
     * a plain task keeps the field defaults.
     */
    private static final String STREAM_DOWNLOAD = "1";
    private static final String NO_BATCH_FILE_TYPE = "2";
    private static final String NO_BATCH_NO_FILE_TYPE = "3";
    private boolean isStream = false;
    private boolean batchDownload = false;
    private String fileType = "";
    /**
     * Starts as an empty list so that abortRequest can append decoded sources to it; the batch
     * constructors replace it with the caller's own list object.
     */
    private List<String> batchSources = new ArrayList<>();
    /**
     * When true, startDownloading and startBatchDownloading skip their own result callback, and
     * the batch path reports through notifyResult(savePath, result) instead.
     */
    private boolean suppressCallback = false;

    /**
     * Rebuilds a task from a database row. This constructor never sets extraData1 or extraData2
     * itself, so abortRequest decodes whatever values they already hold into the mode flags and
     * batch sources.
     */
    public DownloadTask(Context context, Cursor cursor) {
        super(context, cursor);
        this.type = 1;
        // The resume offset starts equal to the bytes already recorded, and run() refreshes it
        // again before each attempt.
        this.startTime = this.progressBytes;
        abortRequest();
    }

    /**
     * Plain single-file download: the remote path is normalized first, and the mode code "3" makes
     * a reloaded task fall back to the defaults.
     */
    public DownloadTask(Context context, String path, String savePath, ExtendedTaskCallback taskCallback) {
        super(context, FileUtils.normalizePath(path), savePath);
        this.fileTaskListener = taskCallback;
        this.type = 1;
        this.startTime = this.progressBytes;
        Logger.debug(LOG_TAG, "remotepath http = " + savePath);
        this.isStream = false;
        this.batchDownload = false;
        this.fileType = "";
        this.extraData1 = NO_BATCH_NO_FILE_TYPE;
        this.extraData2 = "";
    }

    /**
     * When isStream is false and fileType is null or empty, neither branch runs, so extraData1 and
     * extraData2 keep whatever the superclass constructor left in them.
     */
    public DownloadTask(Context context, String path, String savePath, boolean isStream, String fileType, ExtendedTaskCallback taskCallback) {
        super(context, FileUtils.normalizePath(path), savePath);
        this.fileTaskListener = taskCallback;
        this.type = 1;
        this.startTime = this.progressBytes;
        this.isStream = isStream;
        this.fileType = fileType;
        this.batchDownload = false;
        Logger.debug(LOG_TAG, "remotepath http = " + savePath);
        if (isStream) {
            this.extraData1 = STREAM_DOWNLOAD;
            this.extraData2 = "";
        } else if (fileType != null && !fileType.equalsIgnoreCase("")) {
            this.extraData1 = NO_BATCH_FILE_TYPE;
            this.extraData2 = fileType;
        }
    }

    /**
     * The source list is kept by reference, not copied, and the sources are also joined into
     * extraData2 so that a reloaded task can split them back out.
     */
    @Deprecated
    public DownloadTask(Context context, String savePath, List<String> sources, ExtendedTaskCallback taskCallback) {
        super(context, savePath, "batch download");
        this.fileTaskListener = taskCallback;
        this.type = 1;
        this.startTime = this.progressBytes;
        this.isStream = false;
        this.fileType = "";
        this.batchDownload = true;
        this.batchSources = sources;
        this.extraData1 = "0";
        StringBuffer sb = new StringBuffer();
        if (sources != null && sources.size() > 0) {
            for(String source : sources){
                sb.append(source);
                sb.append("|");
            }
            // Cuts the trailing separator, so ["/a", "/b"] is stored as "/a|/b". A null or empty
            // list stores "" instead.
            this.extraData2 = sb.substring(0, sb.length() - 1);
        } else {
            this.extraData2 = "";
        }
    }

    /**
     * Same as the batch constructor above, except that it also records suppressCallback, which
     * routes the final result through the batch notifyResult overload.
     */
    @Deprecated
    public DownloadTask(Context context, String savePath, List<String> sources, ExtendedTaskCallback taskCallback, boolean suppressCallback) {
        super(context, savePath, "batch download");
        this.fileTaskListener = taskCallback;
        this.type = 1;
        this.startTime = this.progressBytes;
        this.isStream = false;
        this.fileType = "";
        this.batchDownload = true;
        this.batchSources = sources;
        this.extraData1 = "0";
        this.suppressCallback = suppressCallback;
        StringBuffer sb = new StringBuffer();
        if (sources != null && sources.size() > 0) {
            for(String source : sources){
                sb.append(source);
                sb.append("|");
            }
            this.extraData2 = sb.substring(0, sb.length() - 1);
        } else {
            this.extraData2 = "";
        }
    }

    /**
     * Reconciles the saved offset with the local file, and returns false only when
     * FileUtils.prepareFilePath rejects the path, which run() reports as 31067. Resuming needs the
     * file length to equal startTime exactly. For example, with startTime 1000 and a file of 800
     * bytes, the file is deleted and both startTime and progressBytes drop to 0. A missing file
     * with startTime 500 also resets, while a missing file with startTime 0 changes nothing.
     */
    private boolean init() {
        Logger.debug(LOG_TAG, "initFileOffset ");
        boolean reset = false;

        if (FileUtils.prepareFilePath(this.path)) {
            File f = new File(this.path);
            if (f.exists()) {
                long length = f.length();
                Logger.debug(LOG_TAG, "initFileOffset  file length:" + length+ " :orignalOffset" + this.startTime
                        + " size:" +this.totalSize);
                if (length != this.startTime) {
                    Logger.debug(LOG_TAG, "initFileOffset  file reset");
                    reset = true;
                    // If the delete fails, the failure is only logged; the offset still resets to
                    // 0.
                    boolean delete = f.delete();
                    if (!delete) {
                        Logger.debug(LOG_TAG, "initFileOffset  delete file failed file is " + this.path);
                    }
                }
            } else {
                if (this.startTime != 0) {
                    Logger.debug(LOG_TAG, "initFileOffset  file not exist orignalOffset:" + this.startTime);
                    reset = true;
                }
            }

            if (reset) {
                Logger.debug(LOG_TAG, "initFileOffset  reset to initial ");
                this.startTime = 0;
                this.progressBytes = 0;
            }
            // Returns true whether or not a reset happened; only path preparation decides the
            // result.
            return true;
        }
        return false;
    }

    /**
     * Decodes extraData1 back into the mode flags. For "0", extraData2 is split on a literal pipe
     * (escaped because "|" is regex alternation), each entry is trimmed, and empty entries are
     * dropped, so "/a| |/b" adds "/a" and "/b". The sources are appended to the list already
     * present.
     */
    private void abortRequest() {
        if (this.extraData1 != null) {
            if (this.extraData1.equalsIgnoreCase("0")) {
                this.batchDownload = true;
                if (this.extraData2 != null && !this.extraData2.equalsIgnoreCase("")) {
                    String[] soruces = this.extraData2.split("\\|");
                    for (int i = 0; i < soruces.length; i++) {
                        String source = soruces[i].trim();
                        if (source == null) {
                            return;
                        }
                        if (!source.equalsIgnoreCase("")) {
                            this.batchSources.add(source);
                        }
                    }
                }
            } else if (this.extraData1.equalsIgnoreCase("1")) {
                this.batchDownload = false;
                this.isStream = true;
                this.fileType = "";
            } else if (this.extraData1.equalsIgnoreCase("2")) {
                this.batchDownload = false;
                this.isStream = false;
                this.fileType = this.extraData2;
            }
        }
    }

    /**
     * Plain download: uses the "file" endpoint with method=download and sends no type parameter.
     */
    private CancelResult downloadFile(String path, String savePath) {
        return downloadFileFromServer(path, savePath, TYPE_FILE, null);
    }

    /**
     * Passing a type switches the request to method=streaming with a type parameter, while still
     * using the "file" endpoint.
     */
    private CancelResult downloadFileOfType(String path, String savePath, String type) {
        return downloadFileFromServer(path, savePath, TYPE_FILE,type);

    }

    /**
     * Builds a GET request to the REST endpoint named by type, with the query holding the optional
     * type, method, access_token and path. A null or empty path or savePath sends nothing and
     * returns an empty result. The resume rule works like this: with totalSize 1000, startTime 400
     * sends "bytes=400-", startTime 1000 finishes locally with no request, and startTime 0
     * downloads the whole file.
     */
    private CancelResult downloadFileFromServer(String path, String savePath, String type, String requestType) {
        CancelResult task = null;

        Logger.debug(LOG_TAG, "downloadFileFromServer source:" + path + " target:" + savePath + " this.orignalOffset:"
                + this.startTime);
        if (!(path == null || savePath == null || path.length() <= 0 || savePath.length() <= 0)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String requestMethod = "download";
            // A non-empty requestType makes type the first query parameter and changes the method
            // from download to streaming.
            if (requestType != null && requestType.length() > 0){
                requestMethod = "streaming";
                params.add(new BasicNameValuePair(PARAM_TYPE, requestType));
            }
            params.add(new BasicNameValuePair("method", requestMethod));
            params.add(new BasicNameValuePair("access_token", getAccessToken()));
            params.add(new BasicNameValuePair("path", path));
            HttpGet request = new HttpGet("https://pcs.baidu.com/rest/2.0/pcs/" + type + "?"
                    + buildQueryString(params));
            if (this.totalSize != 0 && this.startTime != 0 && this.startTime < this.totalSize ) {
                request.setHeader(HEADER_RANGE, "bytes=" + this.startTime + "-");
                Logger.debug(LOG_TAG, "downloadFileFromServer orignalOffset:" + this.startTime + " size:" + this.totalSize);
            }  else if (this.startTime == this.totalSize && this.startTime > 0){
                Logger.debug(LOG_TAG, "downloadFileFromServer end of file:" + this.startTime + " size:" + this.totalSize);
                setStateAndNotify(STATE_COMPLETED);
                if (renameToFinalFile(savePath)) {
                    // Stores the new value of this.path, which renameToFinalFile has just replaced
                    // with the final path, in the "local_url" column.
                    TaskDbManager.updateTaskColumn(this.context, this.taskId, this.path, "local_url");
                }
                notifyResult(0, "end of file");
                return new CancelResult();
            }
            task = startDownloading(request, savePath);
        }
        // startDownloading returns null when it hands off to another pending run, and the null is
        // replaced by an empty result here.
        if (task == null) {
            task = new CancelResult();
        }
        Logger.debug(LOG_TAG, "downloadFileFromServer end");
        return task;

    }

    /**
     * Runs one single-file transfer. pendingCount is checked before the request, after the
     * response and before each chunk is written. When it is above 1, started is set and the method
     * returns null. The finally block still runs, but it treats started as a hand-off: it clears
     * the flag, leaves the state alone and sends no result.
     */
    private CancelResult startDownloading(HttpRequestBase request, String savePath) {
        Logger.debug(LOG_TAG, " mRunningOrWaitingTasks is " + pendingCount);
        Logger.debug(LOG_TAG, "startDownloading start");
        CancelResult result = new CancelResult();
        RandomAccessFile output = null;
        // Stays -1 unless a pause or completion sets it, and the finally block overrides it with
        // 106 when errorCode is nonzero.
        int taskState = -1;
        try {
            if (this.pendingCount.get() > 1) {
                Logger.debug(LOG_TAG, "too many instance running and num is: ----------------" + this.pendingCount);
                result.errorCode = 0;
                this.started = true;
                return null;
            }
            HttpResult response = executeRequest(request, createHttpClient());
            if (this.pendingCount.get() > 1) {
                Logger.debug(LOG_TAG, "too many instance running and num is: ----------------" + this.pendingCount);
                result.errorCode = 0;
                this.started = true;
                return null;
            }

            result.message = response.errorMessage;
            // A pause that arrives while the request is running ends the attempt as paused.
            // errorCode is cleared only when the request produced no error message.
            if (this.paused) {
                Logger.debug(LOG_TAG, "startDownloading user pause----------------" + this.paused);
                taskState = STATE_PAUSED;
                if (result.message == null) {
                    result.errorCode = 0;
                }
            } else if (response.response != null) {
                long size = 0;
                // For a 206 reply, Content-Length is the remaining byte count, not the full size.
                // That is why notifySizeChanged runs only while totalSize is still 0, and why size
                // is compared with offset, the number of bytes written in this attempt, in the
                // loop.
                Header[] requestHeaders = response.response.getHeaders(HEADER_CONTENT_LENGTH);
                if (requestHeaders.length > 0) {
                    String sizeString = requestHeaders[0].getValue();
                    // A non-numeric header throws NumberFormatException, which neither catch below
                    // handles, so it passes through the finally block up to run().
                    size = Long.valueOf(sizeString);
                    if (size > 0 && this.totalSize == 0) {
                        notifySizeChanged(size);
                        Logger.debug(LOG_TAG, "startDownloading setFileSize:" + size + " mSize:"
                                + this.totalSize);
                    }
                }
                int statusCode = response.response.getStatusLine().getStatusCode();
                Logger.debug(LOG_TAG, "startDownloading statusCode " + statusCode + " requestHeaders.length ="
                        + requestHeaders.length + " size" + size);
                // Only 200 and 206 write to disk; any other status replaces the whole result with
                // the one from parseError.
                if (200 == statusCode || 206 == statusCode) {
                    // Mode "rw" opens or creates the file without truncating it, so the bytes
                    // already saved before the offset stay in place.
                    output = new RandomAccessFile(savePath, "rw");
                    InputStream responseStream = response.response.getEntity().getContent();
                    if (output != null && responseStream != null) {
                        long lastProgressTime = 0;
                        long offset = 0;
                        // Seeks to the same offset that the Range header asked for, so the resumed
                        // bytes land right after the existing ones.
                        if (this.totalSize != 0 && this.startTime != 0) {
                            Logger.debug(LOG_TAG, "startDownloading from last stop:" + this.startTime
                                    + " mSize:" + this.totalSize);
                            output.seek(this.startTime);
                        }

                        byte[] buffer = new byte[BUFFER_SIZE];
                        int readBytes = 0;
                        // paused is checked before each read, and read returns -1 at the end of
                        // the stream, which ends the loop normally.
                        while (!this.paused && (readBytes = responseStream.read(buffer, 0, buffer.length)) > 0) {
                            if (this.paused) {
                                Logger.debug(LOG_TAG, "startDownloading user pause----------------"
                                        + this.paused);
                                taskState = STATE_PAUSED;
                                break;
                            }
                            // Another run became pending during the transfer; the bytes written so
                            // far stay on disk, and the finally block treats this as a hand-off.
                            if (this.pendingCount.get() > 1) {
                                Logger.debug(LOG_TAG, "too many instance running and num is: ----------------"
                                        + this.pendingCount);
                                result.errorCode = 0;
                                this.started = true;
                                return null;
                            }
                            output.write(buffer, 0, readBytes);
                            offset += readBytes;
                            // Progress is reported as an absolute position, the resume offset plus
                            // the bytes written in this attempt.
                            notifyProgressChanged(this.startTime + offset);
                            // Once this response's length has been reached, progress is pushed
                            // immediately. Otherwise reportProgressIfDue decides whether to
                            // report, and its return value is fed back in as lastProgressTime. For
                            // example, with size 600 and 512000-byte chunks, only the last chunk
                            // reaches 600.
                            if (size > 0 && offset >= size) {
                                notifyProgress(this.startTime + offset, this.totalSize);
                                Logger.debug(LOG_TAG, "startDownloading ----------onProgress----------" + (this.startTime + offset) + " " + this.totalSize);
                            } else {
                                lastProgressTime = reportProgressIfDue(lastProgressTime, this.startTime + offset, this.totalSize);
                            }
                            if (this.paused) {
                                Logger.debug(LOG_TAG, "startDownloading user pause----------------"
                                        + this.paused);
                                taskState = STATE_PAUSED;
                                break;
                            }
                        }
                        // Forces the written bytes to the storage device (FileDescriptor.sync)
                        // before the state can become completed and the file is renamed.
                        output.getFD().sync();
                        // A paused transfer still counts as success (code 0); only the state tells
                        // pause and completion apart.
                        result.errorCode = 0;
                        if (this.paused) {
                            Logger.debug(LOG_TAG, "startDownloading user pause" + this.paused);
                            taskState = STATE_PAUSED;
                        } else {
                            taskState = STATE_COMPLETED;
                            notifyProgress(offset + this.startTime, this.totalSize);
                        }
                    }
                } else {
                    result = super.parseError(response.response);
                }
            } else {
                Logger.debug(LOG_TAG, "startDownloading response.response null");
                // 39008 is the code used when the request returned no response object at all.
                result.errorCode = 39008;
                result.message = "server respomse null";
            }
        } catch (FileNotFoundException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } finally {
            Logger.debug(LOG_TAG, "startDownloading resultCode/msg" + result.errorCode + " " + result.message);
            // The file and the connection are released on every path, including a hand-off return.
            closeStream(output);
            request.abort();
            // Saved before started is cleared two lines below, because the result callback at the
            // end still needs to know whether this was a hand-off.
            boolean handedOff = this.started;
            // Any nonzero code forces state 106, even if the loop had already set completed.
            if (result.errorCode != 0) {
                taskState = 106;
            }
            if (this.started) {
                this.started = false;
            } else {
                // An already completed task is left unchanged. A paused task keeps its state, but
                // the rename is still attempted when taskState is completed.
                if (getState() != STATE_COMPLETED) {
                    if (!this.paused) {
                        setStateAndNotify(taskState);
                    }
                    if (taskState == STATE_COMPLETED
                            && renameToFinalFile(savePath)) {
                        TaskDbManager.updateTaskColumn(this.context, this.taskId, this.path, "local_url");
                    }
                }
            }
            // The result is reported once, except when callbacks are suppressed, the task is
            // paused, or the attempt was handed off.
            if (!this.suppressCallback && !this.paused && !handedOff) {
                notifyResult(result.errorCode, result.message);
            }
        }
        Logger.debug(LOG_TAG, " startDownloading end");
        return result;
    }
    
    /**
     * Used only by the batch path. The batch result goes to FileUtils.handleBatchResult only for a
     * suppressed task that succeeded, is completed and not paused, and has no other run pending.
     * The result callback then follows, again only for suppressed tasks, because unsuppressed ones
     * were already reported inside startBatchDownloading.
     */
    private void notifyResult(String savePath, CancelResult result) {
        if (this.suppressCallback && result.errorCode == 0 && !this.paused && this.pendingCount.get() <= 1
                && STATE_COMPLETED == getState()
        ){
            FileUtils.handleBatchResult(savePath, result);
        }
        if (this.suppressCallback) {
            notifyResult(result.errorCode, result.message);
        }
    }

    /**
     * Stream download: uses the "stream" endpoint with method=download, so it shares the Range,
     * resume and completion rules of downloadFileFromServer.
     */
    private CancelResult streamFile(String source, String savePath) {
        return downloadFileFromServer(source, savePath, TYPE_STREAM, null);
    }

    /**
     * POSTs to the "file" endpoint with method=batchdownload, and the form body lists the sources
     * as zipcontent plus a zipname. The zip name is the last path segment of savePath, so
     * "/sd/d/all.zip" gives "all.zip"; a path with no "/" gives the whole string, because
     * lastIndexOf returns -1. A null or empty list or savePath sends nothing.
     */
    private CancelResult batchDownloadFiles(List<String> sources, String savePath) {
        Logger.debug(LOG_TAG, "batchDownloadFiles start" + (sources != null ? sources.toString() : ""));
        CancelResult task = null;
        if (!(sources == null || sources.size() <= 0 || savePath == null || savePath.length() <= 0)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", getAccessToken()));
            params.add(new BasicNameValuePair("method", METHOD_BATCH_DOWNLOAD));
            String url = "https://pcs.baidu.com/rest/2.0/pcs/"
                    + TYPE_FILE + "?" + buildQueryString(params);
            try {
                List<BasicNameValuePair> sourceParams = buildParamList(sources,PARAM_ZIP_CONTENT);
                String zipName = savePath.substring(savePath.lastIndexOf(PATH_SEPARATOR) + 1);
                sourceParams.add(new BasicNameValuePair(PARAM_ZIP_NAME, zipName));
                HttpPost request = new HttpPost(url);
                request.setEntity(new UrlEncodedFormEntity(sourceParams, CHARSET));
                task = startBatchDownloading(request, savePath);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The batch notifyResult overload runs only for a non-null result; a hand-off or a failed
        // request build gets an empty result without it.
        if (task == null) {
            task = new CancelResult();
        } else {
            notifyResult(savePath, task);
        }
        Logger.debug(LOG_TAG, "batchDownloadFiles end");
        return task;
    }

    /**
     * Runs one batch transfer with the same hand-off, pause and finally rules as startDownloading,
     * but with no Content-Length handling and no Range header. The response always starts from
     * byte 0, so bytes up to startTime are read and thrown away rather than written.
     */
    private CancelResult startBatchDownloading(HttpRequestBase request, String savePath) {
        Logger.debug(LOG_TAG, " mRunningOrWaitingTasks is " + pendingCount);
        Logger.debug(LOG_TAG, "startDownloading start");
        CancelResult result = new CancelResult();
        RandomAccessFile output = null;
        int taskState = -1;
        try {
            if (this.pendingCount.get() > 1) {
                Logger.debug(LOG_TAG, "too many instance running and num is: ----------------" + this.pendingCount);
                result.errorCode = 0;
                this.started = true;
                return null;
            }
            HttpResult response = executeRequest(request, createHttpClient());
            if (this.pendingCount.get() > 1) {
                Logger.debug(LOG_TAG, "too many instance running and num is: ----------------" + this.pendingCount);
                result.errorCode = 0;
                this.started = true;
                return null;
            }

            result.message = response.errorMessage;
            if (this.paused) {
                Logger.debug(LOG_TAG, "startDownloading user pause----------------" + this.paused);
                taskState = STATE_PAUSED;
                if (result.message == null) {
                    result.errorCode = 0;
                }
            } else if (response.response != null) {
                int statusCode = response.response.getStatusLine().getStatusCode();
                if (200 == statusCode || 206 == statusCode) {
                    output = new RandomAccessFile(savePath, "rw");
                    InputStream responseStream = response.response.getEntity().getContent();
                    if (output != null && responseStream != null) {
                        long written = 0;
                        // Seeks whenever startTime is nonzero, even if totalSize is still 0,
                        // unlike the single-file path.
                        if (this.startTime != 0) {
                            Logger.debug(LOG_TAG, "startBatchDownloading from last stop: mOrignalOffset: "
                                    + this.startTime);
                            output.seek(this.startTime);
                        }
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int readBytes = 0;
                        long startOffset = 0;
                        int offset = 0;
                        long lastProgressTime = 0;

                        // the stream starts from the beginning, so bytes before the saved offset are skipped
                        while ((readBytes = responseStream.read(buffer, 0, buffer.length)) > 0) {
                            // The pause check comes after a read has finished, so the chunk just
                            // read is dropped rather than written.
                            if (this.paused) {
                                Logger.debug(LOG_TAG, "startBatchDownloading user pause----------------"
                                        + this.paused);
                                taskState = STATE_PAUSED;
                                break;
                            }
                            if (this.pendingCount.get() > 1) {
                                Logger.debug(LOG_TAG, "too many instance running and num is: ----------------"
                                        + this.pendingCount);
                                result.errorCode = 0;
                                this.started = true;
                                return null;
                            }
                            // startOffset counts the stream bytes read so far. For example, with
                            // startTime 120000 and full 51200-byte reads, the first two chunks are
                            // skipped (startOffset becomes 102400). The third chunk writes from
                            // index 17600, which is 120000 minus 102400, and writes 33600 bytes.
                            // Every later chunk is written whole.
                            if (startOffset + readBytes <= this.startTime) {
                                startOffset += readBytes;
                            } else {
                                if (startOffset <= this.startTime) {
                                    // The cast to int is safe because this difference is always
                                    // smaller than readBytes, which fits in the buffer.
                                    offset = (int) (this.startTime - startOffset);
                                    int bytesToWrite = readBytes - offset;
                                    output.write(buffer, offset, bytesToWrite);
                                    startOffset += readBytes;
                                    written += bytesToWrite;
                                } else {
                                    output.write(buffer, 0, readBytes);
                                     written += readBytes;
                                     startOffset += readBytes;
                                }
                                notifyProgressChanged(this.startTime + written);
                                // Every written chunk goes through the throttled progress report;
                                // the final position is pushed unthrottled after the loop with
                                // notifyProgressNow.
                                lastProgressTime = reportProgressIfDue(lastProgressTime, this.startTime + written, this.totalSize);
                            }
                        }
                        output.getFD().sync();
                        result.errorCode = 0;
                        if (this.paused) {
                            Logger.debug(LOG_TAG, "startDownloading user pause" + this.paused);
                            taskState = STATE_PAUSED;
                        } else {
                            taskState = STATE_COMPLETED;
                            notifyProgressNow(this.startTime + written, this.totalSize);
                        }
                    }
                } else {
                    result = super.parseError(response.response);
                }
            } else {
                Logger.debug(LOG_TAG, "startDownloading response.response null");
                result.errorCode = 39008;
                result.message = "server respomse null";
            }
        } catch (FileNotFoundException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            result.message = e.getMessage();
            e.printStackTrace();
        } finally {
            Logger.debug(LOG_TAG, "startDownloading resultCode/msg" + result.errorCode + " " + result.message);
            closeStream(output);
            request.abort();
            boolean handedOff = this.started;
            if (result.errorCode != 0) {
                taskState = 106;
            }
            if (this.started) {
                this.started = false;
            } else {
                if (getState() != STATE_COMPLETED) {
                    if (!this.paused) {
                        setStateAndNotify(taskState);
                    }
                    if (taskState == STATE_COMPLETED
                            && renameToFinalFile(savePath)) {
                        TaskDbManager.updateTaskColumn(this.context, this.taskId, this.path, "local_url");
                    }
                }

            }
            // Unlike startDownloading, the result is also reported when paused; only suppression
            // or a hand-off skips it.
            if (!this.suppressCallback && !handedOff) {
                notifyResult(result.errorCode, result.message);
            }
        }
        Logger.debug(LOG_TAG, " startDownloading end");
        return result;
    }

    /**
     * Renames the downloaded file to the path given by FileUtils.getFinalPath, deleting any file
     * already at that path first, and moves this.path to the new name. It returns false when
     * savePath is empty, the file is missing, or the final path is the same. Callers update the
     * "local_url" column only when it returns true, so true means this.path has changed.
     */
    private boolean renameToFinalFile(String savePath) {
        boolean ret = false;
        if(TextUtils.isEmpty(savePath)){
            return false;
        }
        try {
            File file = new File(savePath);
            if (file == null || !file.exists()){
                return ret;
            }
            String newSavePath = FileUtils.getFinalPath(savePath);
            if (!savePath.equals(newSavePath)) {
                File newFile = new File(newSavePath);
                if (newFile != null && newFile.exists()){
                    newFile.delete();
                }
                // The boolean that renameTo returns is not checked; this.path and the return value
                // follow the attempt either way.
                file.renameTo(newFile);
                this.path = newSavePath;
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Decides whether to delete the local file before calling the superclass. The file goes when
     * it exists and the task is not completed, or when it is shorter than totalSize; a completed
     * file of full length is kept.
     */
    @Override
    protected void pauseAndRelease(){
        Logger.debug(LOG_TAG, "remove delete file " + this.totalSize);
        File f = new File(this.path);
        boolean delFileFlag = false;
        if(f.exists()){
            if(getState() != STATE_COMPLETED || f.length() < this.totalSize){
                delFileFlag = true;
            }
        }
        super.pauseAndRelease();
        if(delFileFlag){
            boolean delete = f.delete();
            if (!delete) {
                Logger.error(LOG_TAG, "delete file failed");
            }
        }
    }

    /**
     * The lock is held for the whole run and released in finally, together with exactly one
     * pendingCount decrement, on every path including the early returns. Work order: return early
     * if paused or pending, finish at once if already completed, refresh the offset, check it with
     * init(), set state 104, then dispatch.
     */
    @Override
    public void run() {
        boolean isAdded = false;
        try {
            this.lock.lock();
            this.started = false;
            // A paused task, or one with another run pending, still decrements pendingCount in the
            // finally block.
            if (this.paused || this.pendingCount.get() > 1) {
                return;
            }
            // An already completed, unsuppressed task only renames its file and reports success;
            // no network request is made.
            if (STATE_COMPLETED == this.state && !this.suppressCallback) {
                if (renameToFinalFile(this.path)) {
                    TaskDbManager.updateTaskColumn(this.context, this.taskId, this.path, "local_url");
                }
                notifyResult(0, null);
                return;
            }
            Logger.debug(LOG_TAG, "downloadFile----run start: batchDownload:" + batchDownload
                    + " isStream:" + isStream + " fileType:" + fileType + " batchSources" + batchSources.toString());

            isAdded = true;
            // The offset is reloaded from progressBytes before init() checks it against the file
            // on disk.
            this.startTime = this.progressBytes;
            if(!init()){
                notifyResult(31067, "Load file failed");
                return;
            }

            if (!this.paused){
                // State 104 and a "task begin running" callback come before any network traffic.
                setStateAndNotify(104);
                notifyResult(0, "task begin running");
                // Dispatch order is batch first, then stream, then typed (a non-empty fileType),
                // then plain download.
                if (!this.batchDownload) {
                    if (this.isStream) {
                        streamFile(this.remotePath, this.path);
                    } else if (this.fileType != null
                            && !this.fileType.equalsIgnoreCase("")) {
                        downloadFileOfType(this.remotePath, this.path, this.fileType);
                    } else {
                        downloadFile(this.remotePath, this.path);
                    }
                    
                } else {
                    batchDownloadFiles(this.batchSources, this.path);
                }
            }
        } catch (final Exception e) {
            // Any exception ends the run quietly; isAdded only controls the final log line.
            isAdded = true;
        } finally {
            Logger.debug(LOG_TAG, " mRunningOrWaitingTasks is " + this.pendingCount);
            // Decremented exactly once per run call, which is what makes the "pendingCount > 1"
            // hand-off checks work.
            this.pendingCount.getAndDecrement();
            this.started = false;
            this.lock.unlock();
            if (isAdded) {
                Logger.debug(LOG_TAG, "downloadFile----run end");
            }
        }
    }
}

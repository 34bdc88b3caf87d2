/*
 * Downloads a remote file from the PCS HTTP service, either as one file (plain, streamed, or with
 * a codec type) or as a zipped batch of remote paths. The download can go to a local path or to a
 * caller-supplied file descriptor, and it resumes from a saved offset. run() holds the shared task
 * lock, makes the on-disk length agree with the saved offset through initFileOffset, and marks the
 * task as transferring. downloadFromServer then picks a request builder by the mode flags, and it
 * hands the built request to startDownloading or startBatchDownloading. Those two copy the
 * response in 50 KB chunks while updating offset and progress, and their finally blocks set the
 * final state, rename the temp file to its formal path in the task database and notify the
 * listener. mData1 and mData2 store the mode so that a task rebuilt from a Cursor restores it in
 * initFromDB, and the shared mRunningOrWaitingTasks counter makes an older run give up once
 * another run is queued.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.baidu.xcloud.cloudstorage.base.ActionBase;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Relies on state inherited from FileTransferTask (mOffset, mSize, mLocalPath, mData1, mData2,
 * mIsPause, mRunningOrWaitingTasks and the state constants), which the constructors, run() and the
 * transfer loops read and write directly.
 */
public class FileDownloadTask extends FileTransferTask {

    /**
     * Values sent in the "method" query parameter: plain download, batch download, or streaming
     * when a codec type is given.
     */
    private static final String VALUE_METHOD = "download";
    private static final String VALUE_METHOD_BATCH_DOWNLOAD = "batchdownload";
    private static final String VALUE_METHOD_STREAMING = "streaming";
    private static final String CONTENT_LENGTH = "Content-Length";
    /**
     * Header name used to ask the server for bytes starting at the saved offset when a single-file
     * download resumes.
     */
    private static final String KEY_RANGE = "RANGE";
    private static final String SPLIT_FILE = "/";
    private static final String ACCESS_READ_WRITE = "rw";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ZIP_CONTENT = "zipcontent";
    private static final String KEY_ZIP_NAME = "zipname";
    /**
     * Path segments appended to PCSRequestUrl: "file" for normal and batch downloads, "stream" for
     * streamed downloads.
     */
    private static final String MF_COMMAND = "file";
    private static final String MS_COMMAND = "stream";

    private static final String TAG = "FileDownloadTask";
    /**
     * Size in bytes of the read buffer used by both transfer loops (51200 = 50 * 1024).
     */
    private static final int MAX_PIECE_SIZE = 51200;
    /**
     * Mode codes stored in mData1: "0" batch, "1" stream, "2" codec type with the type kept in
     * mData2, "3" plain. initFromDB acts on the first three, and "3" leaves the field defaults.
     */
    private static final String UPLOAD_BATCH = "0";
    private static final String UPLOAD_STRING = "1";
    private static final String UPLOAD_TYPE = "2";
    private static final String UPLOAD_NORMAL = "3";

    /**
     * The three mode flags are checked by downloadFromServer in a fixed order: mBatchDownload
     * first, then mIsStream, then a non-empty mFileType.
     */
    private boolean mIsStream = false;
    private boolean mBatchDownload = false;
    private String mFileType = "";
    private List<String> mBatchSources = new ArrayList<String>();
    /**
     * When true, the listener's final status comes from doUnzipAndNotifyListener, and the transfer
     * methods skip their own notifyStatus.
     */
    private boolean mNeedUnzip = false;


    /**
     * Batch constructor: writes straight to filename without a temp path and stores a fixed label
     * in place of a remote path. The sources are joined with "|" into mData2 so that initFromDB
     * can split them again.
     */
    @Deprecated
    public FileDownloadTask(Context context, String filename, List<String> sources, IFileTaskListener listener,
            boolean restoreNeedUnzip) {
        super(context, filename, "batch download");
        mFileTaskListener = listener;
        mType = TYPE_TASK_DOWNLOAD;
        // Snapshots the starting offset; run() takes this snapshot again from mOffset before every
        // transfer.
        mOrignalOffset = mOffset;
        mIsStream = false;
        mFileType = "";
        mBatchDownload = true;
        mBatchSources = sources;
        mData1 = UPLOAD_BATCH;
        mNeedUnzip = restoreNeedUnzip;

        StringBuffer sb = new StringBuffer();
        if (sources != null && sources.size() > 0) {
            Iterator<String> it = sources.iterator();
            while (it.hasNext()) {
                String source = it.next();
                sb.append(source);
                sb.append("|");
            }
            // Drops the trailing separator, so ["/a","/b"] becomes "/a|/b".
            mData2 = sb.substring(0, sb.length() - 1);
        } else {
            mData2 = "";
        }
    }

    /**
     * Single-file constructor that writes to a temp path derived from localFile; rename() later
     * moves the finished file to its formal name.
     */
    public FileDownloadTask(Context context, String localFile, String remoteFile, boolean isStream, String fileType,
            IFileTaskListener listener) {
        super(context, FileHelper.createTempPath(localFile), remoteFile);
        mFileTaskListener = listener;
        mType = TYPE_TASK_DOWNLOAD;
        mOrignalOffset = mOffset;
        mIsStream = isStream;
        mFileType = fileType;
        mBatchDownload = false;
        PCSLog.i(TAG, "remotepath http = " + remoteFile);
        if (isStream) {
            mData1 = UPLOAD_STRING;
            mData2 = "";
        } else {
            // With no stream flag and an empty or null fileType, mData1 and mData2 stay as the
            // superclass constructor left them.
            if (fileType != null && !fileType.equalsIgnoreCase("")) {
                mData1 = UPLOAD_TYPE;
                mData2 = fileType;
            }
        }
    }

    /**
     * Descriptor variant: localFile is used as given (no temp path), and startDownloading writes
     * through mPfd instead of opening the path.
     */
    public FileDownloadTask(Context context, String localFile, String remoteFile, boolean isStream, String fileType,
            IFileTaskListener listener, ParcelFileDescriptor pfd) {
        super(context, localFile, remoteFile);
        mPfd = pfd;
        mFileTaskListener = listener;
        mType = TYPE_TASK_DOWNLOAD;
        mOrignalOffset = mOffset;
        mIsStream = isStream;
        mFileType = fileType;
        mBatchDownload = false;
        PCSLog.d(TAG, "remotepath http = " + remoteFile + " fd:" + mPfd);
        if (isStream) {
            mData1 = UPLOAD_STRING;
            mData2 = "";
        } else {
            if (fileType != null && !fileType.equalsIgnoreCase("")) {
                mData1 = UPLOAD_TYPE;
                mData2 = fileType;
            }
        }
    }

    /**
     * Plain download to a temp path, recorded with mode code "3".
     */
    public FileDownloadTask(Context context, String filename, String remotePath, IFileTaskListener listener) {
        super(context, FileHelper.createTempPath(filename), remotePath);

        mFileTaskListener = listener;
        mType = TYPE_TASK_DOWNLOAD;
        mOrignalOffset = mOffset;
        PCSLog.i(TAG, "remotepath http = " + remotePath);
        mIsStream = false;
        mBatchDownload = false;
        mFileType = "";
        mData1 = UPLOAD_NORMAL;
        mData2 = "";
    }

    /**
     * Rebuilds a persisted task; the superclass fills the stored fields from the cursor, and
     * initFromDB turns mData1 and mData2 back into the mode flags.
     */
    public FileDownloadTask(Context context, Cursor cursor) {
        super(context, cursor);
        mType = TYPE_TASK_DOWNLOAD;
        mOrignalOffset = mOffset;
        initFromDB();
    }

    /**
     * Builds a POST for a zipped batch: the query carries the credential and method=batchdownload,
     * and the form body lists the sources under zipcontent plus the zip name. It returns an empty
     * response when the input is empty or the form cannot be encoded.
     */
    private SimpleResponse batchDownloadFiles(List<String> sources, String target) {
        PCSLog.i(TAG, "batchDownloadFiles start" + (sources != null ? sources.toString() : ""));
        SimpleResponse response = null;
        String downloadURL = null;
        if (sources != null && sources.size() > 0 && target != null && target.length() > 0) {
            ArrayList<NameValuePair> commonParams = new ArrayList<NameValuePair>();
            // A token, when present, is sent as access_token; otherwise the account's appid extra
            // identifies the caller.
            if (!TextUtils.isEmpty(mAccountInfo.getToken())) {
                commonParams.add(new BasicNameValuePair("access_token", getAccessToken()));
            } else {
                commonParams.add(new BasicNameValuePair("app_id", mAccountInfo.getExtra("appid")));
            }
            commonParams.add(new BasicNameValuePair("method", VALUE_METHOD_BATCH_DOWNLOAD));

            String cmd = MF_COMMAND;

            downloadURL = PCSRequestUrl + "/" + cmd + "?" + buildParams(commonParams);

            try {

                List bodyParams = buildBodyParamsWithList(sources, KEY_ZIP_CONTENT);
                // The zip name is the last path segment of target, so "/sdcard/d/all.zip" sends
                // "all.zip". With no "/" in target, lastIndexOf gives -1 and the whole string is
                // used.
                String localPath = target.substring(target.lastIndexOf(SPLIT_FILE) + 1);
                bodyParams.add(new BasicNameValuePair(KEY_ZIP_NAME, localPath));

                HttpRequestBase request = new HttpPost(downloadURL);
                // The BDUSS extra, when present, is sent as a cookie alongside the query
                // credential.
                if (!TextUtils.isEmpty(mAccountInfo.getExtra("bduss"))) {
                    request.addHeader("Cookie", "BDUSS=" + mAccountInfo.getExtra("bduss"));
                }
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(bodyParams, Encoding_UTF8));

                response = startBatchDownloading(request, target);

            } catch (UnsupportedEncodingException e) {
                PCSLog.e(TAG, "batchDownloadFiles--------abort failed : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                PCSLog.e(TAG, "batchDownloadFiles--------abort failed : " + e.getMessage());
            }
        }
        // A null response means invalid input, an encoding failure, or startBatchDownloading
        // yielding to a newer run; in all three cases no unzip or unzip-path notification happens.
        if (response == null) {
            response = new SimpleResponse();
        } else {
            doUnzipAndNotifyListener(target, response);
        }
        PCSLog.i(TAG, "batchDownloadFiles end");
        return response;
    }

    /**
     * Empties the file behind mPfd by truncating it to zero length, for use where File.delete()
     * cannot remove it. It does nothing without a descriptor, and it closes the channel whatever
     * the outcome.
     */
    private void deleteFile() {
        if (mPfd != null) {
            PCSLog.e(TAG, "deleteFile--------by mPfd : ");
            FileOutputStream fo = new FileOutputStream(mPfd.getFileDescriptor());
            FileChannel fc = fo.getChannel();
            try {
                if (fc != null) {
                    fc.truncate(0);
                }
            } catch (IOException e) {
                PCSLog.e(TAG, "deleteFile--------abort failed : " + e.getMessage());
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                        PCSLog.e(TAG, "deleteFile--------abort channel close failed : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Unzips only after a fully successful, unpaused batch that is still the only run and has
     * reached the done state. The status is reported whenever mNeedUnzip is set, because the
     * transfer methods leave that notification to this method.
     */
    private void doUnzipAndNotifyListener(String target, SimpleResponse response) {
        if (mNeedUnzip && response.getErrorCode() == 0 && !mIsPause
                && mRunningOrWaitingTasks.get() <= 1 && STATE_TASK_DONE == getCurrentState()) {
            FileHelper.unZipToCurrentPath(target, response);
        }
        if (mNeedUnzip) {
            notifyStatus(response.getErrorCode(), response.getMessage());
        }
    }

    private SimpleResponse downloadFile(String remotefile, String target) {
        PCSLog.i(TAG, "downloadFile");
        return this.downloadFileFromServer(remotefile, target, MF_COMMAND, null);
    }

    /**
     * Builds the GET for a single file, adds a Range header when resuming, and delegates the copy
     * to startDownloading. A non-empty codecType switches the method to streaming and adds the
     * type parameter.
     */
    private SimpleResponse downloadFileFromServer(String source, String target, String cmd, String codecType) {
        SimpleResponse response = null;
        String downloadURL = null;
        PCSLog.d(TAG, "downloadFileFromServer source(dowloadpath):" + source + " target(writepath):" + target
                + " command:" + cmd + " type:" + codecType + " offset:" + mOrignalOffset);
        if (source != null && target != null && source.length() > 0 && target.length() > 0) {
            ArrayList<NameValuePair> commonParams = new ArrayList<NameValuePair>();
            String method = VALUE_METHOD;
            if (codecType != null && codecType.length() > 0) {
                method = VALUE_METHOD_STREAMING;
                commonParams.add(new BasicNameValuePair(KEY_TYPE, codecType));
            }
            commonParams.add(new BasicNameValuePair("method", method));
            if (!TextUtils.isEmpty(mAccountInfo.getToken())) {
                commonParams.add(new BasicNameValuePair("access_token", getAccessToken()));
            } else {
                commonParams.add(new BasicNameValuePair("app_id", mAccountInfo.getExtra("appid")));
            }
            commonParams.add(new BasicNameValuePair("path", source));

            downloadURL = PCSRequestUrl + "/" + cmd + "?" + buildParams(commonParams);

            HttpRequestBase request = null;

            request = new HttpGet(downloadURL);

            if (!TextUtils.isEmpty(mAccountInfo.getExtra("bduss"))) {
                request.addHeader("Cookie", "BDUSS=" + mAccountInfo.getExtra("bduss"));
            }

            // Resume case: with mSize 1000 and mOrignalOffset 400 the header is "bytes=400-". With
            // offset 0 or an unknown size, no Range is sent and the file is fetched from the
            // start.
            if (mSize != 0 && mOrignalOffset != 0 && mOrignalOffset < mSize) {
                request.setHeader(KEY_RANGE, "bytes=" + mOrignalOffset + "-");
                PCSLog.i(TAG, "downloadFileFromServer orignalOffset:" + mOrignalOffset + " size:" + mSize);
            } else if (mOrignalOffset == mSize && mOrignalOffset > 0) {
                // 下载完毕
                PCSLog.i(TAG, "downloadFileFromServer end of file:" + mOrignalOffset + " size:" + mSize);
                // The saved offset already equals the known size, so the task is finished without
                // a request: it is marked done, renamed to its formal path, recorded and reported.
                setTaskState(STATE_TASK_DONE);
                if (this.rename(target)) {
                    FileTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
                }
                notifyStatus(0, "end of file");
                return new SimpleResponse();
            }
            if (request != null) {
                Header[] allHeaders = request.getAllHeaders();
                for (int i = 0; i < allHeaders.length; i++) {
                    // the cookie carries the session credential
                    String value = "Cookie".equalsIgnoreCase(allHeaders[i].getName()) ? "***"
                            : allHeaders[i].getValue();
                    PCSLog.i(TAG, "header[" + i + "]" + allHeaders[i].getName() + " value:" + value);
                }
                // the query string carries the access token
                PCSLog.i(TAG, "url:" + downloadURL.substring(0, downloadURL.indexOf('?')));
            }

            // startDownloading returns null when it yields to a newer run; the null is turned into
            // an empty response below.
            response = startDownloading(request, target);

        }

        if (response == null) {
            response = new SimpleResponse();
        }
        PCSLog.i(TAG, "downloadFileFromServer end");
        return response;
    }

    /**
     * Streamed download: the same request builder, but on the "stream" path segment.
     */
    private SimpleResponse downloadFileFromStream(String remotefile, String target) {
        PCSLog.i(TAG, "downloadFileFromStream");
        return this.downloadFileFromServer(remotefile, target, MS_COMMAND, null);
    }

    /**
     * Codec-specific download on the "file" path segment, with method=streaming and the type
     * parameter.
     */
    private SimpleResponse downloadFileWithSpecificCodecType(String remotefile, String target, String codecType) {
        PCSLog.i(TAG, "downloadFileWithSpecificCodecType");
        return this.downloadFileFromServer(remotefile, target, MF_COMMAND, codecType);
    }

    /**
     * Chooses the request builder from the mode flags. The returned responses are ignored because
     * the outcome reaches the listener through notifyStatus inside the transfer methods. The
     * declared InterruptedException is caught in run().
     */
    private void downloadFromServer() throws InterruptedException {
        if (!mBatchDownload) {
            if (mIsStream) {
                downloadFileFromStream(mRemotePath, mLocalPath);
            } else {
                if (mFileType == null || mFileType.equalsIgnoreCase("")) {
                    downloadFile(mRemotePath, mLocalPath);
                } else {
                    downloadFileWithSpecificCodecType(mRemotePath, mLocalPath, mFileType);
                }
            }
        } else {
            batchDownloadFiles(mBatchSources, mLocalPath);
        }
    }

    /**
     * 校正文件offset和task中的mOrignalOffset 一致
     */
    private boolean initFileOffset() {

        // Returns false only when FileHelper.loadFileSuccess rejects mLocalPath, and then the
        // offsets are left untouched.
        PCSLog.i(TAG, "initFileOffset begin");
        boolean flag = false;
        boolean needReset = false;
        if (FileHelper.loadFileSuccess(mLocalPath)) {
            File fs = new File(mLocalPath);
            if (fs.exists()) {
                long fileLen = fs.length();
                PCSLog.i(TAG, "initFileOffset  file length:" + fileLen + " :orignalOffset" + mOrignalOffset
                        + " size:" + mSize);
                // A length that disagrees with the saved offset means the partial file cannot be
                // trusted. For example, offset 400 with a 350-byte file deletes it and restarts
                // from 0.
                if (fileLen != mOrignalOffset) {
                    PCSLog.i(TAG, "initFileOffset  file reset");
                    if (!fs.delete()) {
                        // if delete failed, log it, truncate through the descriptor and keep working
                        PCSLog.i(TAG, "initFileOffset  delete file failed file is " + mLocalPath);
                        deleteFile();
                    }
                    needReset = true;
                }

            } else {
                // A missing file with a non-zero saved offset also forces a restart; a missing
                // file at offset 0 needs nothing.
                if (mOrignalOffset != 0) {
                    PCSLog.i(TAG, "initFileOffset  file not exist orignalOffset:" + mOrignalOffset);
                    needReset = true;
                }

            }
            // 文件大小和offset不一致，重新下载文件
            if (needReset) {
                PCSLog.i(TAG, "initFileOffset  reset to initial ");
                mOrignalOffset = 0;
                mOffset = 0;
            }
            flag = true;
            PCSLog.i(TAG, "initFileOffset end");

        }
        return flag;
    }

    /**
     * Restores the mode flags from the persisted mData1 and mData2; an unknown or null code keeps
     * the field defaults.
     */
    private void initFromDB() {
        if (mData1 != null) {
            if (mData1.equalsIgnoreCase(UPLOAD_BATCH)) {
                mBatchDownload = true;
                if (mData2 != null && !mData2.equalsIgnoreCase("")) {
                    // split takes a regex, so the pipe is escaped. "/a| |/b" yields "/a" and "/b",
                    // because entries that are empty after trim are skipped.
                    String[] sources = mData2.split("\\|");
                    for (int i = 0; i < sources.length; i++) {
                        String src = sources[i].trim();
                        if (src == null) {
                            break;
                        }
                        if (!src.equalsIgnoreCase("")) {
                            mBatchSources.add(src);
                        }
                    }
                }
            } else if (mData1.equalsIgnoreCase(UPLOAD_STRING)) {
                mBatchDownload = false;
                mIsStream = true;
                mFileType = "";
            } else if (mData1.equalsIgnoreCase(UPLOAD_TYPE)) {
                mBatchDownload = false;
                mIsStream = false;
                // For the codec-type mode, mData2 holds the type itself rather than a source list.
                mFileType = mData2;
            }
        }
    }

    /**
     * Moves the file at target to the path FileHelper.changeToFormalPath gives for it, replacing
     * any file already there. mLocalPath is updated only when renameTo succeeds.
     */
    private boolean rename(String target) {
        boolean flag = false;
        PCSLog.i(TAG, "rename name:" + target);
        if (!TextUtils.isEmpty(target)) {
            try {
                File srcfile = new File(target);
                if (srcfile != null && srcfile.exists()) {
                    String desName = FileHelper.changeToFormalPath(target);
                    // The result is true whenever the source exists and the formal path differs,
                    // and callers then store mLocalPath in the task database.
                    if (!target.equals(desName)) {
                        flag = true;
                        File desfile = new File(desName);
                        if (desfile.exists()) {
                            desfile.delete();
                        }
                        if (srcfile.renameTo(desfile)) {
                            mLocalPath = desName;
                        }
                    }
                }

            } catch (Exception e) {
                PCSLog.e(TAG, "renames--------abort failed : " + e.getMessage());
            }

        }
        return flag;
    }

    /**
     * Copies a batch zip response into target, starting at mOrignalOffset. The request carries no
     * Range, so the bytes of the stream before the saved offset are read and discarded.
     */
    private SimpleResponse startBatchDownloading(HttpRequestBase request, String target) {
        PCSLog.i(TAG, "startBatchDownloading start");
        SimpleResponse response = new SimpleResponse();

        // Stays -1 until a pause or completion is reached; any value other than STATE_TASK_DONE
        // makes the finally block abort the request.
        int downloadResultCode = -1;
        RandomAccessFile ranAccessFile = null;

        try {

            // Another run is queued, so this one yields. mIsCancelledTask makes the finally block
            // skip the state update and notification, and the method returns null.
            if (mRunningOrWaitingTasks.get() > 1) {
                PCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
                response.setErrorCode(0);
                mIsCancelledTask = true;
                return null;
            }

            ActionBase.PCSRawHTTPResponse rawResponse = sendHttpRequest(request, makeHttpClient());

            // Checked again after the blocking send, because another run may have been queued
            // while it waited.
            if (mRunningOrWaitingTasks.get() > 1) {
                PCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
                response.setErrorCode(0);
                mIsCancelledTask = true;
                return null;
            }

            response.setMessage(rawResponse.message);

            // A pause during the send ends the transfer without reading; the error code is set to
            // 0 only when the send produced no message.
            if (mIsPause) {
                downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                PCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
                if (response.getMessage() == null) {
                    response.setErrorCode(0);
                }
            } else if (rawResponse.response != null) {

                int statusCode = rawResponse.response.getStatusLine().getStatusCode();
                // 206 is accepted alongside 200; any other status is turned into an error response
                // by parseSimplefiedResponse.
                if (200 == statusCode || 206 == statusCode) {
                    // success to download the file
                    int readLen = 0;
                    long writeLen = 0;
                    // bytes of the stream read so far, the part before mOrignalOffset is skipped
                    long totalLen = 0;
                    long interval = 0;
                    // "rw" mode creates the file if missing and does not truncate it, so the bytes
                    // already downloaded before the seek are kept.
                    ranAccessFile = new RandomAccessFile(target, ACCESS_READ_WRITE);
                    InputStream is = rawResponse.response.getEntity().getContent();
                    if (ranAccessFile != null && is != null) {
                        if (mOrignalOffset != 0L) {
                            PCSLog.i(TAG, "startBatchDownloading from last stop: mOrignalOffset: " + mOrignalOffset);
                            ranAccessFile.seek(mOrignalOffset);
                        }
                        readLen = 0;
                        writeLen = 0;
                        byte[] b = new byte[MAX_PIECE_SIZE];
                        while ((readLen = is.read(b, 0, b.length)) > 0) {

                            if (mIsPause) {
                                downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                PCSLog.i(TAG, "startBatchDownloading user pause----------------" + mIsPause);
                                break;
                            }

                            if (mRunningOrWaitingTasks.get() > 1) {
                                PCSLog.i(TAG,
                                        "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
                                response.setErrorCode(0);
                                mIsCancelledTask = true;
                                return null;
                            }

                            // Skip trace with mOrignalOffset 70000 and full 51200-byte reads: the
                            // first chunk ends at 51200, which is not past the offset, so it is
                            // skipped. The second chunk starts at 51200, so offset = 18800 and its
                            // last 32400 bytes are written at file position 70000.
                            if ((totalLen + readLen) <= mOrignalOffset) {
                                totalLen += readLen;
                                continue;
                            }
                            if (totalLen <= mOrignalOffset) {
                                int offset = (int) (mOrignalOffset - totalLen);
                                int subLen = readLen - offset;
                                ranAccessFile.write(b, offset, subLen);
                                writeLen += subLen;
                            } else {
                                ranAccessFile.write(b, 0, readLen);
                                writeLen += readLen;
                            }
                            totalLen += readLen;

                            // The recorded position is absolute, so a later run restarts from
                            // mOrignalOffset plus the bytes written in this run.
                            setCurrentOffset(mOrignalOffset + writeLen); // 设置当前任务offset
                            interval = notifyBatchDownloadProgressWithInterval(interval, mOrignalOffset + writeLen,
                                    mSize); // notify offset
                                            // change
                        }
                        // Forces the written bytes to storage before the transfer is reported
                        // successful.
                        ranAccessFile.getFD().sync();
                        response.setErrorCode(0);
                        if (mIsPause) {
                            downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                            PCSLog.i(TAG, "startDownloading user pause" + mIsPause);
                        } else {
                            downloadResultCode = STATE_TASK_DONE;
                            notifyBatchDownloadProgress(mOrignalOffset + writeLen, mSize);
                        }
                    }
                } else {
                    response = super.parseSimplefiedResponse(rawResponse.response);
                }

            } else {
                PCSLog.i(TAG, "startDownloading response.response null");
                // The raw response had no HTTP response, so a non-zero error code is set and the
                // finally block turns it into the failed state.
                response.setErrorCode(39008);
                response.setMessage("server respomse null");
            }

        } catch (FileNotFoundException e) {
            // Only the message is set here; downloadResultCode is still -1 or a pause, so the
            // finally block aborts the request.
            response.setMessage(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            response.setMessage(e.getMessage());
            e.printStackTrace();
        } finally {
            PCSLog.i(TAG, "startDownloading resultCode/msg" + response.getErrorCode() + " " + response.getMessage());
            // Teardown order: close the file, abort the request unless done, then settle state,
            // rename and notify.
            closeRandomAccessFile(ranAccessFile);
            if (downloadResultCode != STATE_TASK_DONE) {
                request.abort();
            }
            // Captured before the flag is cleared below, so the notify check still knows that this
            // run yielded.
            boolean handedOff = mIsCancelledTask;
            // Any non-zero error code overrides a pause or done result; for example, a parsed
            // server error ends as STATE_TASK_TRANSACTION_FAILED.
            downloadResultCode = (response.getErrorCode() == 0) ? downloadResultCode : STATE_TASK_TRANSACTION_FAILED;
            if (mIsCancelledTask) {
                mIsCancelledTask = false;
            } else if (getCurrentState() != STATE_TASK_DONE) {
                // A paused run keeps the state it already has; only unpaused runs record the
                // result code.
                if (!mIsPause)
                    setTaskState(downloadResultCode);
                if (STATE_TASK_DONE == downloadResultCode) {
                    if (this.rename(target)) {
                        FileTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
                    }
                }
            }
            // A run that yielded stays silent, and with mNeedUnzip set, batchDownloadFiles reports
            // through doUnzipAndNotifyListener instead.
            if (!mNeedUnzip && !handedOff) {
                notifyStatus(response.getErrorCode(), response.getMessage());
            }
        }
        PCSLog.i(TAG, " startDownloading end");
        return response;
    }

    /**
     * Copies a single-file response into target or into mPfd. The GET already asked for bytes from
     * mOrignalOffset, so every received chunk is written after seeking to that offset.
     */
    private SimpleResponse startDownloading(HttpRequestBase request, String target) {
        PCSLog.d(TAG, "RunningOrWaitingTasks(AtomicInteger) is " + mRunningOrWaitingTasks);
        PCSLog.w(TAG, "*******startDownloading start*******");
        SimpleResponse response = new SimpleResponse();
        int downloadResultCode = -1;
        RandomAccessFile ranAccessFile = null;
        FileChannel fc = null;
        try {

            // Returning null still runs the finally block below, which then notifies no listener:
            // the newer run reports the result.
            if (mRunningOrWaitingTasks.get() > 1) {
                PCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
                response.setErrorCode(0);
                mIsCancelledTask = true;
                return null;
            }

            ActionBase.PCSRawHTTPResponse rawResponse = this.sendHttpRequest(request, this.makeHttpClient());

            if (mRunningOrWaitingTasks.get() > 1) {
                PCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
                response.setErrorCode(0);
                mIsCancelledTask = true;
                return null;
            }

            response.setMessage(rawResponse.message);

            if (mIsPause) {
                downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                PCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
                if (response.getMessage() == null) {
                    response.setErrorCode(0);
                }
            } else if (rawResponse.response != null) {
                // 从返回的Header中获取文件大小
                long size = 0;
                // Content-Length sets mSize only while the size is unknown (0). On a first run
                // from offset 0 it is the full file size; later runs keep the stored size.
                Header[] requestHeaders = rawResponse.response.getHeaders(CONTENT_LENGTH);
                if (requestHeaders.length > 0) {
                    size = Long.valueOf(requestHeaders[0].getValue());
                    if (size > 0 && mSize == 0) {
                        this.setFileSize(size);
                        PCSLog.i(TAG, "startDownloading setFileSize:" + size + " mSize:" + mSize);
                    }

                }
                int statusCode = rawResponse.response.getStatusLine().getStatusCode();
                PCSLog.d(TAG, "startDownloading statusCode " + statusCode + " requestHeaders.length ="
                        + requestHeaders.length + " size" + size);
                if (200 == statusCode || 206 == statusCode) {
                    // Two write paths: without a descriptor the file is opened by path; otherwise
                    // the bytes go through a channel on mPfd.
                    if (mPfd == null) {
                        PCSLog.e(TAG, "fd == null begin");
                        // success to download the file
                        int readLen = 0;
                        long writeLen = 0;
                        long interval = 0;
                        ranAccessFile = new RandomAccessFile(target, ACCESS_READ_WRITE);
                        InputStream is = rawResponse.response.getEntity().getContent();
                        if (ranAccessFile != null && is != null) {
                            // Seeks under the same condition the Range header was sent with, so
                            // file position and server range start at the same byte.
                            if (mSize != 0 && mOrignalOffset != 0) {
                                // 续传
                                PCSLog.d(TAG, "startDownloading from last stop:" + mOrignalOffset + " mSize:"
                                        + mSize);
                                ranAccessFile.seek(mOrignalOffset);
                            }
                            readLen = 0;
                            writeLen = 0;
                            byte[] b = new byte[MAX_PIECE_SIZE];
                            // The pause flag is tested before each read, so a pause set between
                            // chunks stops the loop without consuming another chunk.
                            while ((!mIsPause) && (readLen = is.read(b, 0, b.length)) > 0) {
                                if (mIsPause) {
                                    downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                    PCSLog.d(TAG, "startDownloading user pause----------------" + mIsPause);
                                    break;
                                }

                                if (mRunningOrWaitingTasks.get() > 1) {
                                    PCSLog.d(TAG, "too many instance running and num is: ----------------"
                                            + mRunningOrWaitingTasks);
                                    response.setErrorCode(0);
                                    mIsCancelledTask = true;
                                    return null;
                                }

                                ranAccessFile.write(b, 0, readLen);
                                writeLen += readLen;
                                setCurrentOffset(mOrignalOffset + writeLen); // 设置当前任务offset
                                // size is this response's length. Once that many bytes are
                                // written, progress is reported at once; before that,
                                // notifyProgressWithInterval throttles reports and returns the
                                // updated interval.
                                if (size > 0 && writeLen >= size) {
                                    notifyProgress(mOrignalOffset + writeLen, mSize);
                                    // notify offset change
                                    PCSLog.d(TAG, "startDownloading ----------onProgress----------"
                                            + (mOrignalOffset + writeLen) + " " + mSize);
                                } else {
                                    interval = notifyProgressWithInterval(interval, mOrignalOffset + writeLen, mSize); // notify
                                                                                                                       // offset
                                                                                                                       // change
                                }
                                // Checked again after the write so that a pause during the write
                                // ends the loop before the next read.
                                if (mIsPause) {
                                    downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                    PCSLog.d(TAG, "startDownloading user pause----------------" + mIsPause);
                                    break;
                                }
                            }
                            ranAccessFile.getFD().sync();
                            response.setErrorCode(0);
                            if (mIsPause) {
                                downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                PCSLog.d(TAG, "startDownloading user pause" + mIsPause);
                            } else {
                                downloadResultCode = STATE_TASK_DONE;
                                notifyProgress(writeLen + mOrignalOffset, mSize);
                            }
                        }
                        PCSLog.e(TAG, "fd == null end");
                    } else {

                        PCSLog.e(TAG, "FD:" + mPfd + " begin");
                        // success to download the file
                        int readLen = 0;
                        long writeLen = 0;
                        long interval = 0;
                        // The descriptor is wrapped without reopening any path; the channel is
                        // closed in the finally block.
                        FileOutputStream fo = new FileOutputStream(mPfd.getFileDescriptor());
                        fc = fo.getChannel();

                        InputStream is = rawResponse.response.getEntity().getContent();
                        if (fc != null && is != null) {
                            if (mSize != 0 && mOrignalOffset != 0) {
                                // 续传
                                PCSLog.i(TAG, "startDownloading from last stop:" + mOrignalOffset + " mSize:"
                                        + mSize);
                                // Moves the channel's write position to the resume offset, like
                                // the seek on the file path.
                                fc.position(mOrignalOffset);
                            }
                            readLen = 0;
                            writeLen = 0;
                            byte[] b = new byte[MAX_PIECE_SIZE];
                            while ((!mIsPause) && (readLen = is.read(b, 0, b.length)) > 0) {
                                if (mIsPause) {
                                    downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                    PCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
                                    break;
                                }

                                if (mRunningOrWaitingTasks.get() > 1) {
                                    PCSLog.i(TAG, "too many instance running and num is: ----------------"
                                            + mRunningOrWaitingTasks);
                                    response.setErrorCode(0);
                                    mIsCancelledTask = true;
                                    return null;
                                }

                                fc.write(ByteBuffer.wrap(b, 0, readLen));
                                writeLen += readLen;
                                setCurrentOffset(mOrignalOffset + writeLen); // 设置当前任务offset
                                if (size > 0 && writeLen >= size) {
                                    notifyProgress(mOrignalOffset + writeLen, mSize);
                                    // notify offset change
                                    PCSLog.d(TAG, "startDownloading ----------onProgress----------"
                                            + (mOrignalOffset + writeLen) + " " + mSize);
                                } else {
                                    interval = notifyProgressWithInterval(interval, mOrignalOffset + writeLen, mSize); // notify
                                                                                                                       // offset
                                                                                                                       // change
                                }
                                if (mIsPause) {
                                    downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                    PCSLog.d(TAG, "startDownloading user pause----------------" + mIsPause);
                                    break;
                                }
                            }
                            response.setErrorCode(0);
                            if (mIsPause) {
                                downloadResultCode = STATE_TASK_TRANSACTION_PAUSE;
                                PCSLog.i(TAG, "startDownloading user pause" + mIsPause);
                            } else {
                                downloadResultCode = STATE_TASK_DONE;
                                notifyProgress(writeLen + mOrignalOffset, mSize);
                            }
                        }
                        PCSLog.e(TAG, "FD:" + mPfd + " end");
                    }
                } else {
                    // Non-2xx statuses become an error response whose code marks the task failed
                    // in the finally block.
                    response = super.parseSimplefiedResponse(rawResponse.response);
                }

            } else {
                PCSLog.i(TAG, "startDownloading response.response null");
                response.setErrorCode(39008);
                response.setMessage("server respomse null");
            }

        } catch (FileNotFoundException e) {
            response.setMessage(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            response.setMessage(e.getMessage());
            e.printStackTrace();
        } finally {
            PCSLog.i(TAG, "startDownloading resultCode/msg:" + response.getErrorCode() + "/" + response.getMessage());
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    PCSLog.e(TAG, "startDownloading--------channel close abort failed : " + e.getMessage());
                }
            }
            closeRandomAccessFile(ranAccessFile);
            if (downloadResultCode != STATE_TASK_DONE) {
                request.abort();
            }
            // Teardown mirrors startBatchDownloading: the state is updated only by runs that did
            // not yield and have not already reached done, and a successful run renames the file
            // and records its new path.
            boolean handedOff = mIsCancelledTask;
            downloadResultCode = (response.getErrorCode() == 0) ? downloadResultCode : STATE_TASK_TRANSACTION_FAILED;
            if (mIsCancelledTask) {
                mIsCancelledTask = false;
            } else if (getCurrentState() != STATE_TASK_DONE) {
                if (!mIsPause)
                    setTaskState(downloadResultCode);
                if (STATE_TASK_DONE == downloadResultCode) {
                    if (this.rename(target)) {
                        FileTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
                    }
                }
            }
            if (!mNeedUnzip && !handedOff) {
                notifyStatus(response.getErrorCode(), response.getMessage());
            }
        }
        PCSLog.w(TAG, "*******startDownloading end*******");
        return response;
    }

    /**
     * Deletes the partial local file when removing the task. The file is kept only when the task
     * is done and at least mSize bytes long; for example, a done task with 1000 of 1000 bytes is
     * kept. The deleteFile argument is only passed on to super.remove.
     */
    @Override
    protected void remove(boolean deleteFile) {
        PCSLog.i(TAG, "remove delete file " + mSize);
        boolean needDelete = false;
        File file = new File(mLocalPath);
        // Decided before super.remove runs, from the task state and file length as they were
        // before removal.
        if (file.exists() && ((getCurrentState() != STATE_TASK_DONE) || (file.length() < mSize))) {
            needDelete = true;
        }

        super.remove(deleteFile);

        if (needDelete) {
            // If the file cannot be deleted, deleteFile truncates the descriptor's file instead,
            // when there is one.
            if (!file.delete()) {
                PCSLog.e(TAG, "delete file failed");
                deleteFile();
            }
        }
    }

    /**
     * Entry point on the worker thread. mRunningTaskLock serialises runs for the whole method, and
     * each run decrements mRunningOrWaitingTasks once in the finally block, including the early
     * returns.
     */
    @Override
    public void run() {
        try {
            PCSLog.i(TAG, "---------------FileDownloadTask run begin--------");
            mCurrentThread = Thread.currentThread();
            mRunningTaskLock.lock();
            mIsCancelledTask = false;
            // Returns at once if paused or if another run is already queued behind this one; the
            // finally block still unlocks and decrements.
            if (mIsPause || mRunningOrWaitingTasks.get() > 1) {
                return;
            }
            // A task already done and needing no unzip only has its file renamed and reports
            // success without any request.
            if (mCurrentState == STATE_TASK_DONE && !mNeedUnzip) {
                if (this.rename(mLocalPath)) {
                    FileTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
                }
                notifyStatus(0, null);
                return;
            }
            PCSLog.i(TAG, "downloadFile----run start: batchDownload:" + mBatchDownload + " isStream:" + mIsStream
                    + " fileType:" + mFileType + " batchSources" + mBatchSources.toString());

            // Resumes from the last recorded offset; initFileOffset may reset it to 0 when the
            // file on disk disagrees.
            mOrignalOffset = mOffset;
            // A failed load is reported, but the download still starts if the task is not paused.
            if (!this.initFileOffset()) {
                notifyStatus(31067, "Load file failed");
            }
            // The pause flag is checked again here, after the offset check and before the state
            // change and request.
            if (!mIsPause) {
                setTaskState(STATE_TASK_TRANSACTION);
                notifyStatus(0, "task begin running");
                downloadFromServer();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Interruption is reported with error code 0 as a user pause or delete.
            notifyStatus(0, "task paused/deleted by user");
            PCSLog.d(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            PCSLog.e(TAG, "run--------abort failed : " + e.getMessage());
        } finally {
            PCSLog.i(TAG, " mRunningOrWaitingTasks is " + mRunningOrWaitingTasks);
            // Decremented before the lock is released, so the next run sees a count that no longer
            // includes this one.
            mRunningOrWaitingTasks.getAndDecrement();
            mIsCancelledTask = false;
            mRunningTaskLock.unlock();
            mCurrentThread = null;
        }
        PCSLog.i(TAG, "---------------FileDownloadTask run end--------");
    }
}

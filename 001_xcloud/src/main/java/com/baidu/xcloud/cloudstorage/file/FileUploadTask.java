/*
 * Uploads one local file, given by path or by an open ParcelFileDescriptor, to the PCS file
 * service as a resumable task. run() takes the task lock, freezes the saved offset and calls
 * startUploadingByTask, which first asks needUpload whether anything must be sent, then posts
 * small files in one upload request and larger ones as temporary pieces joined by a
 * createsuperfile request. Each piece's MD5 is kept in order and saved with the offset through
 * updateOffsetAndMd5, and the cursor constructor splits that saved list back out, so an
 * interrupted upload continues after the last stored piece. mIsPause and the counter of running or
 * waiting tasks are checked between steps, and a count above one stops the work as paused or
 * deleted.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.xcloud.cloudstorage.base.ActionBase;
import com.baidu.xcloud.cloudstorage.base.ActionInfo;
import com.baidu.xcloud.cloudstorage.base.CloudMatch;
import com.baidu.xcloud.cloudstorage.base.MetaAction;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplies the upload direction for FileTransferTask: every constructor sets mType to
 * TYPE_TASK_UPLOAD and run() does the transfer, while paths, offsets, progress and status
 * reporting come from inherited members.
 */
public class FileUploadTask extends FileTransferTask {

    /**
     * Multipart file name for each piece of a multi-piece upload; those pieces are posted without
     * a path, with type=tmpfile instead.
     */
    private static final String TEM_FILE_NAME = "upload.tmp";
    private static final String VALUE_TEM_FILE = "tmpfile";

    private static final String KEY_TYPE = "type";

    private static final String KEY_ON_DUP = "ondup";

    private static final String VALUE_METHOD_CREATE_SUPER_FILE = "createsuperfile";

    private static final String VALUE_METHOD_UPLOAD = "upload";

    private static final String KEY_BLOCK_LIST = "block_list";

    /**
     * Step by which uploadMutiplePieces grows the piece size when the base size would need more
     * than MAX_PIECES pieces.
     */
    private static final int MAX_PIECE_SIZE = 102400;// 100K

    /**
     * Upper bound on pieces per file used when choosing the piece size; a larger file gets larger
     * pieces, not more of them.
     */
    private static final int MAX_PIECES = 1024;

    private static final String TAG = "FileUploadTask";

    private static final String MD5_COLUMEN_NAME = "data2";

    /**
     * Enum form of mUploadSameNameFile handed to CloudMatch, set by createUploadSameNameFileClass;
     * it stays null unless the string is overwrite or newcopy.
     */
    private ActionInfo.PCSUploadSameNameFile mClassUploadSameNameFile = null;

    /**
     * MD5s of the pieces already uploaded, in file order; it is saved joined by '|' and becomes
     * the block_list of the createsuperfile request, so its order must match the byte order of the
     * pieces.
     */
    private List<String> mPiecesMd5sForBigFile = new ArrayList<String>();

    /**
     * Base piece size in bytes, chosen from the file length by setMaxPieceSize; 307200 until then.
     */
    private int mMaxPieceSize = 300 * 1024;

    /**
     * Rebuilds a stored task: mData2 holds the piece MD5 list written by updateOffsetAndMd5, and
     * mData3 the same-name policy string turned into mClassUploadSameNameFile.
     */
    public FileUploadTask(Context context, Cursor cursor) {
        super(context, cursor);

        PCSLog.d(TAG, "FileUploadTask construct->cursor");
        setFileName(FileHelper.getFileName(mLocalPath));
        if (mData2 != null && !mData2.equalsIgnoreCase("")) {
            PCSLog.d(TAG, "data2----" + mData2);
            String[] piecesMd5s = mData2.split("\\|");
            for (int i = 0; i < piecesMd5s.length; i++) {
                String md5 = piecesMd5s[i].trim();
                // Keeps only trimmed entries longer than two characters, the same filter applied
                // to piece MD5s during upload; for "aaaa|  |bb" only "aaaa" survives.
                if (!md5.equalsIgnoreCase("") && md5.length() > 2) {
                    mPiecesMd5sForBigFile.add(md5);
                }
            }
        }
        mType = TYPE_TASK_UPLOAD;
        mUploadSameNameFile = mData3;
        createUploadSameNameFileClass();
    }

    /**
     * Creates a fresh task from paths; mData3 is cleared and the same-name policy can be set later
     * with setSameNameFile.
     */
    public FileUploadTask(Context context, String local, String remote, IFileTaskListener listener) {
        super(context, local, remote);

        PCSLog.d(TAG, "FileUploadTask construct->local,remove path, fileTaskListener");
        mFileTaskListener = listener;
        mType = TYPE_TASK_UPLOAD;
        mData3 = null;
    }

    /**
     * Same as the path constructor, but keeps a descriptor that the cloud match and both upload
     * paths read instead of opening the local path.
     */
    public FileUploadTask(Context context, String local, String remote, IFileTaskListener listener,
            ParcelFileDescriptor pfd) {
        super(context, local, remote);

        PCSLog.d(TAG, "FileUploadTask construct->local,remove path, fileTaskListener");
        mFileTaskListener = listener;
        mType = TYPE_TASK_UPLOAD;
        mData3 = null;
        mPfd = pfd;
    }

    /**
     * Asks CloudMatch whether the server already has this content at remotePath, passing the
     * same-name policy, the account and the descriptor when one was given, or null otherwise.
     */
    private FileInfoResponse cloudMatch(final String localPath, final String remotePath) {
        PCSLog.d(TAG, "cloudMatch");
        CloudMatch cloudMatch = new CloudMatch();
        cloudMatch.setUploadSameNameFile(mClassUploadSameNameFile);
        cloudMatch.setAccountInfo(getAccountInfo());
        FileDescriptor fd = null;
        PCSLog.w(TAG, "fd==null:" + (mPfd == null));
        if (mPfd != null) {
            fd = mPfd.getFileDescriptor();
        }

        return cloudMatch.cloudMatch(localPath, remotePath, fd);
    }

    /**
     * Runs only the pre-upload check; needUpload sends any status itself and its boolean result is
     * dropped here. Only both paths being empty is rejected up front.
     */
    public void fileCloudMatch() {
        PCSLog.d(TAG, "fileCloudMatch");
        if (mLocalPath.equals("") && mRemotePath.equals("")) {
            notifyStatus(-1, "fileCloudMatch localpath & remotepath is null");
            PCSLog.d(TAG, "fileCloudMatch localpath & remotepath is null");
            return;
        }
        needUpload(mLocalPath, mRemotePath);
    }

    /**
     * Asks the server to join the uploaded temporary pieces, named by their MD5s in order, into
     * one file at remotePath. A fresh response is returned without any request unless both the
     * list and the path are non-empty.
     */
    private FileInfoResponse createSuperFile(List<String> md5List, String remotePath) {
        PCSLog.d(TAG, "createSuperFile");
        boolean pause = mIsPause;
        FileInfoResponse response = new FileInfoResponse();
        if (md5List != null && md5List.size() > 0 && remotePath != null && remotePath.length() > 0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", VALUE_METHOD_CREATE_SUPER_FILE));
            if (!TextUtils.isEmpty(mAccountInfo.getToken())) {
                params.add(new BasicNameValuePair("access_token", getAccessToken()));
            } else {

                params.add(new BasicNameValuePair("app_id", mAccountInfo.getExtra("appid")));
            }
            params.add(new BasicNameValuePair("path", remotePath));
            if (mUploadSameNameFile != null) {
                params.add(new BasicNameValuePair(KEY_ON_DUP, mUploadSameNameFile));
            }
            // The method, credential, path and ondup go in the query string, while the block list
            // travels in the form body.
            String Url = PCSRequestUrl + "/file?" + buildParams(params);

            // The body is one field param holding the list in order; pieces with MD5s m1 and m2
            // give {"block_list":["m1","m2"]}.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            if (md5List != null) {
                JSONArray array = new JSONArray(md5List);
                Map<String, JSONArray> objMap = new HashMap<String, JSONArray>();
                objMap.put(KEY_BLOCK_LIST, array);
                JSONObject object = new JSONObject(objMap);
                nvps.add(new BasicNameValuePair("param", object.toString()));
                PCSLog.d(TAG, "md5list----" + object.toString());
            }
            if (pause) {
                PCSLog.d(TAG, "createSuperFile--pause--");
            }
            HttpPost post = new HttpPost(Url);
            if (!TextUtils.isEmpty(mAccountInfo.getExtra("bduss"))) {

                post.addHeader("Cookie", "BDUSS=" + mAccountInfo.getExtra("bduss"));
            }
            try {
                UrlEncodedFormEntity postBody = new UrlEncodedFormEntity(nvps, "utf-8");
                post.setEntity(postBody);

                ActionBase.PCSRawHTTPResponse rawResponse = sendHttpRequest(post, makeHttpClient());
                if (rawResponse != null) {
                    response.setMessage(rawResponse.message);
                    response = parseFileInfo(rawResponse.response);
                    // Error 31061 is not treated as failure when the file already at remotePath
                    // has exactly this block list, so repeating the join after an earlier success
                    // still counts as done.
                    if (response.getErrorCode() == 31061 && hasCreatedSuperFileBefore(md5List, remotePath)) {
                        response.setErrorCode(0);
                        response.setMessage(null);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Maps the ondup string to the enum CloudMatch takes: overwrite to overWrite, newcopy to
     * rename, anything else to null; a null string leaves the previous enum in place.
     */
    private void createUploadSameNameFileClass(){
        PCSLog.w(TAG, "createUploadSameNameFileClass");
        if(mUploadSameNameFile!=null){
            if(mUploadSameNameFile.equals("overwrite")){
                mClassUploadSameNameFile = ActionInfo.PCSUploadSameNameFile.overWrite;
            } else if(mUploadSameNameFile.equals("newcopy")){
                mClassUploadSameNameFile = ActionInfo.PCSUploadSameNameFile.rename;
            } else {
                mClassUploadSameNameFile = null;
            }
        }
    }

    /**
     * Checks whether the remote file's block list equals the local piece MD5 list entry for entry.
     * The meta response gives the list as text such as ["aa","bb"]; the outer brackets are cut,
     * then each comma-separated entry loses its first and last character before comparison. Any
     * meta failure gives false.
     */
    private boolean hasCreatedSuperFileBefore(List<String> localPiecesMd5s, String remotePath) {
        PCSLog.d(TAG, "hasCreateSuperFileBefore");
        if (localPiecesMd5s == null || remotePath == null || remotePath.length() <= 0)
            return false;

        MetaAction action = new MetaAction();
        action.setAccountInfo(getAccountInfo());
        MetaResponse metaResponse = new MetaResponse();
        metaResponse = action.meta(remotePath, false);
        if (metaResponse == null || metaResponse.getErrorCode() != 0 || metaResponse.commonFileInfo == null)
            return false;
        String blockList = metaResponse.commonFileInfo.blockList;
        if (blockList != null) {
            blockList = blockList.substring(1, blockList.length() - 1);
        }

        // With an empty piece list, the whole file's MD5 is appended to the caller's list,
        // changing it in place, so a single-block remote file can still be matched.
        int size = localPiecesMd5s.size();
        if(size<=0){
            String md5  = FileHelper.getFileMD5String(mLocalPath);
            if(md5!=null){
                localPiecesMd5s.add(md5);
                size = localPiecesMd5s.size();
            }
        }
        int i = 0;
        // Compares all but the last local entry, consuming one remote entry each time. For local
        // [aa,bb] and text "aa","bb": i=0 cuts "aa" and leaves "bb"; i=1 finds no comma and stops
        // with i=1.
        for (i = 0; i < size && blockList != null; i++) {
            int index = blockList.indexOf(",");
            if (index < 0)
                break;
            String md5  = blockList.substring(0, index);
            if(md5!=null){
                md5 = md5.substring(1, md5.length() - 1);
            }
            blockList = blockList.substring(index + 1);
            if (!localPiecesMd5s.get(i).equals(md5)) {
                break;
            }
        }
        // A match needs exactly size-1 entries consumed, so both sides have the same count; --size
        // turns size into the index of the last local entry. For local [aa] against "aa","bb" the
        // loop ends with i=1 against 0 and returns false.
        if (i != --size || blockList == null) {
            return false;
        }

        if(blockList!=null){
            // The one remaining remote entry loses its quotes and is compared with the last local
            // MD5.
            blockList = blockList.substring(1, blockList.length() - 1);
        }
        return localPiecesMd5s.get(i).equals(blockList);
    }

    /**
     * Builds the upload request; with no remotePath the piece is posted as type=tmpfile for later
     * joining by createSuperFile, otherwise straight to that path.
     */
    private HttpPost makePostUrl(String remotePath) {
        PCSLog.d(TAG, "makePostUrl----target:" + remotePath);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", VALUE_METHOD_UPLOAD));
        if (!TextUtils.isEmpty(mAccountInfo.getToken())) {

            params.add(new BasicNameValuePair("access_token", getAccessToken()));
        } else {

            params.add(new BasicNameValuePair("app_id", mAccountInfo.getExtra("appid")));
        }
        if (remotePath != null && remotePath.length() > 0) {
            params.add(new BasicNameValuePair("path", remotePath));
        } else {
            params.add(new BasicNameValuePair(KEY_TYPE, VALUE_TEM_FILE));
        }
        if (mUploadSameNameFile != null) {
            params.add(new BasicNameValuePair(KEY_ON_DUP, mUploadSameNameFile));
        }

        String baseUrl = PCSRequestUrl + "/file?";
        String Url = baseUrl + buildParams(params);
        // the query holds the access token, so only the base address is logged
        PCSLog.d(TAG, "makePostUrl----url:" + baseUrl);
        if (Url != null && Url.length() > 0)
            return new HttpPost(Url);

        return null;
    }

    /**
     * Decides whether bytes must be sent. True for a resumed task, for files under 262144 bytes
     * and when the cloud match returns neither 0 nor 31061; false when the match itself finished
     * or failed the task, in which case status has already been sent.
     */
    private boolean needUpload(String source, String target) {
        long length = 0;
        PCSLog.d(TAG, "needUpload source:" + source + " target:" + target);
        // always upload for paused file
        if (mOffset > 0) {
            notifyStatus(0, "paused file can continue to upload");
            return true;
        } else {
            File srcFile = new File(source);
            if (srcFile != null)
                length = srcFile.length();
            // Size is recorded before any transfer, so a cloud-match finish can report full
            // progress.
            setFileSize(length);
            // pcs cloud match
            if (length < 256 * 1024) {
                return true;
            }
            FileInfoResponse response = cloudMatch(source, target);
            PCSLog.i("TAG", "cloudMatchRet.getErrorCode()=" + response.getErrorCode());
            // 31061 counts as success only if the remote block list equals mPiecesMd5sForBigFile,
            // and only while the task is neither paused nor outnumbered by the counter; a mismatch
            // marks the task failed.
            if (response.getErrorCode() == 31061) {
                if (!mIsPause && mRunningOrWaitingTasks.get() <= 1) {
                    if (hasCreatedSuperFileBefore(mPiecesMd5sForBigFile, target)) {
                        setCurrentOffset(length);
                        // Pause and the counter are checked again after the meta request, and a
                        // change during it reports paused/deleted instead of done.
                        if (mIsPause || mRunningOrWaitingTasks.get() > 1) {
                            notifyStatus(0, "task paused/deleted by user");
                        } else {

                            response.setErrorCode(0);
                            notifyProgress(length, length);
                            setTaskState(STATE_TASK_DONE);
                            response.setMessage("cloud upload success");
                            notifyStatus(response.getErrorCode(), response.getMessage());
                        }
                    } else {
                        setTaskState(STATE_TASK_TRANSACTION_FAILED);
                        notifyStatus(response.getErrorCode(), response.getMessage());
                    }
                } else {
                    notifyStatus(0, "task paused/deleted by user");
                }
                PCSLog.d(TAG, "startFileTask errorcode:" + response.getErrorCode() + "  message: "
                        + response.getMessage());
                return false;
            } else if (response.getErrorCode() == 0) {
                // Success means the server now has the file, so the offset jumps to the end and
                // progress is reported full without sending data.
                setCurrentOffset(length);
                if (mIsPause || mRunningOrWaitingTasks.get() > 1) {
                    notifyStatus(0, "task paused/deleted by user");
                } else {
                    notifyProgress(length, length);
                    setTaskState(STATE_TASK_DONE);
                    if (response.getMessage() == null) {
                        response.setMessage("cloud upload success");
                    }
                    notifyStatus(response.getErrorCode(), response.getMessage());
                }
                PCSLog.d(TAG, "startFileTask errorcode:" + response.getErrorCode() + "  message: "
                        + response.getMessage());
                return false;
            } else {
                // cloud match did not find the file, upload it
                return true;
            }

        }
    }

    /**
     * A 3000000-byte file falls in the second band and gets 512000-byte pieces, while a
     * 1048576-byte file still gets 307200.
     */
    private void setMaxPieceSize(long length) {
        if (length <= 1024 * 1024) {
            mMaxPieceSize = 300 * 1024;
        } else if (length <= 1024 * 1024 * 5) {
            mMaxPieceSize = 500 * 1024;
        } else {
            mMaxPieceSize = 1024 * 1024;
        }
    }

    /**
     * Returns an empty response with no status when either path is null, and also when needUpload
     * already settled the task.
     */
    private FileInfoResponse startUploadingByTask(String source, String target) throws InterruptedException {
        PCSLog.d(TAG, "startUploadingByTask----source:" + source + "target:" + target);
        FileInfoResponse response = new FileInfoResponse();
        if (source != null && target != null) {
            if (!needUpload(source, target))
                return response;

            File srcFile = new File(source);

            if (srcFile != null && srcFile.exists()) {
                long length = srcFile.length();
                // Size is set only for a fresh start; a resumed task keeps its existing mSize.
                if(mOrignalOffset <=0){
                    setFileSize(length);
                }
                setMaxPieceSize(length);
                PCSLog.d(TAG, "length----" + length + " MaxPieceSize:" + mMaxPieceSize);
                // A file smaller than one piece goes up in a single request to the final path,
                // with no temporary pieces or join. For 200000 bytes, 307200 > 200000 picks the
                // single request.
                if (mMaxPieceSize > length) {
                    response = uploadSinglePiece(srcFile, target);
                } else {
                    response = uploadMutiplePieces(srcFile, target);
                }

                if (response.getErrorCode() == 0 && !mIsPause) {
                    PCSLog.d(TAG, "----------onProgress------upload from last stop----" + length + " " + length);
                    notifyProgress(length, length);
                }

            } else if(srcFile != null && srcFile.exists() && srcFile.length()==0) {
                setTaskState(STATE_TASK_TRANSACTION_FAILED);
                PCSLog.d(TAG, "file size is zero :" + source);
                response.setErrorCode(31066);
                response.setMessage("file size is zero");
            } else {
                setTaskState(STATE_TASK_TRANSACTION_FAILED);
                PCSLog.d(TAG, "file not exist:" + source);
                response.setErrorCode(31066);
                response.setMessage("file not exist");
            }
            // Paused or deleted overrides any result in the final status, so a user stop is not
            // reported as an error.
            if (mIsPause || mRunningOrWaitingTasks.get() > 1) {
                notifyStatus(0, "task paused/deleted by user");
            } else {
                notifyStatus(response.getErrorCode(), response.getMessage());
            }
        }
        PCSLog.d(TAG, "----------onProgress----------" + response.getErrorCode() + " msg:" + response.getMessage());
        return response;
    }

    /**
     * Records the offset and, unless the file client is closed, saves it with the MD5 list joined
     * by '|' ([a,b] becomes "a|b"), the format the cursor constructor splits; both go in one call
     * so a restart sees a matching offset and list.
     */
    private void updateOffsetAndMd5(long offset) {
        mOffset = offset;
        if (!mFileClientClosed) {
            StringBuffer sb = new StringBuffer();
            if (mPiecesMd5sForBigFile.size() > 0) {
                Iterator<String> iterator = mPiecesMd5sForBigFile.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next());
                    sb.append("|");
                }
                String md5 = sb.substring(0, sb.length() - 1);
                PCSLog.d(TAG, "md5list----" + md5);
                FileTaskDBManager.updateTaskOffsetAndMd5(mContext, mTaskId, offset, md5);
            } else {
                FileTaskDBManager.updateTaskOffset(mContext, mTaskId, offset);
            }
        }
    }

    /**
     * Uploads the file from mOrignalOffset onward as temporary pieces, records each piece's MD5,
     * then joins them with createSuperFile. The reader is closed and the HTTP client shut down on
     * every exit, and the final task state is set unless another run cancelled this one.
     */
    private FileInfoResponse uploadMutiplePieces(File source, String target) {
        PCSLog.d(TAG, "uploadMutiplePieces");
        FileInfoResponse response = new FileInfoResponse();
        HttpClient httpClient = null;
        if (source == null)
            return response;
        long totalLength = source.length();
        ByteBuffer bb = null;

        long doneLength = 0;
        boolean createSuperFile = false;
        boolean skipCreateSuperFile = false;

        FileChannel fileChannel = null;
        RandomAccessFile readFile = null;
        boolean random = true;
        try {
            // A descriptor is read through a FileChannel, otherwise the path is opened with
            // RandomAccessFile; random tells the loop which one to use.
            if (mPfd != null) {
                random = false;
                FileInputStream inp = new FileInputStream(mPfd.getFileDescriptor());
                fileChannel = inp.getChannel();
            } else {
                readFile = new RandomAccessFile(source, "r");
            }

            // Uploading resumes at the offset frozen in run(); pieces before it are already in the
            // restored MD5 list.
            doneLength = mOrignalOffset;
            PCSLog.d(TAG, "----------onProgress------upload from last stop----" + doneLength + " " + totalLength);

            notifyProgress(doneLength, totalLength);

            int counter = 1;
            int maxSize = mMaxPieceSize;
            // Keeps the piece count at or below MAX_PIECES: when the base size is too small, the
            // size restarts at 102400 and grows in 102400-byte steps. For 2147483648 bytes,
            // 1048576*1024 is smaller, so the loop reaches counter 21 and 2150400-byte pieces. The
            // long cast stops the product overflowing int.
            while ((long) maxSize * MAX_PIECES < totalLength) {
                counter++;
                maxSize = MAX_PIECE_SIZE * counter;
            }

            PCSLog.d(TAG, "----------maxSize:" + maxSize + " doneLength:" + doneLength + " length:" + totalLength);
            // When the resumed offset already equals the length, the loop is skipped and the saved
            // list goes straight to createSuperFile.
            if (doneLength == totalLength) {
                PCSLog.d(TAG, "----------last stop not createsuperfile:");
            }
            byte[] byteread = new byte[maxSize];
            long onceDoneLength = 0;
            while (!mIsPause && doneLength < totalLength) {
                // Each piece gets its own request with no path, so it becomes a temporary file;
                // the client is created once and reused for all pieces.
                HttpPost post = makePostUrl(null);
                String bduss = mAccountInfo.getExtra("bduss");
                if (!TextUtils.isEmpty(bduss)) {

                    post.addHeader("Cookie", "BDUSS=" + bduss.trim());
                }
                Log.i("Cookie", "BDUSS=" + (bduss == null ? null : "***"));
                if (httpClient == null) {
                    httpClient = makeHttpClient();
                }
                if (source.exists()) {
                    int currentSize = 0;
                    // The last piece is cut to what remains and the buffer replaced by one of that
                    // exact size, because ByteArrayBody sends the whole array. For 1000000 bytes
                    // with 307200-byte pieces, the pieces are 307200, 307200, 307200 and 78400.
                    if (doneLength + maxSize > totalLength) {
                        currentSize = (int) (totalLength - doneLength);
                    } else {
                        currentSize = maxSize;
                    }

                    if (currentSize < maxSize) {
                        byteread = new byte[currentSize];
                    }
                    int isEnd = -1;
                    if (random) {
                        readFile.seek(doneLength);
                        isEnd = readFile.read(byteread);
                    } else {
                        fileChannel.position(doneLength);
                        bb = ByteBuffer.wrap(byteread);
                        isEnd = fileChannel.read(bb);
                    }
                    // A read of -1 before the expected length stops the loop, and no join is
                    // attempted.
                    if (isEnd < 0) {
                        response.setMessage("file ended before expected length");
                        skipCreateSuperFile = true;
                        break;
                    }

                    if (mIsPause) {
                        PCSLog.d(TAG, "uploadFileInMutiplePieces------Pause----");
                        break;
                    } else {
                        // Another task in the counter marks this one cancelled, which makes the
                        // finally block skip the join and leave the task state alone.
                        if (mRunningOrWaitingTasks.get() > 1) {
                            PCSLog.d(TAG, "too many instance running and num is: ----------------"
                                    + mRunningOrWaitingTasks);
                            mIsCancelledTask = true;
                            break;
                        }

                        FileInfoResponse result = uploadPiece(byteread, TEM_FILE_NAME, post, httpClient);
                        PCSLog.d(TAG, "uploadFileInMutiplePieces----" + doneLength + "/" + currentSize + " errrcode:"
                                + response.getErrorCode() + " msg:" + response.getMessage());
                        if (result == null || result.getErrorCode() != 0) {
                            response.setErrorCode(result.getErrorCode());
                            response.setMessage(result.getMessage());
                            skipCreateSuperFile = true;
                            break;
                        }

                        PCSLog.d(TAG, "result.commonFileInfo.blockList----" + result.commonFileInfo.blockList);
                        // The blockList of a piece upload response is taken as that piece's MD5
                        // and kept only when longer than two characters after trimming, the same
                        // rule as the constructor.
                        String md5  = result.commonFileInfo.blockList;
                        if(md5!=null && !md5.trim().equalsIgnoreCase("")){
                            if(md5.trim().length()>2){
                                mPiecesMd5sForBigFile.add(md5.trim());
                            }
                        }

                        // Offset and list are saved after every piece, so a stop loses at most the
                        // piece in flight.
                        doneLength += currentSize;
                        updateOffsetAndMd5(doneLength);
                        if (!mIsPause) {
                            onceDoneLength = notifyProgressWithInterval(onceDoneLength, doneLength, mSize);
                        } else {
                            PCSLog.d(TAG, "uploadFileInMutiplePieces------Pause----");
                            break;
                        }
                    }

                } else {
                    response.setErrorCode(31066);
                    response.setMessage("file not exist");
                    skipCreateSuperFile = true;
                    break;
                }
            }
            // Here createSuperFile only means every byte was sent; it lets the finally block
            // override a pause that arrived after the last piece.
            if (doneLength == totalLength) {
                createSuperFile = true;
            }
            if (mIsPause) {
                PCSLog.d(TAG, "user pause" + mIsPause);

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            skipCreateSuperFile = true;
        } catch (IOException e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            skipCreateSuperFile = true;
        } finally {

            if (readFile != null) {
                try {
                    readFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Clearing the pause once all bytes are up lets the join run. Read or upload errors
            // set skipCreateSuperFile, so the piece error stays the result.
            if (!mIsCancelledTask) {
                if (createSuperFile) {
                    mIsPause = false;
                }

                if (!skipCreateSuperFile && !mIsPause) {
                    response = createSuperFile(mPiecesMd5sForBigFile, target);
                }
                // Done on error code 0 when not paused or fully sent; otherwise paused if mIsPause
                // is set, else failed.
                setTaskState((response.getErrorCode() == 0 && (!mIsPause || createSuperFile)) ? STATE_TASK_DONE
                        : (mIsPause ? STATE_TASK_TRANSACTION_PAUSE : STATE_TASK_TRANSACTION_FAILED));
            } else {
                mIsCancelledTask = false;
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }

        return response;
    }

    /**
     * Posts buffer as the multipart part uploadedfile under name. While paused nothing is sent and
     * the fresh response is returned; a null raw response also leaves it unchanged, and a raw
     * response with no body becomes error 39008.
     */
    private FileInfoResponse uploadPiece(byte[] buffer, String name, HttpPost fileUrl, HttpClient httpClient) {
        PCSLog.d(TAG, "uploadPiece-----begin-------- file:" + name);
        FileInfoResponse result = new FileInfoResponse();
        if (null == fileUrl)
            return result;
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("uploadedfile", new ByteArrayBody(buffer, name));
        fileUrl.setEntity(entity);
        if (mIsPause) {
            PCSLog.d(TAG, "uploadPiece-----pause----------");
        } else {
            ActionBase.PCSRawHTTPResponse rawResponse = sendHttpRequest(fileUrl, httpClient);
            if (rawResponse != null) {
                result.setMessage(rawResponse.message);
                if (rawResponse.response != null) {

                    result = parseFileInfo(rawResponse.response);
                } else {

                    result.setErrorCode(39008);
                    result.setMessage("server respomse null");
                }
            } else {

                PCSLog.d(TAG, "response null ");
            }
        }

        PCSLog.d(TAG, "uploadPiece-----end--------");
        return result;
    }

    /**
     * Sends the whole file in one upload request to target. Success, including 31061 with a
     * matching remote block list, moves the offset to mSize and marks the task done unless paused;
     * failure marks it failed unless paused; a cancel by another run changes neither.
     */
    private FileInfoResponse uploadSinglePiece(File source, String target) {

        PCSLog.d(TAG, "uploadSinglePiece file:" + source + " target:" + target);
        FileInfoResponse response = new FileInfoResponse();
        RandomAccessFile readFile = null;
        FileChannel fileChannel = null;
        HttpClient httpClient = null;

        try {
            notifyProgress(mOrignalOffset, mSize);
            // A resumed task whose offset already reaches the size needs no request and succeeds
            // at once.
            if (mOrignalOffset >= mSize && mSize > 0) {
                response.setErrorCode(0);
            } else {
                // The whole file is held in one buffer of mSize bytes; on the path branch,
                // readFully throws EOFException, caught as IOException, if the file is shorter.
                int currentSize = (int) mSize;
                byte[] byteread = new byte[currentSize];
                if (mPfd == null) {
                    PCSLog.d(TAG, "uploadMutiplePieces------random----");
                    readFile = new RandomAccessFile(source, "r");
                    readFile.readFully(byteread);
                } else {
                    PCSLog.d(TAG, "uploadMutiplePieces------fd----");
                    FileInputStream inp = new FileInputStream(mPfd.getFileDescriptor());
                    fileChannel = inp.getChannel();
                    ByteBuffer bb = null;
                    bb = ByteBuffer.wrap(byteread);
                    // A channel read may return fewer bytes than asked, so reading repeats until
                    // it returns 0 once the buffer is full, or -1 at the end of data.
                    while (true) {
                        int bytesRead = fileChannel.read(bb);
                        if (bytesRead <= 0) {
                            break;
                        }
                    }
                }
                // Only the last segment of target names the multipart part; the full path goes in
                // the query.
                int index = target.lastIndexOf("/");
                String fileName = target;
                if (index != -1) {
                    fileName = target.substring(index + 1, target.length());
                }

                if (mIsPause) {
                    PCSLog.d(TAG, "uploadFileInMutiplePieces------Pause----");
                    return response;
                }

                httpClient = makeHttpClient();
                HttpPost fileUrl = makePostUrl(target);
                if (!TextUtils.isEmpty(mAccountInfo.getExtra("bduss"))) {

                    fileUrl.addHeader("Cookie", "BDUSS=" + mAccountInfo.getExtra("bduss"));
                }

                if (mRunningOrWaitingTasks.get() > 1) {
                    PCSLog.d(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
                    mIsCancelledTask = true;
                    return response;
                }

                response = uploadPiece(byteread, fileName, fileUrl, httpClient);
                // As in createSuperFile, 31061 is accepted when the remote file's block list
                // matches.
                if (response.getErrorCode() == 31061) {
                    if (hasCreatedSuperFileBefore(mPiecesMd5sForBigFile, target)) {
                        response.setErrorCode(0);
                        response.setMessage(null);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            response.setMessage(e.getMessage());
        } catch (IOException e) {
            response.setMessage(e.getMessage());
        } finally {

            PCSLog.d(
                    TAG,
                    "uploadFileInSinglePiece----" + response.getErrorCode() + " msg:"
                            + response.getMessage());
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
            closeRandomAccessFile(readFile);
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
            // Being cancelled by another run only resets the flag, leaving state and offset
            // untouched.
            if (!mIsCancelledTask) {
                if (response.getErrorCode() == 0) {
                    if (!mIsPause) {
                        setTaskState(STATE_TASK_DONE);
                    }
                    setCurrentOffset(mSize);
                } else {

                    if (!mIsPause) {
                        setTaskState(STATE_TASK_TRANSACTION_FAILED);
                    }
                }
            } else {
                mIsCancelledTask = false;
            }

        }

        return response;
    }

    /**
     * Runs the upload on the calling thread while holding mRunningTaskLock, so runs sharing that
     * lock proceed one at a time. It returns early when paused, when the counter shows another
     * task, or when the task is already done; the counter is decremented on every exit.
     */
    @Override
    public void run() {
        try {
            PCSLog.d(TAG, "----FileUploadTask run begin----localPath:" + mLocalPath + " remotePath:" + mRemotePath);
            mCurrentThread = Thread.currentThread();
            mRunningTaskLock.lock();
            mIsCancelledTask = false;
            if (mIsPause || mRunningOrWaitingTasks.get() > 1) {
                return;
            }
            if (mCurrentState == STATE_TASK_DONE) {
                notifyStatus(0, null);
                return;
            }
            PCSLog.d(TAG, "FileUploadTask----run start");
            // The offset at start is frozen in mOrignalOffset, which the upload paths use as the
            // resume point while mOffset moves ahead.
            mOrignalOffset = mOffset;
            if (!mIsPause) {
                setTaskState(STATE_TASK_TRANSACTION);
                notifyStatus(0, "task begin running");
                startUploadingByTask(mLocalPath, mRemotePath);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            notifyStatus(0, "task paused/deleted by user");
            PCSLog.d(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            PCSLog.d(TAG, e.getMessage());
            notifyStatus(-1, e.getMessage());
        } finally {
            mRunningOrWaitingTasks.getAndDecrement();
            mIsCancelledTask = false;
            mRunningTaskLock.unlock();
            mCurrentThread = null;
            PCSLog.d(TAG, "***************FileUploadTask run end***************" + mLocalPath + " " + mRemotePath);
        }
    }

    /**
     * Changes the same-name policy, copies the resulting string into mData3, the field the cursor
     * constructor reads it from, and rebuilds the enum given to CloudMatch.
     */
    public void setSameNameFile(ActionInfo.PCSUploadSameNameFile same){
        PCSLog.w(TAG, "setSameNameFile");
        setUploadSameNameFile(same);
        mData3 = mUploadSameNameFile;
        createUploadSameNameFileClass();
    }
}

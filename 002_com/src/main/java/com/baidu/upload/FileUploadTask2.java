/*
 * Uploads one local file to a PCS server path as a resumable task whose byte offset and block
 * hashes are kept in the task database. run() takes the lock and calls startUploadingByTask. For a
 * fresh file of at least 256 KB, that method first tries a server-side instant upload
 * (startFileTask); otherwise it sends the file in one request or as temporary pieces that
 * createSuperFile merges by their MD5 list. blockMd5List, progressBytes/startTime, paused, started
 * and pendingCount are shared by these methods: each piece appends its MD5 and saveProgress
 * persists offset and list, which the cursor constructor reads back on resume. When a newer run is
 * pending (pendingCount above 1), the upload paths set started so their finally blocks skip state
 * changes and leave reporting to that run.
 */
package com.baidu.upload;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.baidu.clouddisk.taskdb.ExtendedTaskCallback;
import com.baidu.clouddisk.taskdb.TaskDbManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploadTask2 extends TransferTask2 {
    private static final String TAG = "FileUploadTask";
    /**
     * Step, in bytes, by which uploadInMultiplePieces grows a piece for very large files: each
     * unit adds 102400 bytes.
     */
    private static final int PIECE_UNIT = 100 * 1024;
    private static final String UPLOAD_METHOD = "upload";
    // 由服务器合并文件的method
    private static final String CREATE_SUPERFILE_METHOD = "createsuperfile";
    private static final String BLOCK_LIST_KEY = "block_list";

    private static final String TYPE_KEY = "type";
    private static final String TMPFILE_TYPE = "tmpfile";
    private static final String TMP_FILE_NAME = "upload.tmp";
    // 数据库字段id保存md5字串
    private static final String DATA2_KEY = "data2";
    private static final int KB = 1024;

    private static final String ONDUP_KEY = "ondup";

    /**
     * Server MD5 of each uploaded piece, in upload order. It is restored from the data2 column on
     * resume, persisted by saveProgress and sent as block_list to the merge request;
     * checkBlockList compares it with the server file.
     */
    private List blockMd5List = new ArrayList();
    /**
     * Policy handed to the instant-upload request. abortRequest derives it from onDup; an
     * unrecognised onDup value sets it to null.
     */
    private ConflictPolicy onDupPolicy = null;
    /** The stored ondup value, "overwrite" or "newcopy", or null. */
    private String onDup = null;
    /**
     * Piece size in bytes, picked by updatePieceSize from the file length before each upload; a
     * file shorter than this goes up in a single request.
     */
    private int maxPieceSize = 300 * KB;

    // /////////////////////////////////////////////////////////////
    // 初始化任务
    // /////////////////////////////////////////////////////////////

    /**
     * 构造函数
     * 
     * @param context 全局context
     * @param cursor 数据库查询游标
     */
    public FileUploadTask2(Context context, Cursor cursor) {
        super(context, cursor);

        // 设置上传文件名
        this.setFileName(FileUtils.getFileName(path));

        // 数据库字段id保存md5字串
        if (null != extraData2 && !extraData2.equalsIgnoreCase("")) {
            Logger.log(TAG, "data2----" + extraData2);

            // Rebuilds blockMd5List from the '|'-joined string that saveProgress writes. Entries
            // are trimmed and any of two characters or fewer are dropped, so "a1b2| |c3d4" yields
            // two hashes.
            String[] md5 = extraData2.split("\\|");
            for (int i = 0; i < md5.length; i++) {
                md5[i] = md5[i].trim();
                if (!md5[i].equalsIgnoreCase("") && md5[i].length() > 2) {
                    blockMd5List.add(md5[i]);
                }
            }
        }

        type = 0;
        // Restores the conflict value persisted in extraData3 and maps it to onDupPolicy, so a
        // resumed task keeps its overwrite or newcopy choice for both the upload query and the
        // instant upload.
        onDup = extraData3;

        abortRequest();
    }

    /**
     * Creates a fresh task with no stored hashes and no conflict value, so onDup and onDupPolicy
     * stay null until setOnDupPolicy is called.
     */
    public FileUploadTask2(Context context, String localPath, String targetPath, ExtendedTaskCallback listener) {
        super(context, localPath, targetPath);
        this.fileTaskListener = listener;
        this.type = 0;
        this.extraData3 = null;
    }

    /**
     * Writes blockMd5List to the data2 column in the same '|'-joined form the cursor constructor
     * parses; nothing is written for a silent task or an empty list.
     */
    private void init() {
        if (!this.silent) {
            StringBuffer sb = new StringBuffer();

            if (blockMd5List.size() > 0) {

                Iterator<String> md5 = blockMd5List.iterator();
                while (md5.hasNext()) {
                    sb.append(md5.next());
                    sb.append("|");
                }

                // Drops the trailing '|' appended after the last hash, e.g. "h1|h2|" becomes
                // "h1|h2".
                String joinedMd5s = sb.substring(0, sb.length() - 1);
                Logger.log(TAG, "md5list----" + joinedMd5s);

                TaskDbManager.updateTaskColumn(context, this.taskId, joinedMd5s, DATA2_KEY);
            }
        }
    }

    /**
     * Maps the stored ondup text to a policy: "overwrite" to overWrite, "newcopy" to rename, any
     * other text to null. A null onDup leaves the current policy untouched.
     */
    private void abortRequest() {
        if (this.onDup != null) {
            if (this.onDup.equals("overwrite")) {
                this.onDupPolicy = ConflictPolicy.overWrite;
            } else if (this.onDup.equals("newcopy")) {
                this.onDupPolicy = ConflictPolicy.rename;
            } else {
                this.onDupPolicy = null;
            }
        }
    }

    // /////////////////////////////////////////////////////////////
    // 单文件上传相关函数
    // /////////////////////////////////////////////////////////////

    private FileResponse uploadInSinglePiece(File file, String targetPath) {
        // Sends the whole file in one upload request straight to targetPath, so no merge step
        // follows. It is only called when the file is shorter than maxPieceSize, which keeps
        // totalSize small enough for the int-sized buffer.
        FileResponse response = new FileResponse();
        RandomAccessFile randomAccessFile = null;
        HttpClient httpClient = null;
        try {
            this.notifyProgress(this.startTime, this.totalSize);
            // A resumed task whose saved offset already reaches the known size is treated as
            // success without sending anything; a zero size never takes this shortcut.
            if ((this.startTime >= this.totalSize) && (this.totalSize > 0)) { // 如果任务已经完成了
                response.status.errorCode = 0;
            } else {
                randomAccessFile = new RandomAccessFile(file, "r");

                int length = (int) this.totalSize;
                byte[] currentData = new byte[length];

                // readFully throws an EOFException, handled below as an IOException, when the file
                // is now shorter than totalSize.
                randomAccessFile.readFully(currentData);

                String fileName = null;
                // The multipart part is named after the last path segment, e.g. "/dir/b.txt" gives
                // "b.txt"; a path without '/' is used whole.
                int idx = targetPath.lastIndexOf("/");
                if (idx != -1) {
                    fileName = targetPath.substring(idx + 1, targetPath.length());
                } else {
                    fileName = targetPath;
                }

                // Returning here still runs the finally block, but with paused set it changes no
                // task state.
                if (this.paused) {
                    Logger.log(TAG, "uploadFileInMutiplePieces------Pause----");
                    return response;
                }

                httpClient = this.createHttpClient();
                HttpPost httpPost = this.buildUploadPost(targetPath);
                // A newer run of this task is pending: setting started makes the finally block
                // skip every state notification and leave them to that run.
                if (this.pendingCount.get() > 1) {
                    Logger.log(TAG, "too many instance running and num is: ----------------" + this.pendingCount);
                    this.started = true;
                    return response;
                }

                response = uploadPiece(currentData, fileName, httpPost, httpClient);

                // Server code 31061 is accepted as success when the server copy's block list
                // matches the local hashes.
                if (response.status.errorCode == 31061) {
                    if (checkBlockList(this.blockMd5List, targetPath)) {
                        response.status.errorCode = 0;
                        response.status.message = null;
                    }
                }

            }

        } catch (FileNotFoundException e) {
            response.status.message = e.getMessage();
        } catch (IOException e) {
            response.status.message = e.getMessage();
        } finally {
            Logger.log(TAG, "uploadFileInSinglePiece----" + response.status.errorCode + " msg:" + response.status.message);

            closeStream(randomAccessFile);
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // started is consumed here, so the next run of this task starts with it cleared.
            if (this.started) {
                this.started = false;
            } else {
                if (response.status.errorCode == 0) {
                    if (!this.paused) {
                        this.setStateAndNotify(STATE_COMPLETED);
                    }
                    this.notifyProgressChanged(this.totalSize);
                } else {
                    if (!this.paused) {
                        this.setStateAndNotify(106);
                    }
                }
            }
        }

        return response;
    }

    /**
     * 开始分片上传
     */
    private FileResponse startUploadingByTask(String filePath, String targetPath) {

        // Runs one upload attempt. The instant-upload check may finish the task by itself;
        // otherwise the piece size chosen for the length decides between one request and a piece
        // upload plus merge. The final result is then reported unless the task is paused.
        Logger.log(TAG, "startUploadingByTask----" + filePath + " " + targetPath);

        FileResponse result = new FileResponse();

        if ((filePath != null) && (targetPath != null)) {

            // False means startFileTask already ended the task through the instant upload and sent
            // its own notifications, so an empty result is returned with nothing reported here.
            if(startFileTask(filePath, targetPath) == false){
                return result;
            }
            File file = new File(filePath);

            if (null != file && file.exists()) {
                long length = file.length();

                // Only a run starting from offset zero announces the size; a resumed run keeps the
                // size it already has.
                if (this.startTime <= 0) {
                    this.notifySizeChanged(length);
                }

                updatePieceSize(length);

                Logger.log(TAG, "length----" + length + " MaxPieceSize:" + maxPieceSize);

                // Example: a 200 KB file keeps the 300 KB piece size and goes in one request. A 2
                // MB file (2,097,152 bytes) gets 500 KB pieces and goes up in pieces.
                if (maxPieceSize > length) { // 小于分片上传的阈值
                    result = uploadInSinglePiece(file, targetPath);
                } else {
                    result = uploadInMultiplePieces(file, targetPath);

                }

                // 文件上传完成
                if (result.status.errorCode == 0) {
                    if (this.paused == false) {
                        Logger.log(TAG, "----------onProgress------upload from last stop----" + length
                                + " " + length);
                        this.notifyProgress(length, length);
                    }
                }

            } else if (null != file && file.exists() && file.length() == 0) {
                this.setStateAndNotify(106);
                Logger.log(TAG, "file size is zero :" + filePath);
                result.status.errorCode = 31066;
                result.status.message = "file size is zero";
            } else {
                // Reached when the file is missing. The same code 31066 is used by the piece loop
                // when the file disappears mid-upload.
                this.setStateAndNotify(106);
                Logger.log(TAG, "file not exist:" + filePath);
                result.status.errorCode = 31066;
                result.status.message = "file not exist";
            }
            // Only the last pending run reports the real result. When a newer run is queued, this
            // one sends a neutral message instead; a paused task reports nothing.
            if (this.paused == false && this.pendingCount.get() <= 1) {
                this.notifyResult(result.status.errorCode, result.status.message);
            } else if (this.paused == false) {
                this.notifyResult(0, "task paused/deleted by user");
            }
        }

        Logger.log(TAG, "----------onProgress----------" + result.status.errorCode + " msg:"
                + result.status.message);
        return result;
    }

    /**
     * 上传分片文件
     * 
     * @param data 对应分片数据
     * @param fileName 分片文件名
     * @param httpPost 请求对象
     * @param client http请求对象client
     * @return 上传结果 FileResponse
     */
    private FileResponse uploadPiece(byte[] data, String fileName, HttpPost httpPost,
            HttpClient client) {
        // Wraps data as the multipart part "uploadedfile" of the given post and executes it. A
        // paused task or a null post returns a fresh FileResponse without any request. The piece
        // loop reuses one HttpPost, and each call replaces its entity.
        FileResponse result = new FileResponse();

        if (httpPost != null) {
            MultipartEntity entityBuilder = new MultipartEntity();
            ByteArrayBody binary = new ByteArrayBody(data, fileName);
            entityBuilder.addPart("uploadedfile", binary);
            httpPost.setEntity(entityBuilder);

            if (this.paused == false) {
                HttpResult r = this.executeRequest(httpPost, client);
                if (r != null) {
                    result.status.message = r.errorMessage;
                    if (r.content != null) {
                        // parseResponse builds a new result, so the errorMessage stored just above
                        // is replaced by whatever the parsed body carries.
                        result = parseResponse(r.content);
                    } else {
                        result.status.errorCode = 39008;
                        result.status.message = "server respomse null";
                    }
                } else {
                    Logger.log(TAG, "response null ");
                }

                // With no response or no body, an auth request with the current token runs. When
                // it fails, or when a response came (executeRequest leaves content null), its
                // result replaces the error code, including the 39008 set above.
                if (r == null || r.content == null) {
                    AuthRequest request = new AuthRequest();
                    request.setAccessToken(this.getAccessToken());
                    AuthResult accesstokenAuth = request.getQuota((String) null);
                    if (accesstokenAuth != null && accesstokenAuth.result != null
                            && (accesstokenAuth.result.errorCode != 0
                            || r != null && r.response != null)) {
                        result.status = accesstokenAuth.result;
                    }
                }
            } else {
                Logger.log(TAG, "uploadPiece-----pause----------");
            }

        }

        return result;
    }

    /**
     * 多片上传
     * 
     * @param file File对象
     * @param targetPath PCS服务器上的路径
     * @return FileResponse上传结果
     */
    private FileResponse uploadInMultiplePieces(File file, String targetPath) {
        // Uploads the file as temporary pieces from the saved offset, collects the MD5 returned
        // for each piece, then merges them with createSuperFile. Stopped, failed and superseded
        // runs are sorted out in the finally block.
        FileResponse result = new FileResponse();

        if (file != null) {

            // 分片上传是否出错
            boolean uploadError = false;
            // 是否所有分片都已上传
            boolean uploadDone = false;
            long doneLen = 0;

            long length = file.length();

            RandomAccessFile raf = null;
            HttpClient client = null;

            try {
                raf = new RandomAccessFile(file, "r");
                // Resuming from startTime relies on blockMd5List already holding the hashes of
                // every piece before that offset, as restored from data2.
                doneLen = this.startTime; // 从上次暂停处开始
                long lastProgressTime = 0L;
                Logger.log(TAG, "----------onProgress------upload from last stop----" + doneLen
                        + " " + length);
                this.notifyProgress(doneLen, length);

                int unit = 1;

                int maxSize = this.maxPieceSize;
                // Grows the piece in PIECE_UNIT steps, starting at two units, while maxSize times
                // KB is below the length. A 10 MB file with 1024 KB pieces is left unchanged
                // because 1,048,576 × 1024 already exceeds it.
                while (((long) maxSize * KB) < length) {
                    maxSize = PIECE_UNIT * ++unit;
                }
                Logger.log(TAG, "----------maxSize:" + maxSize + " doneLength:" + doneLen + " length:"
                        + length);

                // With the saved offset already at the length, the loop below is skipped and only
                // the merge runs, using the restored hashes.
                if (doneLen == length) {
                    Logger.log(TAG, "----------last stop not createsuperfile:");
                }

                byte[] currentData = new byte[maxSize];
                String fileName = TMP_FILE_NAME;

                // 开始上传分片
                HttpPost postRequest = this.buildUploadPost(null);
                client = this.createHttpClient();

                while (!paused && doneLen < length) {
                    if (!file.exists()) {
                        uploadError = true;
                        result.status.errorCode = 31066;
                        result.status.message = "file not exist";
                        break;
                    }
                    int currentLen = maxSize;
                    // The last piece is cut to the bytes left. For 2,097,152 bytes with
                    // 512,000-byte pieces, doneLen is 2,048,000 after four pieces and the tail is
                    // 49,152 bytes.
                    if ((currentLen + doneLen) > length) {
                        currentLen = (int) (length - doneLen);
                    }

                    // A smaller buffer is only ever needed for that tail, since no piece follows
                    // it.
                    if (currentLen < maxSize) {
                        currentData = new byte[currentLen];
                    }
                    raf.seek(doneLen);
                    int p = raf.read(currentData);
                    if (p < 0) { // 没有读到数据
                        uploadError = true;
                        result.status.message = "file ended before expected length";
                        break;
                    }

                    if (this.paused == true) {
                        Logger.log(TAG, "uploadFileInMutiplePieces------Pause----");
                        break;
                    }

                    // Same hand-off as in the single-piece path: started tells the finally block
                    // to skip the merge and all state changes.
                    if (this.pendingCount.get() > 1) {
                        Logger.log(TAG, "too many instance running and num is: ----------------" + this.pendingCount);
                        this.started = true;
                        return result;
                    }

                    FileResponse r = uploadPiece(currentData, fileName, postRequest, client);

                    Logger.log(TAG, "uploadFileInMutiplePieces----" + doneLen + "/" + currentLen + " errrcode:" + result.status.errorCode + " msg:"
                            + result.status.message);

                    // Any failed piece stops the loop; its code and message become the result, and
                    // uploadError keeps the merge from running.
                    if (r == null || r.status.errorCode != 0) { // 分片上传出错
                        uploadError = true;
                        result.status.errorCode = r.status.errorCode;
                        result.status.message = r.status.message;
                        break;
                    }

                    // 获取返回md5
                    Logger.log(TAG, "result.commonFileInfo.blockList----" + r.info.blockList);
                    // Hashes of two characters or fewer are not kept, the same filter the cursor
                    // constructor applies when restoring.
                    String md5 = r.info.blockList;
                    if (md5 != null) {
                        md5 = md5.trim();
                        if (!md5.equalsIgnoreCase("") && md5.length() > 2) {
                            blockMd5List.add(md5);
                        }
                    }

                    doneLen += currentLen;

                    // 保存进度
                    saveProgress(doneLen);

                    // 检查是否是暂停操作
                    if (this.paused == true) {
                        Logger.log(TAG, "uploadFileInMutiplePieces------Pause----");
                        break;
                    }

                    // 检查进度，避免进度消息过于频繁
                    lastProgressTime = this.reportProgressIfDue(lastProgressTime, doneLen, totalSize);

                }

                // Only a loop that reached the full length marks the upload done; a pause or break
                // leaves it false.
                if (doneLen == length) { // 表示上传完毕，需要做合并动作
                    uploadDone = true;
                } else {
                    uploadDone = false;
                }

                if (paused == true) {
                    Logger.log(TAG, "user pause" + paused);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result.status.message = e.getMessage();
                uploadError = true;
            } catch (IOException e) {
                e.printStackTrace();
                result.status.message = e.getMessage();
                uploadError = true;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }

                // A superseded run only clears started and leaves state and merge to the pending
                // run.
                if (this.started) {
                    this.started = false;
                } else {
                    // 分片已全部上传时不再按暂停处理
                    if (uploadDone) {
                        this.paused = false;
                    }

                    // 最后合并请求
                    if (!uploadError && !paused) {
                        // The merge runs only when no read or piece failed and the task is not
                        // paused; otherwise the piece error, if any, stays the result.
                        result = createSuperFile(this.blockMd5List, targetPath);
                    }

                    // All pieces sent and merged gives completed even after a late pause. A
                    // failure while running gives 106, and any other paused case gives the paused
                    // state.
                    if (result.status.errorCode == 0 && (!paused || uploadDone)) {
                        this.setStateAndNotify(STATE_COMPLETED);
                    } else if (this.paused == false) {
                        this.setStateAndNotify(106);
                    } else {
                        this.setStateAndNotify(STATE_PAUSED);
                    }

                }
            }

        }

        return result;
    }

    /**
     * 通过上次上传的MD5来创建文件
     * 
     * @param md5List 块MD5列表
     * @param targetPath PCS服务器上的路径
     * @return FileResponse对应结果
     */
    private FileResponse createSuperFile(List md5List, String targetPath) {
        // Captured only for the log below; the merge request is sent whether or not the task is
        // paused.
        boolean isPause = this.paused;
        FileResponse result = new FileResponse();

        // An empty hash list or target path returns a fresh FileResponse without any request.
        if (md5List == null || md5List.size() <= 0 || targetPath == null
                || targetPath.length() <= 0) {
            return result;
        }

        // create superfile url
        String url = null;
        // Method, token, path and the optional ondup go in the query string, while the hash list
        // travels in the form body.
        List<NameValuePair> content = new ArrayList<NameValuePair>();
        content.add(new BasicNameValuePair("method", CREATE_SUPERFILE_METHOD));
        content.add(new BasicNameValuePair("access_token", this.getAccessToken()));
        content.add(new BasicNameValuePair("path", targetPath));

        if (onDup != null) {
            content.add(new BasicNameValuePair(ONDUP_KEY, onDup));
        }

        url = (new StringBuilder().append("https://pcs.baidu.com/rest/2.0/pcs/file?")
                .append(buildQuery(content))).toString();

        List<NameValuePair> body = new ArrayList<NameValuePair>();
        if (md5List != null) {
            // The form field param carries JSON of the form {"block_list":["h1","h2"]}, with
            // hashes in upload order.
            JSONArray jsonArray = new JSONArray(md5List);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BLOCK_LIST_KEY, jsonArray);
            JSONObject jsonBody = new JSONObject(map);

            body.add(new BasicNameValuePair("param", jsonBody.toString()));

            Logger.log(TAG, "md5list----" + jsonBody.toString());
        }

        if (isPause == true) {
            Logger.log(TAG, "createSuperFile--pause--");
        }
        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(body, "utf-8"));

            HttpResult r = this.executeRequest(httpPost, this.createHttpClient());

            if (null != r) {
                result.status.message = r.errorMessage;
                // parseResponse replaces the result, so the errorMessage set just above does not
                // survive.
                result = parseResponse(r.content);

                if (result.status.errorCode == 31061) {
                    if (checkBlockList(md5List, targetPath)) {
                        result.status.errorCode = 0;
                        result.status.message = null;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            result.status.message = e.getMessage();

        }

        return result;
    }

    /**
     * 通过云跳秒上传检查文件
     */
    private boolean startFileTask(String localPath, String targetPath) {
        //是否继续后面的小文件整体上传,文件小于256K会开启整体上传
        boolean uploadFileDirectly = true;
        // if Paused
        if (this.progressBytes > 0l) {
            // A resumed task (progressBytes above zero) skips the instant-upload check and goes
            // straight to the regular upload.
            uploadFileDirectly = true;
        } else {
            // A fresh task announces the size and, at 262144 bytes or more, first asks the server
            // to create the file from its hashes; that answer decides whether the regular upload
            // still runs.
            long totalSize = 0l;
            File file = new File(localPath);
            if (null != file) {
                totalSize = file.length();
            }
            notifySizeChanged(totalSize);
            if (totalSize < 262144L) {
                uploadFileDirectly = true;
            } else {
                // Any code other than 0 or 31061 leaves uploadFileDirectly true, so the regular
                // upload runs as a fallback.
                FileResponse responseResult = uploadByCloudTask(localPath, targetPath);
                //返回错误码为31061,上传错误
                if(responseResult.status.errorCode == 31061){
                    //云加速上传已经返回错误,后面文件不需要再使用整体方式上传
                    uploadFileDirectly = false;
                    
                    // With 31061 the regular upload is skipped either way. The task completes when
                    // the server block list matches, otherwise it fails with 106. blockMd5List is
                    // still empty for a fresh task, so checkBlockList compares a whole-file MD5.
                    if(!this.paused && this.pendingCount.get() <= 1){
                        //校验文件
                        if(checkBlockList(this.blockMd5List, targetPath)){
                            //秒传成功,notify
                            this.notifyProgressChanged(totalSize);
                            if (this.paused == false && this.pendingCount.get() <= 1) {
                                responseResult.status.errorCode = 0;
                                this.notifyProgress(totalSize, totalSize);
                                this.setStateAndNotify(STATE_COMPLETED);
                                responseResult.status.message = "cloud upload success";
                                this.notifyResult(responseResult.status.errorCode,
                                        responseResult.status.message);
                            } else {
                                //任务暂停或者删除
                                this.notifyResult(0, "task paused/deleted by user");
                            }
                        } else {
                            //文件md5与服务器不一致,不会再次合并文件
                            this.setStateAndNotify(106);
                            this.notifyResult(responseResult.status.errorCode,
                                    responseResult.status.message);
                        }
                        
                    } else {
                        //任务暂停或者删除
                        this.notifyResult(0, "task paused/deleted by user");
                    }
                    Logger.log(TAG, "startFileTask errorcode:" + responseResult.status.errorCode
                            + "  message: " + responseResult.status.message);
                } else if (responseResult.status.errorCode == 0) {
                    //服务器返回创建文件没有错误,不需要后面的整体上传
                    uploadFileDirectly = false;
                    // Success from the instant upload completes the task here; a missing message
                    // is filled in so the listener always gets text.
                    this.notifyProgressChanged(totalSize);
                    if (this.paused == false && this.pendingCount.get() <= 1) {
                        this.notifyProgress(totalSize, totalSize);
                        this.setStateAndNotify(STATE_COMPLETED);
                        if(null == responseResult.status.message){
                            responseResult.status.message = "cloud upload success";
                        }
                        this.notifyResult(responseResult.status.errorCode,
                                responseResult.status.message);
                    } else {
                        //任务暂停或者删除
                        this.notifyResult(0, "task paused/deleted by user");
                    }
                    Logger.log(TAG, "startFileTask errorcode:" + responseResult.status.errorCode
                            + "  message: " + responseResult.status.message);
                }
            }
        }
        
        return uploadFileDirectly;
    }
    
    /**
     * 通过云跳秒上传检查文件
     * 
     * @param localPath 本地文件路径
     * @param targetPath 目标文件路路径
     */
    private FileResponse uploadByCloudTask(String localPath, String targetPath) {
        // The instant upload uses the task's token and the policy derived from onDup; upload takes
        // the target path first, then the local path.
        CloudUploadTask cutask = new CloudUploadTask(this.getAccessToken());
        cutask.setConflictPolicy(this.onDupPolicy);
        return cutask.upload(targetPath, localPath);
    }
    
    /**
     * 校验blocklist，对比平台保存文档与本地保存列表是否一致
     * 
     * @param md5List 本地保存的块MD5列表
     * @param targetPath PCS服务器上的路径
     * @return true 一致 false 不一致
     */
    private boolean checkBlockList(List md5List, String targetPath) {
        // 前置条件检查
        if (md5List == null || targetPath == null || targetPath.length() <= 0) {
            return false;
        }

        // Lists the target path itself and reads its info.blockList, a string such as ["h1","h2"]
        // that is parsed by hand below.
        FileListRequest request = new FileListRequest();
        request.setAccessToken(this.getAccessToken());
        BaseTransferItem fileTransItem = new BaseTransferItem();
        fileTransItem = request.listFolder(targetPath, false);
        if(null != fileTransItem && fileTransItem.result.errorCode == 0 
                && fileTransItem.info != null){
            String serverBlockList = fileTransItem.info.blockList;
            if(null != serverBlockList){
                // Strips the outer brackets, so ["h1","h2"] becomes "h1","h2".
                serverBlockList = serverBlockList.substring(1, serverBlockList.length()-1);
            }
            
            //如果md5list为空的话,表示计算模值出错,需要本地计算
            int listLength = md5List.size();
            if(listLength <=0){
                // With no local hashes, the whole file's MD5 is computed and added to md5List,
                // which is blockMd5List at both call sites. The list is then compared as a single
                // block; if the MD5 is null, listLength stays 0 and the result is false.
                String md5Value = FileUtils.getFileMd5(this.path);
                if(null != md5Value){
                    md5List.add(md5Value);
                    listLength = md5List.size();
                }
            }
            
            //从服务器返回的list取出每个值与本地存储的值校验
            int i = 0;
            // Each pass cuts the text before the next comma, strips its quotes, keeps the rest and
            // compares with the local hash. The loop stops on a mismatch or when no comma is left.
            for(i = 0;i < listLength && null != serverBlockList;++i){
                int index = serverBlockList.indexOf(",");
                if(index < 0){
                    //服务器返回长度不对
                    break;
                }
                String serverValue = serverBlockList.substring(0, index);
                if(null != serverValue){
                    serverValue = serverValue.substring(1, serverValue.length()-1);
                }
                serverBlockList = serverBlockList.substring(index+1);
                
                if(!((String)md5List.get(i)).equals(serverValue)){
                    break;
                }
            }
            //如果云跳秒上传返回值与本地保留的都一致,表示秒传信息正确
            if(i == (listLength-1) && null != serverBlockList){
                String modifyValue = serverBlockList;
                if(null != modifyValue){
                    modifyValue = modifyValue.substring(1, modifyValue.length()-1);
                }
                if(((String)md5List.get(i)).equals(modifyValue)){
                    return true;
                }
            }
        }
        return false;
        
    }
    
    // /////////////////////////////////////////////////////////////
    // util函数
    // /////////////////////////////////////////////////////////////
    /**
     * 根据文件大小更新分片大小，大文件分配大的分片
     * 
     * @param fileSize 文件大小
     */
    private void updatePieceSize(long fileSize) {
        // Thresholds are inclusive: exactly 1,048,576 bytes still gets 300 KB pieces and exactly 5
        // MiB gets 500 KB. Anything larger gets 1024 KB.
        if (fileSize <= (1024 * 1024)) { // 1M
            this.maxPieceSize = 300 * KB;
        } else if (fileSize <= (5 * 1024 * 1024)) { // 5M
            this.maxPieceSize = 500 * KB;
        } else {
            this.maxPieceSize = 1024 * KB;
        }
    }

    /**
     * 保存任务进度
     * 
     * @param doneLength 已完成进度
     */
    private void saveProgress(long doneLength) {
        // progressBytes is updated even for a silent task, so the next run resumes at doneLength
        // through startTime; only the database write depends on silent.
        this.progressBytes = doneLength;
        if (this.silent == false) {
            StringBuffer sb = new StringBuffer();
            if (blockMd5List.size() > 0) {
                Iterator<String> md5 = blockMd5List.iterator();
                while (md5.hasNext()) {
                    sb.append(md5.next());
                    sb.append("|");
                }
                String joinedMd5s = sb.substring(0, sb.length() - 1);
                Logger.log(TAG, "md5list----" + joinedMd5s);

                // Offset and '|'-joined hashes are written in one call, so a resumed task reads an
                // offset that matches its hash list.
                TaskDbManager.updateTaskOffsetAndData2(context, this.taskId, doneLength, joinedMd5s);
            } else {
                TaskDbManager.updateTaskOffset(context, this.taskId, doneLength);
            }
        }
    }

    /**
     * 创建httpPost请求
     * 
     * @param targetPath PCS服务器上的路径
     * @return HttpPost请求对象
     */
    private HttpPost buildUploadPost(String targetPath) {
        HttpPost httpPost = null;

        // With a target path the upload stores the file there directly; with none it adds
        // type=tmpfile, which the piece loop relies on. ondup is added to every upload when set.
        List<NameValuePair> content = new ArrayList<NameValuePair>();
        content.add(new BasicNameValuePair("method", UPLOAD_METHOD));
        content.add(new BasicNameValuePair("access_token", this.getAccessToken()));

        if (targetPath != null && targetPath.length() > 0) {
            content.add(new BasicNameValuePair("path", targetPath));
        } else {
            content.add(new BasicNameValuePair(TYPE_KEY, TMPFILE_TYPE));
        }

        if (onDup != null) {
            content.add(new BasicNameValuePair(ONDUP_KEY, onDup));
        }

        String url = null;
        url = (new StringBuilder().append("https://pcs.baidu.com/rest/2.0/pcs/file?")
                .append(buildQuery(content))).toString();

        if (url != null && url.length() > 0) {
            httpPost = new HttpPost(url);
        }

        return httpPost;
    }

    private void setConflictPolicy(ConflictPolicy conflictPolicy) {
        // toOnDup turns the policy into the ondup text used by the upload and merge requests.
        onDup = UploadTask.toOnDup(conflictPolicy);
    }

    /**
     * 设置冲突策略
     * 
     * @param conflictPolicy 冲突策略
     */
    public void setOnDupPolicy(ConflictPolicy conflictPolicy) {
        // Keeps three values in step: onDup for the server requests, extraData3 which the cursor
        // constructor reads back, and onDupPolicy for the instant upload.
        this.setConflictPolicy(conflictPolicy);
        this.extraData3 = onDup;
        this.abortRequest();
    }

    @Override
    public void run() {
        try {
            // The lock keeps two runs of this task from uploading at the same time.
            this.lock.lock();

            this.started = false;
            // When another run is pending, this one does nothing but decrement the counter in
            // finally and leaves the work to the later run.
            if (this.paused == true || this.pendingCount.get() > 1) {
                return;
            }

            if (this.state == STATE_COMPLETED) { // 任务已经成功
                this.notifyResult(0, null);
                return;
            }

            Logger.log(TAG, "FileUploadTask----run start");

            // Resume point for both upload paths; uploadInSinglePiece treats a startTime at or
            // past totalSize as already done.
            this.startTime = this.progressBytes;

            if (this.paused == false) {
                // 104 is set before uploading; the upload paths later replace it with completed,
                // 106 or paused.
                this.setStateAndNotify(104);
                this.notifyResult(0, "task begin running");
                startUploadingByTask(this.path, this.remotePath);
            }
        } catch (Exception e) {
            // 出现异常时直接结束任务
            Logger.log(TAG, "FileUploadTask----run exception: " + e.getMessage());
            // An unchecked error from any upload step ends the task with state 106 and code -1,
            // unless the task is paused.
            if (this.paused == false) {
                this.setStateAndNotify(106);
                this.notifyResult(-1, e.getMessage());
            }
        } finally {
            // Runs on every exit path, including the early returns above, so pendingCount drops by
            // one per run and started is clear for the next run.
            this.pendingCount.getAndDecrement();
            this.started = false;
            this.lock.unlock();
        }
        Logger.log(TAG, "FileUploadTask----run end");

    }

}

/*
 * Uploads a local file or directory tree to remote storage through the PCS file REST API as a
 * resumable task. run() takes the lock and calls init(), which walks a growing list of SubFileInfo
 * items that are either loaded from the task database or seeded from the local path. Directories
 * are expanded into children, empty directories are created remotely, and files go through
 * uploadItem. uploadItem tries rapidUpload first, then falls back to one whole-file request or to
 * temporary pieces that createSuperFile merges. The piece md5s in blockMd5s and the offsets are
 * written back through reportProgress, so a task rebuilt from a Cursor can resume partway through
 * a file; startTime, retryable, pieceSize and blockMd5s are mutable state shared by all these
 * calls.
 */
package com.baidu.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.clouddisk.taskdb.ExtendedTaskCallback;
import com.baidu.clouddisk.taskdb.TaskDbManager;

/**
 * Both constructors set the inherited type to 2, and init loads its resume records with
 * loadRecords(2), the same value.
 */
public class FileUploadTask extends TransferTask2 {

    /**
     * Used only as a multiplier in uploadInPieces, where a piece length L is acceptable once L *
     * 1024 reaches the file length, which caps an upload at 1024 pieces.
     */
    private static final int KB_SIZE = 1024;

    private static final String LOG_TAG = "BaiduPCSFileUpload";

    /**
     * Starts at 300 KiB (300 * 1024) and is reset by choosePieceSize before each content upload,
     * so the starting value matters only until the first call.
     */
    private int pieceSize = 307200;

    private static final String METHOD_UPLOAD = "upload";
    private static final String METHOD_CREATE_SUPER_FILE = "createsuperfile";
    private static final String PARAM_BLOCK_LIST = "block_list";
    private static final String PARAM_ONDUP = "ondup";
    private static final String PARAM_TYPE = "type";
    private static final String TYPE_TMPFILE = "tmpfile";
    /**
     * Multipart file name given to every temporary piece; the real target name is supplied later,
     * through createSuperFile's path parameter.
     */
    private static final String TMP_FILE_NAME = "upload.tmp";
    private static final String DATA2_LOG_PREFIX = "data2";
    /**
     * 102400 bytes (100 KiB); uploadInPieces grows the piece length in multiples of this.
     */
    private static final int PIECE_SIZE_STEP = 1024 * 100;

    /**
     * Ordered md5 strings of the pieces already uploaded for the current item. They are restored
     * from extraData2 in the Cursor constructor, persisted "|"-joined by reportProgress, and sent
     * as block_list by createSuperFile; their order must match the order of the pieces in the
     * file.
     */
    private List blockMd5s = new ArrayList();
    /**
     * ConflictPolicy form of onDupMode, handed only to CloudUploadTask in rapidUpload; the other
     * requests send onDupMode as the ondup string.
     */
    private ConflictPolicy overwriteMode = null;
    /** The ondup value sent with uploads, "overwrite" or "newcopy", or null. */
    private String onDupMode = null;

    /**
     * 从数据库恢复之前未完成的任务
     *
     * @param context
     * @param cursor  sqlite cursor
     */
    public FileUploadTask(Context context, Cursor cursor) {
        super(context, cursor);
        // Sets lastSeparatorIndex, which uploadItem and init later use to slice each local path
        // into the part that is appended to remotePath.
        recordLastSeparatorIndex(path);
        if (extraData2 != null && !extraData2.equalsIgnoreCase("")) {
            Logger.debug(LOG_TAG, "data2----" + extraData2);
            // split takes a regex, so the pipe is escaped. Trailing empty strings are dropped, and
            // the length check below also skips blanks. For example, "abc|def|" yields "abc" and
            // "def".
            String[] md5s = extraData2.split("\\|");
            for (int i = 0; i < md5s.length; i++) {
                String md5 = md5s[i].trim();
                if (!md5.equalsIgnoreCase("") && md5.length() > 2) {
                    blockMd5s.add(md5);
                }
            }
        }

        type = 2;

        // Has an effect only if onDupMode is already non-null at this point; otherwise
        // overwriteMode stays null.
        parseOverwriteMode();

        // init compares this value with sub-item ids and skips every item whose id is at or below
        // it. If the stored text can't be parsed, -1 is used, so any item with a positive id is
        // processed again.
        if (!TextUtils.isEmpty(extraData1)) {
            try {
                setCompletedBytes(Long.parseLong(extraData1));
            } catch (Exception e) {
                setCompletedBytes(-1L);
            }
        }
    }

    /**
     * @param context
     * @param localFilePath 本地文件路径
     * @param serverDirPath 网盘目录路径
     */
    public FileUploadTask(Context context, String localFilePath, String serverDirPath,
            ExtendedTaskCallback listener) {
        super(context, localFilePath, serverDirPath);
        // Trailing slashes are removed so that remotePath + path.substring(lastSeparatorIndex)
        // doesn't produce a double slash.
        if (localFilePath != null && localFilePath.endsWith("/")) {
            this.path = localFilePath.substring(0, localFilePath.length() - 1);
        }
        if (serverDirPath != null && serverDirPath.endsWith("/")) {
            this.remotePath = serverDirPath.substring(0, serverDirPath.length() - 1);
        }
        fileTaskListener = listener;
        type = 2;
        // "-1" means no sub-item is finished yet. The Cursor constructor parses the same field
        // when a task is restored.
        extraData1 = "-1";
    }

    /**
     * Drives the whole transfer: it builds the pending list, uploads each item in order, and
     * reports the final state and result. It returns the last item's CancelResult, or an empty
     * result if the task was stopped.
     */
    private CancelResult init() {
        CancelResult cancelResult = new CancelResult();
        recordLastSeparatorIndex(path);
        // Sub-items saved by an earlier run are loaded first, so a resumed directory upload
        // doesn't list the disk again.
        if (pendingItems.size() <= 0) {
            pendingItems = loadRecords(2);
            if (shouldStop()) {
                return cancelResult;
            }
        }
        // With nothing saved, a single root item is made from the local path. abortRequest only
        // inspects the local file system here.
        if (pendingItems.size() <= 0) {
            FileInfo fileInfo = new FileInfo();
            fileInfo = abortRequest();
            if (shouldStop()) {
                return cancelResult;
            }
            // Size is reported only when no total is known yet; notifyProgress(0, totalSize) then
            // resets the visible progress.
            if (totalSize <= 0) {
                if (fileInfo.size > 0) {
                    notifySizeChanged(fileInfo.size);
                }
                notifyProgress(0, totalSize);
            }
            // The root item gets id 0 and starts at progressBytes, so a single-file task resumes
            // from its saved byte count.
            SubFileInfo siFileInfo = new SubFileInfo(0, path, fileInfo.isDir, totalSize,
                    progressBytes);
            pendingItems.add(siFileInfo);
        }
        // startTime is the progress baseline: the per-item progress values in uploadItem,
        // uploadWholeFile and uploadInPieces are added to it.
        startTime = getProgressBytes();
        int index = 0;
        String errMsg = "";

        // pendingItems.size() is read again on every pass because directory children are appended
        // during the loop. This makes the walk breadth-first, and index ends equal to the size
        // only if no break or stop happened.
        for (index = 0; index < pendingItems.size() && !shouldStop(); index++) {
            SubFileInfo subFileInfo = (SubFileInfo) pendingItems.get(index);
            if (subFileInfo == null) {
                cancelResult.errorCode = 0;
                continue;
            }
            // Items already recorded as finished (see notifyFinished below) are skipped without
            // resetting the result.
            if (subFileInfo.id <= getCompletedBytes()) {
                cancelResult.errorCode = 0;
                continue;
            }
            // Remembers the path being worked on so that a failure message can name it at the end.
            errMsg = subFileInfo.path;
            if (subFileInfo.isDir) {
                // listChildEntries never returns null; an empty result means an empty or
                // unreadable directory.
                List pendingList = listChildEntries(subFileInfo.path);
                if (pendingList != null && pendingList.size() > 0) {
                    // Children are stored in the database before they are queued, so a later
                    // restore through loadRecords sees them.
                    TaskDbManager.insertSubFiles(context, this, pendingList);
                    for (int i = 0; i < pendingList.size(); i++) {
                        SubFileInfo pendingInfo = (SubFileInfo) pendingList.get(i);
                        if (pendingInfo != null) {
                            pendingItems.add(pendingInfo);
                        }
                    }
                } else {
                    // An empty directory is created remotely. The remote path is remotePath plus
                    // the local path from lastSeparatorIndex on; for example, if
                    // lastSeparatorIndex is 7 for "/sdcard/photos", then "/sdcard/photos/a" maps
                    // to remotePath + "/photos/a".
                    cancelResult = uploadOverwriting(
                            remotePath + subFileInfo.path.substring(lastSeparatorIndex)).status;
                    if (cancelResult.errorCode != 0) {
                        pendingList.clear();
                        break;
                    }
                }
                pendingList.clear();
                // The directory counts as finished once its children are queued; each child is
                // then tracked by its own id.
                notifyFinished(subFileInfo.id, "data1");
                cancelResult.errorCode = 0;
                continue;
            } else {
                // When the item is the task's own path, this is a single-file upload: uploadItem
                // targets remotePath itself, and the per-item finish record and md5 reset below
                // are skipped. retryable is not set back to true anywhere in this class.
                if (subFileInfo.path.equals(path)) {
                    retryable = false;
                }
                // An item that finishes in multi-item mode is marked done, and its piece md5s are
                // cleared so the next file starts with an empty list.
                cancelResult = uploadItem(subFileInfo);
                if (cancelResult.errorCode == 0) {
                    if (retryable) {
                        notifyFinished(subFileInfo.id, "data1");
                        blockMd5s.clear();
                    }
                    continue;
                } else if (cancelResult.errorCode == 31066
                        && subFileInfo.offset <= 0 && retryable) {
                    // 上传本地文件过程中，已完成本地文件被删除或被移走
                    Logger.warn(LOG_TAG, "The file " + subFileInfo.path + " not exist");
                    // 已不存在的文件视为成功，继续上传其余文件
                    cancelResult.errorCode = 0;
                    // 31066 is the code the content upload methods set for a missing local file.
                    // It is forgiven only when the item hadn't started (offset <= 0) and this is a
                    // multi-item task; any other error ends the loop.
                    cancelResult.message = null;
                } else {
                    break;
                }
            }
        }
        if (!shouldStop()) {
            // State 106 is set both on error and when the loop stopped early without reaching the
            // end of the list.
            if (index == pendingItems.size() && cancelResult.errorCode == 0) {
                setStateAndNotify(STATE_COMPLETED);
                notifyProgress(totalSize, totalSize);
            } else {
                setStateAndNotify(106);
            }
            if (cancelResult.errorCode != 0) {
                // Appends the failing item's path so the reported message identifies which file
                // failed.
                cancelResult.message += "-failed_file_path:" + errMsg;
            }
            notifyResult(cancelResult.errorCode, cancelResult.message);
        }
        return cancelResult;
    }

    /**
     * Despite its name, it sends no request: it stats the local path and, for a directory, sums
     * its tree with computeDirSize. If an exception occurs, a FileInfo with default fields is
     * returned.
     */
    private FileInfo abortRequest() {
        FileInfo fileInfo = new FileInfo();
        try {
            fileInfo.path = path;
            File file = new File(path);
            long fileLength = file.length();
            if (file.isDirectory()) {
                fileInfo.isDir = true;
                fileInfo.size = computeDirSize(path);
            } else {
                fileInfo.isDir = false;
                fileInfo.size = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * Maps the ondup string back to a ConflictPolicy: "overwrite" becomes overWrite, "newcopy"
     * becomes rename, and any other value becomes null. A null onDupMode leaves overwriteMode
     * unchanged.
     */
    private void parseOverwriteMode() {
        if (onDupMode != null) {
            if (onDupMode.equals("overwrite")) {
                overwriteMode = ConflictPolicy.overWrite;
            } else if (onDupMode.equals("newcopy")) {
                overwriteMode = ConflictPolicy.rename;
            } else {
                overwriteMode = null;
            }
        }
    }

    /**
     * Sends one byte array as the single multipart part "uploadedfile" on the given post and
     * client, and parses the reply. A null post returns an empty FileResponse without any request.
     */
    private FileResponse uploadPiece(byte[] byteArray, String name, HttpPost httppost,
            HttpClient httpClient) {
        FileResponse response = new FileResponse();
        if (httppost == null) {
            return response;
        }
        MultipartEntity entity = new MultipartEntity();
        ByteArrayBody file = new ByteArrayBody(byteArray, name);
        entity.addPart("uploadedfile", file);
        httppost.setEntity(entity);
        HttpResult result = executeRequest(httppost, httpClient);
        if (result != null && result.content != null) {
            response = parseResponse(result.content);
        } else {
            response.status.errorCode = 39008;
            response.status.message = "server respomse null";
        }
        // When there is no body, a quota request with the same token is made. Its status replaces
        // 39008 if that request failed, or if an HTTP response object was present. Because &&
        // binds tighter than ||, the condition reads as: failed OR (result and its response both
        // non-null).
        if (result == null || result.content == null) {
            AuthRequest defaultAuthRequest = new AuthRequest();
            defaultAuthRequest.setAccessToken(getAccessToken());
            AuthResult authResult = defaultAuthRequest.getQuota((String) null);
            if (authResult != null && (authResult.result.errorCode != 0
                    || result != null && result.response != null)) {
                response.status = authResult.result;
            }
        }
        return response;
    }

    /**
     * Uploads one file item. Fresh items of at least 256 KiB (262144 bytes) try rapidUpload first;
     * everything else goes through uploadFileContent.
     */
    private CancelResult uploadItem(SubFileInfo fileInfo) {
        CancelResult cancelResult = new CancelResult();
        String server_path = remotePath + fileInfo.path.substring(lastSeparatorIndex);
        if (!retryable) {
            server_path = remotePath;
        }
        startTime = getProgressBytes();
        // A fresh start throws away md5s left from the previous item, so matchesRemoteBlocks below
        // falls back to the whole-file md5.
        if (fileInfo.offset <= 0) {
            blockMd5s.clear();
        }

        if (fileInfo.offset <= 0 && fileInfo.size >= 262144L) {
            if (shouldStop()) {
                return cancelResult;
            }
            cancelResult = rapidUpload(fileInfo.path, server_path);
            if (shouldStop()) {
                return cancelResult;
            }
            if (cancelResult.errorCode == 0) {
                // Progress is the baseline plus the bytes this item still had left. For example,
                // with size 1,000,000, offset 0 and startTime 5,000, this reports 1,005,000.
                notifyProgressDetail(
                        taskId,
                        fileInfo.size - fileInfo.offset
                                + startTime,
                        fileInfo.id,
                        fileInfo.size);
                notifyProgress(fileInfo.size - fileInfo.offset
                        + startTime, totalSize);
                fileInfo.offset = fileInfo.size;
                return cancelResult;

            } else if (cancelResult.errorCode == 31061) {
                if (matchesRemoteBlocks(blockMd5s, fileInfo.path, server_path)) {
                    notifyProgressDetail(
                            taskId,
                            fileInfo.size - fileInfo.offset
                                    + startTime,
                            fileInfo.id,
                            fileInfo.size);
                    notifyProgress(fileInfo.size - fileInfo.offset
                            + startTime, totalSize);
                    fileInfo.offset = fileInfo.size;
                    cancelResult.errorCode = 0;
                }
                return cancelResult;
            }
        }
        // Reached for small files, for resumed items (offset > 0), and for rapid-upload failures
        // other than 31061.
        cancelResult = uploadFileContent(fileInfo, server_path);
        return cancelResult;
    }

    /**
     * Picks the piece size for this length and sends the file whole when the piece size is larger
     * than the file, or in pieces otherwise. For example, 200,000 bytes gets 307,200 and goes
     * whole, while 2,000,000 bytes gets 512,000 and goes in pieces.
     */
    private CancelResult uploadFileContent(SubFileInfo fileInfo, String server_path) {
        String localPath = fileInfo.path;
        long fileLength = fileInfo.size;
        Logger.debug(LOG_TAG, "upload--" + localPath + " " + server_path);
        CancelResult cancelResult = new CancelResult();

        if (localPath != null && server_path != null) {
            File file = new File(localPath);
            if (file != null && file.exists()) {
                choosePieceSize(fileLength);
                Logger.debug(LOG_TAG, "length:" + fileLength + " MaxPieceSize:" + pieceSize);
                if (pieceSize > fileLength) {
                    cancelResult = uploadWholeFile(fileInfo, server_path);
                } else {
                    cancelResult = uploadInPieces(fileInfo, server_path);
                }
            } else {
                Logger.debug(LOG_TAG, "file not exist:" + localPath);
                // 31066 is the code that init may forgive when the item hadn't started yet.
                cancelResult.errorCode = 31066;
                cancelResult.message = "file not exist";
            }
        }

        return cancelResult;
    }

    /**
     * Delegates to CloudUploadTask.upload with overwriteMode as its conflict policy. With an empty
     * local or remote path, no request is made and an empty CancelResult is returned.
     */
    private CancelResult rapidUpload(String file_path, String server_path) {
        CancelResult cancelResult = new CancelResult();
        if (!TextUtils.isEmpty(file_path) && !TextUtils.isEmpty(server_path)) {
            CloudUploadTask uploadTask = new CloudUploadTask(getAccessToken());
            uploadTask.setConflictPolicy(overwriteMode);

            FileResponse response = uploadTask.upload(server_path, file_path);
            cancelResult.errorCode = response.status.errorCode;
            cancelResult.message = response.status.message;
        }

        return cancelResult;
    }

    /**
     * Asks the server to assemble the uploaded temporary pieces, listed by md5 in order, into
     * server_path. An empty list or an empty path returns an empty CancelResult without any
     * request.
     */
    private CancelResult createSuperFile(List md5List, String src_path,
            String server_path) {
        CancelResult cancelResult = new CancelResult();
        if (md5List == null || md5List.size() <= 0 || server_path == null
                || server_path.length() <= 0) {
            return cancelResult;
        }

        ArrayList urlParams = new ArrayList();
        // method, token, target path and optional ondup go in the query string, while the block
        // list goes in the form body.
        urlParams.add(new BasicNameValuePair("method", METHOD_CREATE_SUPER_FILE));
        urlParams.add(new BasicNameValuePair("access_token", getAccessToken()));
        urlParams.add(new BasicNameValuePair("path", server_path));

        if (onDupMode != null) {
            urlParams.add(new BasicNameValuePair(PARAM_ONDUP, onDupMode));
        }

        String requestURL = "https://pcs.baidu.com/rest/2.0/pcs/file?"
                + buildQueryString(urlParams);

        List bodyParams = new ArrayList();
        // 添加文件列表
        if (md5List != null) {
            // The body has a single form field, "param", holding {"block_list":[md5, ...]} in the
            // order the pieces were uploaded.
            JSONArray blockList = new JSONArray(md5List);
            Map mapItems = new HashMap();
            mapItems.put(PARAM_BLOCK_LIST, blockList);
            JSONObject md5ListObject = new JSONObject(mapItems);
            BasicNameValuePair md5Param = new BasicNameValuePair("param", md5ListObject.toString());
            bodyParams.add(md5Param);
            Logger.debug(LOG_TAG, "md5list----" + md5ListObject.toString());
        }

        HttpPost httppost = new HttpPost(requestURL);
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(bodyParams, "utf-8");
            httppost.setEntity(entity);
            HttpResult httpResult = executeRequest(httppost, createHttpClient());
            if (httpResult != null && httpResult.content != null) {
                cancelResult = parseResponse(httpResult.content).status;
                // As in uploadItem, 31061 is cleared only if the remote file's block list matches
                // md5List.
                if (cancelResult.errorCode == 31061) {
                    if (matchesRemoteBlocks(md5List, src_path, server_path)) {
                        cancelResult.errorCode = 0;
                        cancelResult.message = null;
                    }
                }
            } else {
                // 39008 with "server respomse null" is the same no-body convention that
                // uploadPiece uses.
                cancelResult.errorCode = 39008;
                cancelResult.message = "server respomse null";
            }
        } catch (UnsupportedEncodingException e) {
            // Only the message is set here; the error code stays whatever CancelResult starts
            // with.
            cancelResult.message = e.getMessage();
        }

        return cancelResult;
    }

    /**
     * Sends the file in one request straight to server_path, not as a temporary file.
     * uploadFileContent calls it only when the file is smaller than pieceSize (at most 1 MiB), so
     * the int cast and the single buffer stay small.
     */
    private CancelResult uploadWholeFile(SubFileInfo fileInfo, String server_path) {
        CancelResult cancelResult = new CancelResult();
        RandomAccessFile randomAccessFile = null;
        HttpClient httpClient = null;
        try {
            // An item already fully sent returns at once; the finally block still runs and reports
            // full progress for it.
            if (fileInfo.offset >= fileInfo.size && fileInfo.size > 0) {
                cancelResult.errorCode = 0;
                return cancelResult;
            }

            File file = new File(fileInfo.path);
            randomAccessFile = new RandomAccessFile(file, "r");
            byte[] byteArray = new byte[(int) fileInfo.size];
            randomAccessFile.readFully(byteArray);

            String fileName = "";
            // The last segment of server_path becomes the multipart file name. For example,
            // "/apps/x/a.jpg" gives "a.jpg", and a path with no "/" is used as it is.
            int index = server_path.lastIndexOf("/");
            if (index != -1) {
                fileName = server_path.substring(index + "/".length(), server_path.length());
            } else {
                fileName = server_path;
            }
            FileResponse fileResponse = null;
            httpClient = createHttpClient();
            HttpPost httppost = createUploadPost(server_path);
            fileResponse = uploadPiece(byteArray, fileName, httppost, httpClient);
            cancelResult = fileResponse.status;
            if (shouldStop()) {
                return cancelResult;
            }
            // blockMd5s is normally empty here, so matchesRemoteBlocks compares the remote list
            // with the whole-file md5.
            if (cancelResult.errorCode == 31061) {
                if (matchesRemoteBlocks(blockMd5s, fileInfo.path, server_path)) {
                    cancelResult.errorCode = 0;
                    cancelResult.message = null;
                }
            }
        } catch (FileNotFoundException e) {
            cancelResult.message = e.getMessage();
        } catch (IOException e) {
            cancelResult.message = e.getMessage();
        } finally {
            closeStream(randomAccessFile);
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // Runs after every exit from the try block. On success, the offset is set to the size
            // so the item reads as complete, and overall progress is shown only if the task isn't
            // stopping.
            if (cancelResult.errorCode == 0) {
                notifyProgressDetail(
                        taskId,
                        fileInfo.size + startTime, fileInfo.id,
                        fileInfo.size);
                fileInfo.offset = fileInfo.size;
                if (!shouldStop()) {
                    notifyProgress(fileInfo.size + startTime, totalSize);
                }
            }
        }
        return cancelResult;
    }

    /**
     * 向数据库报告断点续传信息
     *
     * @param taskId    未使用，取当前任务的 id
     * @param size      已传输的总字节数
     * @param completed 子项 id
     * @param total     子项已上传的字节数
     */
    private void reportProgress(long taskId, long size, long completed, long total) {
        // progressBytes is updated even when silent; only the database write is skipped.
        progressBytes = size;
        if (!silent) {
            StringBuffer strBuilder = new StringBuffer();
            if (blockMd5s.size() > 0) {
                for (Object blockMd5 : blockMd5s) {
                    strBuilder.append((String) blockMd5);
                    strBuilder.append("|");
                }
                // Joins the md5s with "|" and drops the final separator, which is the form the
                // Cursor constructor splits; for example ["aa","bb"] is stored as "aa|bb".
                String blockMD5List = strBuilder.substring(0, strBuilder.length() - 1);
                Logger.debug(LOG_TAG, "md5list----" + blockMD5List);

                TaskDbManager.updateOffsetsWithData2(context, this.taskId, size, blockMD5List, completed, total);
            } else {
                TaskDbManager.updateOffsetsForTaskAndSubFile(context, this.taskId, size, completed, total);
            }
        }
    }

    /**
     * Returns true only if the remote file at remotePath lists exactly the blocks in md5List, in
     * order. If md5List is empty, the whole-file md5 is computed and added to the caller's list,
     * so for blockMd5s the list gains that entry.
     */
    private boolean matchesRemoteBlocks(List md5List, String localPath, String remotePath) {
        if (md5List == null || localPath == null || remotePath == null) {
            return false;
        }

        FileListRequest fileListRequest = new FileListRequest();
        fileListRequest.setAccessToken(getAccessToken());
        BaseTransferItem baseItem = new BaseTransferItem();
        if (shouldStop()) {
            return false;
        }
        baseItem = fileListRequest.listFolder(remotePath, false);
        if (shouldStop()) {
            return false;
        }
        if (baseItem == null || baseItem.result.errorCode != 0 || baseItem.info == null) {
            return false;
        }

        String serverMD5List = baseItem.info.blockList;
        if (serverMD5List != null) {
            // The server list is expected in the form ["m1","m2"]; this strips the brackets, and
            // each element's quotes are stripped inside the loop.
            serverMD5List = serverMD5List.substring(1, serverMD5List.length() - 1);
        }
        int md5Len = md5List.size();
        if (md5Len <= 0) {
            String md5 = FileUtils.getFileMd5(localPath);
            if (md5 != null) {
                md5List.add(md5);
                md5Len = md5List.size();
            }
        }
        int idx = 0;
        // 循环比较每个数据块
        for (idx = 0; idx < md5Len && serverMD5List != null; idx++) {
            int seperatorIndex = serverMD5List.indexOf(",");
            if (seperatorIndex < 0) {
                break;
            }
            String serverMD5 = serverMD5List.substring(0, seperatorIndex);
            if (serverMD5 != null) {
                serverMD5 = serverMD5.substring(1, serverMD5.length() - 1);
            }
            serverMD5List = serverMD5List.substring(seperatorIndex + 1);
            if (!((String) md5List.get(idx)).equals(serverMD5)) {
                break;
            }
        }

        // Tracing ["a","b"] against local [a, b]: pass 0 matches "a" and leaves "\"b\"", pass 1
        // finds no comma and breaks with idx 1 = md5Len - 1, and "b" equals the remainder. A
        // longer server list or an earlier mismatch leaves idx elsewhere and returns false.
        if (idx == md5Len - 1 && serverMD5List != null) {
            String md5File = serverMD5List;
            if (md5File != null) {
                md5File = md5File.substring(1, md5File.length() - 1);
            }
            if (((String) md5List.get(idx)).equals(md5File)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the file as consecutive temporary pieces from fileInfo.offset, recording each
     * piece's md5 and persisting progress after each one, then merges them with createSuperFile.
     */
    private CancelResult uploadInPieces(SubFileInfo fileInfo, String server_path) {
        CancelResult cancelResult = new CancelResult();
        boolean success = false;
        byte[] byteArray = null;

        if (fileInfo.offset >= fileInfo.size && fileInfo.size > 0) {
            cancelResult.errorCode = 0;
            success = true;
        } else {
            // Without the md5s of the pieces already sent, they can't be merged, so the upload
            // restarts at 0. startTime is lowered by the old offset so that startTime + offset
            // still equals the overall total.
            if (blockMd5s.size() <= 0) {
                startTime-=fileInfo.offset;
                fileInfo.offset=0L;
            }
            long offset = fileInfo.offset;

            File file = new File(fileInfo.path);
            if (file != null) {
                RandomAccessFile randomAccessFile = null;
                FileResponse fileResponse = null;
                HttpClient httpClient = null;
                try {
                    randomAccessFile = new RandomAccessFile(file, "r");

                    long fileLength = fileInfo.size;
                    long uploadCompleted = 0;

                    Logger.debug(LOG_TAG, "upload from last stop " + fileInfo.offset + " " + fileLength);
                    // 分块大小按 100K 递增，直到分块数不超过 1024
                    int length = this.pieceSize;
                    int i = 1;
                    // Grows the piece length until 1024 pieces cover the file. For a 2 GiB file
                    // starting at 1,048,576, the loop moves through 204,800, 307,200 and so on, up
                    // to 2,150,400 (21 * 102,400). For files up to pieceSize * 1024 the loop
                    // doesn't run.
                    for (; length * (long) KB_SIZE < fileLength; length = PIECE_SIZE_STEP * i) {
                        i++;
                    }
                    Logger.debug(LOG_TAG, "maxSize:" + length);

                    byteArray = new byte[length];

                    // 分段上传文件
                    HttpPost postinstance = createUploadPost(null);
                    httpClient = createHttpClient();
                    while (!shouldStop() && offset < fileLength) {
                        // Checked before every piece, so a file removed partway through stops the
                        // loop with 31066.
                        if (!file.exists()) {
                            cancelResult.errorCode = 31066;
                            cancelResult.message = "file not exist";
                            break;
                        }
                        int bufferSize = length;
                        if ((bufferSize + offset) > fileLength) {
                            bufferSize = (int) (fileLength - offset);
                        }
                        // Only the final, shorter piece gets a buffer of exactly its size, so read
                        // fills it and no stale bytes are sent.
                        if (bufferSize < length) {
                            byteArray = new byte[bufferSize];
                        }
                        randomAccessFile.seek(offset);
                        // The file ended before its recorded size, so no merge is made.
                        if (randomAccessFile.read(byteArray) < 0) {
                            cancelResult.errorCode = -1;
                            cancelResult.message = "file ended before expected length";
                            break;
                        }
                        fileResponse = uploadPiece(byteArray, TMP_FILE_NAME, postinstance,
                                httpClient);
                        cancelResult = fileResponse.status;
                        if (fileResponse == null || fileResponse.status.errorCode != 0) {
                            break;
                        }
                        Logger.debug(LOG_TAG, "blockList:" + fileResponse.info.blockList);
                        // The reply's blockList carries this piece's md5, which is appended in
                        // file order for the later merge.
                        String blockList = fileResponse.info.blockList;
                        if (blockList != null) {
                            String blockListTemp = blockList.trim();
                            if (!blockListTemp.equalsIgnoreCase("")
                                    && blockListTemp.length() > 2) {
                                blockMd5s.add(blockListTemp);
                            }
                        }
                        offset += bufferSize;
                        // Saves the overall total, the item id and this item's offset together
                        // with the md5 list, so a restart resumes at the next piece.
                        reportProgress(this.taskId, startTime + offset, fileInfo.id,
                                offset);
                        if (shouldStop()) {
                            break;
                        }
                        // Whatever reportProgressIfDue returns becomes its first argument on the
                        // next pass.
                        uploadCompleted = reportProgressIfDue(uploadCompleted,
                                startTime + offset, totalSize);
                    }
                    if (offset >= fileLength) {
                        success = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    cancelResult.message = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    cancelResult.message = e.getMessage();
                } finally {
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                    // The offset reached is stored even after an error or a stop, so the next
                    // attempt continues from there.
                    fileInfo.offset = offset;
                }
            }
        }

        // A stopped task returns without merging; the pieces and md5s saved so far allow a later
        // resume.
        if (shouldStop()) {
            return cancelResult;
        }

        if (cancelResult.errorCode == 0 && success) {
            cancelResult = createSuperFile(blockMd5s, fileInfo.path, server_path);
        }
        return cancelResult;
    }

    /**
     * Thresholds: up to 1 MiB (0x100000) uses 300 KiB pieces, up to 5 MiB (0x500000) uses 512,000
     * bytes (500 KiB), and anything larger uses 1 MiB.
     */
    private void choosePieceSize(long fileLength) {
        // 小于1M，采用最小的上传尺寸300K,小于5M，512K上传， 其它采用1M
        if (fileLength <= 0x100000) {
            pieceSize = 307200;
        } else if (fileLength <= 0x500000) {
            pieceSize = 512000;
        } else {
            pieceSize = 1048576;
        }
    }

    /**
     * Builds an upload POST. With a path, the file is written directly to that path; without one,
     * it is sent as a temporary file whose md5 is used by createSuperFile. ondup is added when it
     * is set.
     */
    private HttpPost createUploadPost(String path) {
        ArrayList urlParams = new ArrayList();
        urlParams.add(new BasicNameValuePair("method", METHOD_UPLOAD));
        urlParams.add(new BasicNameValuePair("access_token", getAccessToken()));
        if (path != null && path.length() > 0) {
            urlParams.add(new BasicNameValuePair("path", path));
        } else {
            urlParams.add(new BasicNameValuePair(PARAM_TYPE, TYPE_TMPFILE));
        }
        if (onDupMode != null) {
            urlParams.add(new BasicNameValuePair(PARAM_ONDUP, onDupMode));
        }

        String requestURL = "https://pcs.baidu.com/rest/2.0/pcs/file?"
                + buildQueryString(urlParams);

        HttpPost httppost = null;
        if (requestURL != null && requestURL.length() > 0) {
            httppost = new HttpPost(requestURL);
        }
        return httppost;
    }

    /**
     * Issues a create request for the remote path with conflict policy overWrite; init uses it for
     * empty local directories.
     */
    private FileResponse uploadOverwriting(String path) {
        FileCreateRequest fileCreater = new FileCreateRequest();
        fileCreater.setAccessToken(getAccessToken());
        fileCreater.setConflictPolicy(ConflictPolicy.overWrite);
        return fileCreater.create(path);
    }

    /**
     * Lists one level of a directory as new SubFileInfo items with id 0 and offset 0, using the
     * path "parent/child". Any exception is swallowed and the items gathered so far are returned,
     * so the result is never null.
     */
    private List listChildEntries(String szPath) {
        List childList = new ArrayList();
        try {
            String childPath = null;
            if (!TextUtils.isEmpty(szPath)) {
                File file = new File(szPath);
                if (file != null && file.isDirectory()) {
                    String[] fileList = file.list();
                    if (fileList != null && fileList.length > 0) {
                        for (int i = 0; i < fileList.length; i++) {
                            childPath = szPath + "/" + fileList[i];
                            File childFile = new File(childPath);
                            long fileSize = childFile.length();
                            SubFileInfo siFileInfo = new SubFileInfo(0, childPath,
                                    childFile.isDirectory(), fileSize, 0);
                            childList.add(siFileInfo);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return childList;
    }

    /**
     * Sums file lengths over the whole tree recursively. A directory whose list() returns null
     * adds nothing.
     */
    private long computeDirSize(String path) {
        long length = 0;
        File file = new File(path);
        if (file.isDirectory()) {
            String[] fileList = file.list();
            if (fileList != null && fileList.length > 0) {
                for (int i = fileList.length - 1; i >= 0; i--) {
                    length += computeDirSize(path + "/" + fileList[i]);
                }
            }
        } else {
            length += file.length();
        }
        return length;
    }

    private void setConflictPolicy(ConflictPolicy conflictPolicy) {
        // UploadTask.toOnDup gives the string sent as ondup; parseOverwriteMode maps "overwrite"
        // and "newcopy" back to a policy.
        onDupMode = UploadTask.toOnDup(conflictPolicy);
    }

    /**
     * Updates both the string and the enum form, so the chunked requests and rapidUpload follow
     * the same policy for this upload.
     */
    public void setOverwriteMode(ConflictPolicy conflictPolicy) {
        setConflictPolicy(conflictPolicy);
        parseOverwriteMode();
    }

    @Override
    public void run() {
        try {
            // The lock is held for the whole upload and released in finally, and pendingCount is
            // decremented on every exit, including the early return for a stopped task.
            lock.lock();
            started = false;
            if (shouldStop()) {
                return;
            }
            Logger.debug(LOG_TAG, "FileUploadTask----run start");
            // The baseline for progress is the byte count restored or saved so far.
            startTime = progressBytes;
            // A task already completed just reports full progress and success again, without
            // uploading.
            if (state == STATE_COMPLETED) {
                notifyProgress(totalSize, totalSize);
                notifyResult(0, null);
            } else {
                // The task enters state 104 and reports a start message before init does the work;
                // init reports the final result itself.
                setStateAndNotify(104);
                notifyResult(0, "task begin running");
                CancelResult cancelResult = init();
            }
        } catch (Exception e) {
            // A thrown exception marks the task as state 106 with error -1, unless the task was
            // paused.
            if (!paused) {
                setStateAndNotify(106);
                notifyResult(-1, e.getMessage());
            }
        } finally {
            pendingCount.getAndDecrement();
            started = false;
            lock.unlock();
        }
        Logger.debug(LOG_TAG, "FileUploadTask----run end");
    }

}

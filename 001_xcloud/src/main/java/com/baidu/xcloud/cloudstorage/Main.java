/*
 * Turns each call on the cloud storage plugin interface into one of two kinds of work. Remote
 * operations such as links, copy, move, delete, listing, quota, cloud downloads and thumbnails are
 * each wrapped in an anonymous CallbackAsyncTask. Its doExcute asks the CloudStorageClient
 * singleton for a response bean, and the task is tagged with a listener callback name and a
 * response class. Upload and download requests instead become lists of FileTransferTask objects
 * handed to FileClient, which also receives setup, stop and destroy. The constructor's context is
 * kept in mContext and given to ActionBase; setupWithConfig applies the Bundle options before
 * FileClient is initialised, and the file-task methods and setup reject an account whose uid is
 * empty.
 */
package com.baidu.xcloud.cloudstorage;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.base.ActionBase;
import com.baidu.xcloud.cloudstorage.base.ActionInfo;
import com.baidu.xcloud.cloudstorage.base.CloudStorageClient;
import com.baidu.xcloud.cloudstorage.base.HttpClientFactory;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.cloudstorage.file.FileClient;
import com.baidu.xcloud.cloudstorage.file.FileDownloadTask;
import com.baidu.xcloud.cloudstorage.file.FileHelper;
import com.baidu.xcloud.cloudstorage.file.FileTransferTask;
import com.baidu.xcloud.cloudstorage.file.FileUploadTask;
import com.baidu.xcloud.pluginCloudStorage.bean.AsyncTaskBaseBean;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskProgressResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskListResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DiffResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileLinkResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.LoginUrlResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.QuotaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ThumbnailResponse;
import com.baidu.xcloud.pluginCloudStorage.impl.CallbackAsyncTask;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStorageListener;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStoragePlugin;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStorageSetupListener;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * No per-request state is kept in fields; the only instance field is mContext, and everything else
 * each method needs arrives as arguments.
 */
@SuppressWarnings("unused")
public class Main implements ICloudStoragePlugin {
    /**
     * Log tag used by every PCSLog call in this class.
     */
    private static final String TAG = "CloudStorageMain";

    /**
     * 文件上传线程池的线程数；
     * 默认3
     */
    public static final String UPLOAD_THREAD_COUNT = "uploadThreadCount";

    /**
     * 文件下载线程池的线程数；
     * 默认3
     */
    public static final String DOWNLOAD_THREAD_COUNT = "downloadThreadCount";

    /**
     * 日志开关
     * 默认关闭
     */
    public static final String CLOUDSTORAGE_LOGON = "CloudstorageLogOn";

    /**
     * PCS server (scheme, host and port) that the requests go to
     * 默认 https://pcs.baidu.com
     */
    public static final String PCS_SERVER = "pcsServer";

    /**
     * Context captured once at construction; the transfer methods pass it to each FileDownloadTask
     * or FileUploadTask and to FileClient.getInstance, and setupWithConfig passes it to
     * FileClient.init.
     */
    final Context mContext;

    /**
     * Stores the context and also hands it to ActionBase.setContext, a call made on the class
     * rather than on this instance.
     */
    @SuppressWarnings("unused")
    public Main(final Context context, AccountInfo accountInfo) {
        PCSLog.w(TAG, "----construct begin----");
        this.mContext = context;
        ActionBase.setContext(context);
    }

    /**
     * Rejects an account whose uid is null or empty (TextUtils.isEmpty covers both) by logging and
     * throwing an unchecked RuntimeException, so the caller sees the failure on its own thread
     * before any task is built; a null accountInfo fails one step earlier with a
     * NullPointerException from getUid.
     */
    private void checkAccountInfo(AccountInfo accountInfo) {
        if (TextUtils.isEmpty(accountInfo.getUid())) {
            PCSLog.e(TAG, "请设定一个Uid字段(该字段能够区分不同用户以及不同App的不同用户)，以标志要启动的文件任务属于哪个用户。");
            throw new RuntimeException("请设定一个Uid字段(该字段能够区分不同用户以及不同App的不同用户)，以标志要启动的文件任务属于哪个用户。");
        }
    }

    @Override
    public void init(AccountInfo accountInfo) {
        PCSLog.d(TAG, "----init begin----");
    }

    /**
     * Asks the server to fetch sourceUrl into severPath, passing rateLimit, timeOut and
     * callbackUrl through unchanged; unlike the file-transfer methods, no uid check is made here.
     */
    @Override
    public void addCloudDownloadTask(final AccountInfo accountInfo, final String sourceUrl, final String severPath,
                                     final long rateLimit, final long timeOut, final String callbackUrl, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----addCloudDownloadTask begin----");
        PCSLog.d(TAG, "sourceUrl:" + sourceUrl);
        PCSLog.d(TAG, "severPath:" + severPath);
        PCSLog.d(TAG, "rateLimit:" + rateLimit);
        PCSLog.d(TAG, "timeOut:" + timeOut);
        PCSLog.d(TAG, "callbackUrl:" + callbackUrl);
        // The method name and the one-element Class array describe the listener callback this task
        // is bound to; every wrapper below follows the same pattern with its own name and response
        // class.
        new CallbackAsyncTask(accountInfo, listener, "onAddCloudDownloadTask",
                new Class<?>[]{CloudDownloadResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {
                // The arguments reach doExcute through the anonymous class, which is why every
                // parameter it reads is declared final.
                return CloudStorageClient.getInstance().cloudDownload(accountInfo, sourceUrl, severPath, rateLimit,
                        timeOut, callbackUrl);
            }
        }.execute();

        PCSLog.d(TAG, "----addCloudDownloadTask end----");
    }

    /**
     * Cancels one cloud download by taskId; its response class is CloudDownloadResponse, the same
     * one addCloudDownloadTask declares.
     */
    @Override
    public void cancelCloudDownloadTask(final AccountInfo accountInfo, final String taskId,
                                        ICloudStorageListener listener) {
        PCSLog.d(TAG, "----queryCloudDownloadTaskProgress begin----");
        PCSLog.d(TAG, "taskId:" + taskId);
        new CallbackAsyncTask(accountInfo, listener, "onCancelCloudDownloadTask",
                new Class<?>[]{CloudDownloadResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().cancelCloudDownloadTask(accountInfo, taskId);
            }
        }.execute();
        PCSLog.d(TAG, "----cancelCloudDownloadTask end----");
    }

    /**
     * Passes the whole FileUpDownloadInfo and the same-name policy string to
     * CloudStorageClient.cloudMatch; the info is logged through toString first, so a null
     * fileUpDownloadInfo throws here before any task is created.
     */
    @SuppressWarnings("all")
    @Override
    public void cloudMatch(final AccountInfo accountInfo, final FileUpDownloadInfo fileUpDownloadInfo, final String sameNameType,
                           ICloudStorageListener listener) {
        PCSLog.d(TAG, "----cloudMatch begin----");
        PCSLog.d(TAG, "fileFromToInfo:" + fileUpDownloadInfo.toString());
        PCSLog.d(TAG, "sameNameType2:" + sameNameType);
        new CallbackAsyncTask(accountInfo, listener, "onCloudMatch", new Class<?>[]{FileInfoResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().cloudMatch(accountInfo, fileUpDownloadInfo, sameNameType);
            }
        }.execute();
        PCSLog.d(TAG, "----cloudMatch end----");
    }

    /**
     * Copies every from/to pair in one client call and declares a FileFromToResponse;
     * fileFromToInfos must be non-null because its size is logged first. moveFiles and renameFiles
     * take the same input and differ only in the client method and callback name.
     */
    @Override
    public void copyFiles(final AccountInfo accountInfo, final List<FileFromToInfo> fileFromToInfos,
                          ICloudStorageListener listener) {
        PCSLog.d(TAG, "----copyFiles begin----");
        PCSLog.d(TAG, "info size:" + fileFromToInfos.size());
        new CallbackAsyncTask(accountInfo, listener, "onCopyFiles", new Class<?>[]{FileFromToResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().copy(accountInfo, fileFromToInfos);
            }
        }.execute();
        PCSLog.d(TAG, "----copyFiles end----");
    }

    /**
     * Creates a link for one server path; createWebFileLink and deleteFileLink declare the same
     * FileLinkResponse type.
     */
    @Override
    public void createFileLink(final AccountInfo accountInfo, final String file, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----createFileLink begin----");
        PCSLog.d(TAG, "file:" + file);
        new CallbackAsyncTask(accountInfo, listener, "onCreateFileLink", new Class<?>[]{FileLinkResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().createFileLink(accountInfo, file);
            }
        }.execute();
        PCSLog.d(TAG, "----createFileLink end----");
    }

    @Override
    public void createWebFileLink(final AccountInfo accountInfo, final String file, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----createWebFileLink begin----");
        PCSLog.d(TAG, "file:" + file);
        new CallbackAsyncTask(accountInfo, listener, "onCreateWebFileLink", new Class<?>[]{FileLinkResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().createWebFileLink(accountInfo, file);
            }
        }.execute();
        PCSLog.d(TAG, "----createWebFileLink end----");
    }

    /**
     * Batch form of createWebFileLink: the whole list goes to one client call, and the callback
     * name is onCreateWebFileLinkList rather than one matching this method's name.
     */
    @Override
    public void createWebFileLinks(final AccountInfo accountInfo, final List<String> fileList,
                                   ICloudStorageListener listener) {
        PCSLog.d(TAG, "----createWebFileLinks begin----");
        PCSLog.d(TAG, "fileList size:" + fileList.size());
        new CallbackAsyncTask(accountInfo, listener, "onCreateWebFileLinkList", new Class<?>[]{FileLinkResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().createWebFileLinks(accountInfo, fileList);
            }
        }.execute();
        PCSLog.d(TAG, "----createWebFileLinks end----");
    }

    @Override
    public void deleteFileLink(final AccountInfo accountInfo, final String file, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----deleteFileLink begin----");
        PCSLog.d(TAG, "file:" + file);
        new CallbackAsyncTask(accountInfo, listener, "onDeleteFileLink", new Class<?>[]{FileLinkResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().deleteFileLink(accountInfo, file);
            }
        }.execute();
        PCSLog.d(TAG, "----deleteFileLink end----");
    }

    /**
     * Deletes all listed paths in one client request; unlike the link operations, its result class
     * is a plain SimpleResponse.
     */
    @Override
    public void deleteFiles(final AccountInfo accountInfo, final List<String> files, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----deleteFiles begin----");
        PCSLog.d(TAG, "fileList size:" + files.size());
        new CallbackAsyncTask(accountInfo, listener, "onDeleteFiles", new Class<?>[]{SimpleResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().deleteFiles(accountInfo, files);
            }
        }.execute();
        PCSLog.d(TAG, "----deleteFiles end----");
    }

    /**
     * Uses the no-argument FileClient.getInstance(), the same accessor that setupWithConfig and
     * stop use, rather than the context-and-account form the transfer methods call.
     */
    @Override
    public void destroy() {
        PCSLog.d(TAG, "----destroy begin----");
        FileClient.getInstance().destroy();
    }

    /**
     * Asks the client for changes since cursor; the cursor string is passed to
     * CloudStorageClient.diff unchanged.
     */
    @Override
    @SuppressWarnings("all")
    public void diffWithCursor(final AccountInfo accountInfo, final String cursor, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----diffWithCursor begin----");
        PCSLog.d(TAG, "cursor:" + cursor);
        new CallbackAsyncTask(accountInfo, listener, "onDiffWithCursor", new Class<?>[]{DiffResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().diff(accountInfo, cursor);
            }
        }.execute();
        PCSLog.d(TAG, "----diffWithCursor end----");
    }

    /**
     * Builds one FileDownloadTask per entry, in list order, and starts them all in a single
     * startFileTaskList call keyed by the account uid; an empty fileList still reaches
     * startFileTaskList as an empty list.
     */
    @Override
    public void downloadFile(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList, IFileTaskListener listener) {
        PCSLog.d(TAG, "----downloadFile begin----");
        PCSLog.d(TAG, "fileList size:" + fileList.size());

        checkAccountInfo(accountInfo);

        // Declared as the FileTransferTask base type so download and upload batches share the same
        // startFileTaskList entry point.
        List<FileTransferTask> taskList = new ArrayList<>();
        FileDownloadTask fileTransferTask;
        FileUpDownloadInfo fileFromToInfo;
        for (int index = 0; index < fileList.size(); ++index) {
            fileFromToInfo = fileList.get(index);
            // targetFD stays null when FileHelper.checkPermission accepts the entry; only when it
            // returns false is the caller's descriptor passed on. An entry that fails the check
            // gives the task its descriptor, while one that passes gives null even if a descriptor
            // was set.
            ParcelFileDescriptor targetFD = null;
            if (!FileHelper.checkPermission(fileFromToInfo)) {
                targetFD = fileFromToInfo.getTargetFD();
            }
            // The constructor receives getTarget() before getSource(), the reverse of
            // FileUploadTask's order; the false flag and null type are what set a plain download
            // apart from the two variants below.
            fileTransferTask = new FileDownloadTask(mContext, fileFromToInfo.getTarget(),
                    fileFromToInfo.getSource(), false, null, listener, targetFD);

            //为文件传输任务逐一设置accountInfo
            fileTransferTask.setAccountInfo(accountInfo);
            taskList.add(fileTransferTask);
        }
        // The account uid keys the whole batch, and the context-and-account form of getInstance is
        // used here.
        FileClient.getInstance(mContext, accountInfo).startFileTaskList(mContext, accountInfo.getUid(), taskList);
        PCSLog.d(TAG, "----downloadFile end----");
    }

    /**
     * Same loop as downloadFile, except that type is passed to every FileDownloadTask in place of
     * null; the type string is not checked here.
     */
    @Override
    public void downloadFileAsSpecificCodeType(AccountInfo accountInfo,
                                               List<FileUpDownloadInfo> fileList, String type, IFileTaskListener listener) {
        PCSLog.d(TAG, "----downloadFileAsSpecificCodeType begin----");
        PCSLog.d(TAG, "fileList size:" + fileList.size());
        PCSLog.d(TAG, "type:" + type);

        checkAccountInfo(accountInfo);

        List<FileTransferTask> taskList = new ArrayList<>();
        FileDownloadTask fileTransferTask;
        FileUpDownloadInfo fileFromToInfo;
        for (int index = 0; index < fileList.size(); ++index) {
            fileFromToInfo = fileList.get(index);
            ParcelFileDescriptor targetFD = null;
            if (!FileHelper.checkPermission(fileFromToInfo)) {
                targetFD = fileFromToInfo.getTargetFD();
            }
            // Only the sixth argument differs from downloadFile: type instead of null.
            fileTransferTask = new FileDownloadTask(mContext, fileFromToInfo.getTarget(),
                    fileFromToInfo.getSource(), false, type, listener, targetFD);

            //为文件传输任务逐一设置accountInfo
            fileTransferTask.setAccountInfo(accountInfo);
            taskList.add(fileTransferTask);
        }
        FileClient.getInstance(mContext, accountInfo).startFileTaskList(mContext, accountInfo.getUid(), taskList);

        PCSLog.d(TAG, "----downloadFileAsSpecificCodeType end----");
    }

    /**
     * Same loop as downloadFile, except that the boolean argument to FileDownloadTask is true
     * instead of false and no type is given.
     */
    @Override
    public void downloadFileFromStream(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList,
                                       IFileTaskListener listener) {
        PCSLog.d(TAG, "----downloadFileFromStream begin----");
        PCSLog.d(TAG, "fileList size:" + fileList.size());

        checkAccountInfo(accountInfo);

        List<FileTransferTask> taskList = new ArrayList<>();
        FileDownloadTask fileTransferTask;
        FileUpDownloadInfo fileFromToInfo;
        for (int index = 0; index < fileList.size(); ++index) {
            fileFromToInfo = fileList.get(index);
            ParcelFileDescriptor targetFD = null;
            if (!FileHelper.checkPermission(fileFromToInfo)) {
                targetFD = fileFromToInfo.getTargetFD();
            }
            fileTransferTask = new FileDownloadTask(mContext, fileFromToInfo.getTarget(),
                    fileFromToInfo.getSource(), true, null, listener, targetFD);

            //为文件传输任务逐一设置accountInfo
            fileTransferTask.setAccountInfo(accountInfo);
            taskList.add(fileTransferTask);
        }
        FileClient.getInstance(mContext, accountInfo).startFileTaskList(mContext, accountInfo.getUid(), taskList);
        PCSLog.d(TAG, "----downloadFileFromStream end----");
    }

    /**
     * start, limit and asc are passed as raw ints, and needTaskInfo as given, to
     * cloudDownloadTaskList; no range checks are made here.
     */
    @Override
    public void getCloudDownloadTaskList(final AccountInfo accountInfo, final int start, final int limit, final int asc,
                                         final boolean needTaskInfo, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----getCloudDownloadTaskList begin----");
        PCSLog.d(TAG, "start:" + start);
        PCSLog.d(TAG, "limit:" + limit);
        PCSLog.d(TAG, "asc:" + asc);
        PCSLog.d(TAG, "needTaskInfo:" + needTaskInfo);
        new CallbackAsyncTask(accountInfo, listener, "onGetCloudDownloadTaskList",
                new Class<?>[]{CloudDownloadTaskListResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().cloudDownloadTaskList(accountInfo, start, limit, asc,
                        needTaskInfo);
            }
        }.execute();
        PCSLog.d(TAG, "----getCloudDownloadTaskList end----");
    }

    /**
     * Lists path on the server with by and order passed through as strings; the declared result is
     * ListInfoResponse, the same type that search and streamWithMediaType use.
     */
    @Override
    public void getFileList(final AccountInfo accountInfo, final String  path, final String  by, final String  order,
                            ICloudStorageListener listener) {
        PCSLog.d(TAG, "----getFileMeta begin----");
        PCSLog.d(TAG, "path:" + path);
        PCSLog.d(TAG, "by:" + by);
        PCSLog.d(TAG, "order:" + order);
        new CallbackAsyncTask(accountInfo, listener, "onGetFileList", new Class<?>[]{ListInfoResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().list(accountInfo, path, by, order);
            }
        }.execute();
        PCSLog.d(TAG, "----getFileList end----");
    }

    /**
     * Reads metadata for one path; showDirSize is forwarded to CloudStorageClient.meta as is.
     */
    @Override
    public void getFileMeta(final AccountInfo accountInfo, final String file, final boolean showDirSize,
                            ICloudStorageListener listener) {
        PCSLog.d(TAG, "----getFileMeta begin----");
        PCSLog.d(TAG, "file:" + file);
        PCSLog.d(TAG, "showDirSize:" + showDirSize);
        new CallbackAsyncTask(accountInfo, listener, "onGetFileMeta", new Class<?>[]{MetaResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().meta(accountInfo, file, showDirSize);
            }
        }.execute();
        PCSLog.d(TAG, "----getFileMeta end----");
    }

    /**
     * Goes through FileClient.getFileTaskBeanListFromDb with the IFileTaskListener instead of a
     * CallbackAsyncTask; the uid check runs first.
     */
    @Override
    public void getFileTaskList(AccountInfo accountInfo, IFileTaskListener listener) {
        PCSLog.d(TAG, "----getFileTaskList begin----");
        checkAccountInfo(accountInfo);
        FileClient.getInstance(mContext, accountInfo).getFileTaskBeanListFromDb(accountInfo, listener);
        PCSLog.d(TAG, "----getFileTaskList end----");
    }

    /**
     * The quota request takes no inputs besides the account.
     */
    @Override
    public void getQuota(final AccountInfo accountInfo, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----getQuota begin----");
        new CallbackAsyncTask(accountInfo, listener, "onGetQuota", new Class<?>[]{QuotaResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().quota(accountInfo);
            }
        }.execute();
        PCSLog.d(TAG, "----getQuota end----");
    }

    /**
     * apiSecret is forwarded to the client but, unlike gotoUrl, is not written to the log.
     */
    @Override
    public void getTokenLoginUrl(final AccountInfo accountInfo, final String apiSecret, final String gotoUrl,
                                 ICloudStorageListener listener) {
        PCSLog.d(TAG, "----getTokenLoginUrl begin----");
        PCSLog.d(TAG, "gotoUrl:" + gotoUrl);
        new CallbackAsyncTask(accountInfo, listener, "onGetTokenLoginUrl", new Class<?>[]{LoginUrlResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {
                // Any exception from the client is caught and handed back as a response with the
                // default error code and the exception's message.
                LoginUrlResponse loginUrlResponse = null;
                try {
                    loginUrlResponse = CloudStorageClient.getInstance().getTokenLoginUrl(accountInfo, apiSecret, gotoUrl);
                } catch (Exception ex) {
                    PCSLog.e(TAG, "getTokenLoginUrl failed: " + ex.toString());
                    loginUrlResponse = new LoginUrlResponse();
                    loginUrlResponse.setMessage(ex.getMessage());
                }
                return loginUrlResponse;
            }
        }.execute();
        PCSLog.d(TAG, "----getTokenLoginUrl end----");
    }

    /**
     * Creates the directory at path; its response class is FileInfoResponse, the same one
     * cloudMatch declares.
     */
    @Override
    public void makeDir(final AccountInfo accountInfo, final String path, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----makeDir begin----");
        PCSLog.d(TAG, "path:" + path);
        new CallbackAsyncTask(accountInfo, listener, "onMakeDir", new Class<?>[]{FileInfoResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().makeDir(accountInfo, path);
            }
        }.execute();
        PCSLog.d(TAG, "----makeDir end----");
    }

    /**
     * Moves each from/to pair; it uses the same input and response types as copyFiles.
     */
    @Override
    public void moveFiles(final AccountInfo accountInfo, final List<FileFromToInfo> fileFromToInfos,
                          ICloudStorageListener listener) {
        PCSLog.d(TAG, "----moveFiles begin----");
        PCSLog.d(TAG, "info size:" + fileFromToInfos.size());
        new CallbackAsyncTask(accountInfo, listener, "onMoveFiles", new Class<?>[]{FileFromToResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().move(accountInfo, fileFromToInfos);
            }
        }.execute();
        PCSLog.d(TAG, "----moveFiles end----");
    }

    /**
     * Converts type with ProcessType.valueOf. Any string that is not exactly a constant name (case
     * matters) throws IllegalArgumentException, and null throws NullPointerException. Java
     * evaluates the call target before its arguments, so FileClient.getInstance has already run
     * when valueOf throws.
     */
    @Override
    public void processFileTask(AccountInfo accountInfo, String type, long taskId, IFileTaskListener listener) {
        PCSLog.d(TAG, "----processFileTask begin----");
        // accountInfo is logged through toString before checkAccountInfo, so a null account fails
        // here with a NullPointerException.
        PCSLog.d(TAG, accountInfo.toString());
        PCSLog.d(TAG, "type:" + type + " taskId:" + taskId);

        checkAccountInfo(accountInfo);

        FileClient.getInstance(mContext, accountInfo).processFileTask(accountInfo,
                FileTaskStatusBean.ProcessType.valueOf(type), taskId, listener);
        PCSLog.d(TAG, "----processFileTask end----");
    }

    /**
     * Converts processType to ProcessType and taskType to TaskType. A mismatch in either name
     * throws IllegalArgumentException after FileClient.getInstance has run and before
     * processFileTaskList is called.
     */
    @Override
    public void processFileTaskList(AccountInfo accountInfo, String processType, String taskType,
                                    IFileTaskListener listener) {
        PCSLog.d(TAG, "----processFileTaskList begin----");
        PCSLog.d(TAG, processType);
        PCSLog.d(TAG, taskType);

        checkAccountInfo(accountInfo);

        FileClient.getInstance(mContext, accountInfo).processFileTaskList(accountInfo,
                FileTaskStatusBean.ProcessType.valueOf(processType), FileTaskStatusBean.TaskType.valueOf(taskType),
                listener);
        PCSLog.d(TAG, "----processFileTaskList end----");
    }

    /**
     * Queries the listed cloud download task ids in one request; queryCloudDownloadTaskStatus
     * takes the same input and differs only in the client method and response class.
     */
    @Override
    public void queryCloudDownloadTaskProgress(final AccountInfo accountInfo, final List<String> taskIdList,
                                               ICloudStorageListener listener) {
        PCSLog.d(TAG, "----queryCloudDownloadTaskProgress begin----");
        PCSLog.d(TAG, "taskIdList size:" + taskIdList.size());
        new CallbackAsyncTask(accountInfo, listener, "onQueryCloudDownloadTaskProgress",
                new Class<?>[]{CloudDownloadQueryTaskProgressResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {
                return CloudStorageClient.getInstance().queryCloudDownloadTaskProgress(accountInfo, taskIdList);
            }
        }.execute();
        PCSLog.d(TAG, "----queryCloudDownloadTaskProgress end----");
    }

    @Override
    public void queryCloudDownloadTaskStatus(final AccountInfo accountInfo, final List<String> taskIdList,
                                             ICloudStorageListener listener) {
        PCSLog.d(TAG, "----queryCloudDownloadTaskStatus begin----");
        PCSLog.d(TAG, "taskIdList size:" + taskIdList.size());
        new CallbackAsyncTask(accountInfo, listener, "onQueryCloudDownloadTaskStatus",
                new Class<?>[]{CloudDownloadQueryTaskStatusResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().queryCloudDownloadTaskStatus(accountInfo, taskIdList);
            }
        }.execute();
        PCSLog.d(TAG, "----queryCloudDownloadTaskStatus end----");
    }

    /**
     * The old and new name of each rename travel together in one FileFromToInfo.
     */
    @Override
    public void renameFiles(final AccountInfo accountInfo, final List<FileFromToInfo> fileFromToInfos,
                            ICloudStorageListener listener) {
        PCSLog.d(TAG, "----renameFiles begin----");
        PCSLog.d(TAG, "info size:" + fileFromToInfos.size());
        new CallbackAsyncTask(accountInfo, listener, "onRenameFiles", new Class<?>[]{FileFromToResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().rename(accountInfo, fileFromToInfos);
            }
        }.execute();
        PCSLog.d(TAG, "----renameFiles end----");
    }

    /**
     * Searches for key under path; recursive and hasDir are passed to the client unchanged.
     */
    @Override
    public void search(final AccountInfo accountInfo, final String path, final String key, final boolean recursive,
                       final boolean hasDir, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----search begin----");
        PCSLog.d(TAG, "path:" + path);
        PCSLog.d(TAG, "key:" + key);
        PCSLog.d(TAG, "recursive:" + recursive);
        PCSLog.d(TAG, "hasDir:" + hasDir);
        new CallbackAsyncTask(accountInfo, listener, "onSearch", new Class<?>[]{ListInfoResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {

                return CloudStorageClient.getInstance().search(accountInfo, path, key, recursive, hasDir);
            }
        }.execute();
        PCSLog.d(TAG, "----search end----");
    }

    /**
     * Reads options from the Bundle with defaults and applies them through class-level setters on
     * PCSLog, CallbackAsyncTask, HttpClientFactory and ActionBase before FileClient.init runs. For
     * example, a Bundle holding only uploadThreadCount=5 yields 5 upload threads, 3 download
     * threads, logging off, begin-status notification off, 5 retries and a null server.
     */
    @Override
    public void setupWithConfig(AccountInfo accountInfo, Bundle bundleConfig, ICloudStorageSetupListener setupListener) {
        PCSLog.d(TAG, "----setupWithConfig begin----");
        PCSLog.d(TAG, accountInfo.toString());
        // accountInfo and bundleConfig are logged before the uid check, so either one being null
        // throws a NullPointerException here.
        PCSLog.d(TAG, "bundleConfig:" + bundleConfig.toString());

        checkAccountInfo(accountInfo);

        int uploadThreadCount = bundleConfig.getInt(UPLOAD_THREAD_COUNT, 3);
        int downloadThreadCount = bundleConfig.getInt(DOWNLOAD_THREAD_COUNT, 3);
        boolean cloudstorageLogON = bundleConfig.getBoolean(CLOUDSTORAGE_LOGON, false);

        //设置log开关
        PCSLog.setOpenLog(cloudstorageLogON);

        // NOTIFY_BEGIN_STATUS and RETRY_COUNT are read by literal key, not through the public
        // constants above, so callers must use these exact strings.
        CallbackAsyncTask.setNotifyAsyncTaskBaseBeanBeginStatus(bundleConfig.getBoolean("NOTIFY_BEGIN_STATUS", false));
        HttpClientFactory.setRetryCount(bundleConfig.getInt("RETRY_COUNT", 5));
        // With no PCS_SERVER entry, Bundle.getString returns null, and that null is what
        // ActionBase.setServer receives.
        ActionBase.setServer(bundleConfig.getString(PCS_SERVER));
        // Uses the no-argument FileClient accessor; setupListener is handed to init along with
        // both thread counts.
        FileClient.getInstance().init(mContext, uploadThreadCount, downloadThreadCount, accountInfo, setupListener);
    }

    /**
     * Uses the same no-argument FileClient accessor as destroy, so no account is needed.
     */
    @Override
    public void stop() {
        PCSLog.d(TAG, "----stop begin----");
        FileClient.getInstance().stop();
    }

    /**
     * Passes type, start and end as given to streamWithSpecificMediaType; nothing here checks that
     * start is below end.
     */
    @Override
    public void streamWithMediaType(final AccountInfo accountInfo, final String type, final int start, final int end,
                                    ICloudStorageListener listener) {
        PCSLog.d(TAG, "----diffWithCursor begin----");
        PCSLog.d(TAG, "type:" + type);
        PCSLog.d(TAG, "start:" + start);
        PCSLog.d(TAG, "end:" + end);
        new CallbackAsyncTask(accountInfo, listener, "onStreamWithMediaType", new Class<?>[]{ListInfoResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {
                return CloudStorageClient.getInstance().streamWithSpecificMediaType(accountInfo, type, start, end);
            }
        }.execute();
        PCSLog.d(TAG, "----streamWithMediaType end----");
    }

    /**
     * quality, width and height go to CloudStorageClient.thumbnail unchanged; no range checks are
     * made here.
     */
    @Override
    public void thumbnail(final AccountInfo accountInfo, final String path, final int quality, final int width,
                          final int height, ICloudStorageListener listener) {
        PCSLog.d(TAG, "----thumbnail begin----");
        PCSLog.d(TAG, "path:" + path);
        PCSLog.d(TAG, "quality:" + quality);
        PCSLog.d(TAG, "width:" + width);
        PCSLog.d(TAG, "height:" + height);

        new CallbackAsyncTask(accountInfo, listener, "onThumbnail", new Class<?>[]{ThumbnailResponse.class}) {
            @Override
            protected AsyncTaskBaseBean doExcute() {
                return CloudStorageClient.getInstance().thumbnail(accountInfo, path, quality, width, height);
            }
        }.execute();
        PCSLog.d(TAG, "----thumbnail end----");
    }

    /**
     * Builds one FileUploadTask per usable entry and starts them in one batch keyed by uid. For
     * three entries where the second has a null getTargetFD, the listener gets one status bean for
     * the second, and taskList holds the first and third.
     */
    @Override
    public void uploadFile(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList,
                           IFileTaskListener listener) {
        PCSLog.d(TAG, "----uploadFile begin----");
        PCSLog.d(TAG, "fileList size:" + fileList.size());

        checkAccountInfo(accountInfo);

        List<FileTransferTask> taskList = new ArrayList<>();

        // 单个文件错误，仅各文件返回错误信息，并不影响其他文件的正常上传
        FileUploadTask fileTransferTask;
        FileUpDownloadInfo fileFromToInfo;
        for (int index = 0; index < fileList.size(); ++index) {
            fileFromToInfo = fileList.get(index);
            // The status bean carries only source, target and message, and onFileTaskStatus is
            // called directly on the caller's thread inside this loop.
            if (fileFromToInfo.getTargetFD() == null) {
                PCSLog.d(TAG, "file:" + fileFromToInfo.getSource() + " error!");
                FileTaskStatusBean entry = new FileTaskStatusBean();
                entry.setSource(fileFromToInfo.getSource());
                entry.setTarget(fileFromToInfo.getTarget());
                entry.setMessage(fileFromToInfo.getSource() + " error!");
                listener.onFileTaskStatus(entry);
                continue;
            }
            // Past the null check the descriptor is known to be non-null, yet it is still passed
            // only when checkPermission returns false, as in the download methods.
            ParcelFileDescriptor targetFD = null;
            if (!FileHelper.checkPermission(fileFromToInfo)) {
                targetFD = fileFromToInfo.getTargetFD();
            }
            // Source comes before target here, the reverse of FileDownloadTask's argument order.
            fileTransferTask = new FileUploadTask(mContext, fileFromToInfo.getSource(),
                    fileFromToInfo.getTarget(), listener, targetFD);
            // valueOf requires getUploadSameFilePolicy to be exactly a PCSUploadSameNameFile
            // constant name. Otherwise it throws IllegalArgumentException, or NullPointerException
            // for null, in the middle of the loop: status beans for earlier bad entries have
            // already been sent, but no task is started.
            fileTransferTask.setSameNameFile(ActionInfo.PCSUploadSameNameFile.valueOf(fileFromToInfo
                    .getUploadSameFilePolicy()));

            //为文件传输任务逐一设置accountInfo
            fileTransferTask.setAccountInfo(accountInfo);
            taskList.add(fileTransferTask);
        }
        // An empty taskList, as when every entry lacked a descriptor, is still handed to
        // startFileTaskList.
        FileClient.getInstance(mContext, accountInfo).startFileTaskList(mContext, accountInfo.getUid(), taskList);
        PCSLog.d(TAG, "----uploadFile end----");
    }
}

// Stand-in: the plug-in interface that the program loading 001_xcloud hands in (here, not in stubs/, as it takes 002_com's AccountInfo).
package com.baidu.xcloud.pluginCloudStorage.interf;

import android.os.Bundle;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;

import java.util.List;

/** The jobs of the cloud-storage plug-in; answers come back through the listeners. */
public interface ICloudStoragePlugin {
    /**
     * Hands the plug-in its account before the other jobs.
     */
    void init(AccountInfo accountInfo);
    /**
     * severPath is the cloud path the offline download is saved to. rateLimit, timeOut and
     * callbackUrl go to the server as they are.
     */
    void addCloudDownloadTask(AccountInfo accountInfo, String sourceUrl, String severPath, long rateLimit, long
            timeOut, String callbackUrl, ICloudStorageListener listener);
    void cancelCloudDownloadTask(AccountInfo accountInfo, String taskId, ICloudStorageListener listener);
    /**
     * sameNameType must be empty or an exact name of ActionInfo.PCSUploadSameNameFile, "overWrite"
     * or "rename".
     */
    void cloudMatch(AccountInfo accountInfo, FileUpDownloadInfo fileUpDownloadInfo, String sameNameType,
            ICloudStorageListener listener);
    void copyFiles(AccountInfo accountInfo, List<FileFromToInfo> fileFromToInfos, ICloudStorageListener listener);
    void createFileLink(AccountInfo accountInfo, String file, ICloudStorageListener listener);
    void createWebFileLink(AccountInfo accountInfo, String file, ICloudStorageListener listener);
    void createWebFileLinks(AccountInfo accountInfo, List<String> fileList, ICloudStorageListener listener);
    void deleteFileLink(AccountInfo accountInfo, String file, ICloudStorageListener listener);
    void deleteFiles(AccountInfo accountInfo, List<String> files, ICloudStorageListener listener);
    void destroy();
    void diffWithCursor(AccountInfo accountInfo, String cursor, ICloudStorageListener listener);
    /**
     * File transfers report through IFileTaskListener, as a stream of FileTaskStatusBean statuses;
     * the other jobs answer once through ICloudStorageListener.
     */
    void downloadFile(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList, IFileTaskListener listener);
    /**
     * type names the codec form to fetch the media in; MainTest passes "M3U8_480_360".
     */
    void downloadFileAsSpecificCodeType(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList, String type,
            IFileTaskListener listener);
    void downloadFileFromStream(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList, IFileTaskListener
            listener);
    /**
     * needTaskInfo asks for each task's details with the list.
     */
    void getCloudDownloadTaskList(AccountInfo accountInfo, int start, int limit, int asc, boolean needTaskInfo,
            ICloudStorageListener listener);
    void getFileList(AccountInfo accountInfo, String path, String by, String order, ICloudStorageListener listener);
    void getFileMeta(AccountInfo accountInfo, String file, boolean showDirSize, ICloudStorageListener listener);
    void getFileTaskList(AccountInfo accountInfo, IFileTaskListener listener);
    void getQuota(AccountInfo accountInfo, ICloudStorageListener listener);
    void getTokenLoginUrl(AccountInfo accountInfo, String apiSecret, String gotoUrl, ICloudStorageListener
            listener);
    void makeDir(AccountInfo accountInfo, String path, ICloudStorageListener listener);
    void moveFiles(AccountInfo accountInfo, List<FileFromToInfo> fileFromToInfos, ICloudStorageListener listener);
    /**
     * type names the action on one stored task; MainTest uses "PAUSE" and "RESUME" with the
     * fileTaskId from the task's status.
     */
    void processFileTask(AccountInfo accountInfo, String type, long taskId, IFileTaskListener listener);
    /**
     * MainTest passes "REMOVE" with "ALL" to clear the stored task list.
     */
    void processFileTaskList(AccountInfo accountInfo, String processType, String taskType, IFileTaskListener
            listener);
    void queryCloudDownloadTaskProgress(AccountInfo accountInfo, List<String> taskIdList, ICloudStorageListener
            listener);
    void queryCloudDownloadTaskStatus(AccountInfo accountInfo, List<String> taskIdList, ICloudStorageListener
            listener);
    void renameFiles(AccountInfo accountInfo, List<FileFromToInfo> fileFromToInfos, ICloudStorageListener listener);
    void search(AccountInfo accountInfo, String path, String key, boolean recursive, boolean hasDir,
            ICloudStorageListener listener);
    /**
     * The bundle can carry Main.PCS_SERVER, the address every later request goes to.
     */
    void setupWithConfig(AccountInfo accountInfo, Bundle bundleConfig, ICloudStorageSetupListener setupListener);
    /**
     * In MainTest, the running transfers are paused after this call, and the stored task keeps
     * them for a later resume.
     */
    void stop();
    /**
     * start and end are indexes into the list of that media type; the count asked for is end -
     * start.
     */
    void streamWithMediaType(AccountInfo accountInfo, String type, int start, int end, ICloudStorageListener
            listener);
    /**
     * quality, width and height go to the server. The answer carries a bitmap for an image file
     * and an error code for other files.
     */
    void thumbnail(AccountInfo accountInfo, String path, int quality, int width, int height, ICloudStorageListener
            listener);
    void uploadFile(AccountInfo accountInfo, List<FileUpDownloadInfo> fileList, IFileTaskListener listener);

}

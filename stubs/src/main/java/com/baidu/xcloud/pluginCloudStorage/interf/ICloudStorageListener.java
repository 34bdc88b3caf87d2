// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.interf;

import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskProgressResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskListResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DiffResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileLinkResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.LoginUrlResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.QuotaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ThumbnailResponse;

/** Hears the answers of the plug-in's calls; the plug-in finds each method by its name. */
public interface ICloudStorageListener {
    void onAddCloudDownloadTask(CloudDownloadResponse response);
    void onCancelCloudDownloadTask(CloudDownloadResponse response);
    void onCloudMatch(FileInfoResponse response);
    void onCopyFiles(FileFromToResponse response);
    void onCreateFileLink(FileLinkResponse response);
    void onCreateWebFileLink(FileLinkResponse response);
    void onCreateWebFileLinkList(FileLinkResponse response);
    void onDeleteFileLink(FileLinkResponse response);
    void onDeleteFiles(SimpleResponse response);
    void onDiffWithCursor(DiffResponse response);
    void onGetCloudDownloadTaskList(CloudDownloadTaskListResponse response);
    void onGetFileList(ListInfoResponse response);
    void onGetFileMeta(MetaResponse response);
    void onGetQuota(QuotaResponse response);
    void onGetTokenLoginUrl(LoginUrlResponse response);
    void onMakeDir(FileInfoResponse response);
    void onMoveFiles(FileFromToResponse response);
    void onQueryCloudDownloadTaskProgress(CloudDownloadQueryTaskProgressResponse response);
    void onQueryCloudDownloadTaskStatus(CloudDownloadQueryTaskStatusResponse response);
    void onRenameFiles(FileFromToResponse response);
    void onSearch(ListInfoResponse response);
    void onStreamWithMediaType(ListInfoResponse response);
    void onThumbnail(ThumbnailResponse response);
}

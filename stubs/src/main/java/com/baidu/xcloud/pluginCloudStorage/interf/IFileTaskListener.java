// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.interf;

import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;

import java.util.List;

/** Hears the file transfer tasks: their status and progress, and the stored task list. */
public interface IFileTaskListener {
    void onFileTaskStatus(FileTaskStatusBean status);

    /** Milliseconds between two progress reports (at least 1000). */
    long progressInterval();

    void onGetFileTaskListFinished(List<FileTaskStatusBean> taskList);
}

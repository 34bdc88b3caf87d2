// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

public class CloudDownloadTaskProgressInfo {
    public String taskId;
    public int queryResult;
    public int status;
    public long createTime;
    public long startTime;
    public long finishedSize;
    public long fileSize;
    public long finishedTime;
}

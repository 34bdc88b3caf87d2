// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

public class CloudDownloadTaskInfo {
    public String taskId;
    public int queryResult;
    public String sourceUrl;
    public String savePath;
    public long rateLimit;
    public long timeout;
    public String callback;
    public int status;
    public long createTime;
}

// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

/** Answer to adding or cancelling an offline (cloud) download task. */
public class CloudDownloadResponse extends AsyncTaskBaseBean {
    public String taskId;
    public String requestId;
}

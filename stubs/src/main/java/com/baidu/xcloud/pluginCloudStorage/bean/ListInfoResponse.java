// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

import java.util.List;

public class ListInfoResponse extends AsyncTaskBaseBean {
    public List<CommonFileInfo> list;
}

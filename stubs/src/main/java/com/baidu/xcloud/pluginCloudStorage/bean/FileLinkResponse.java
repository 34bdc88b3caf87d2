// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

import java.util.List;

/** link: the link of one file; list: one link per file, as path and link. */
public class FileLinkResponse extends AsyncTaskBaseBean {
    public String link;
    public List<FileFromToInfo> list;
}

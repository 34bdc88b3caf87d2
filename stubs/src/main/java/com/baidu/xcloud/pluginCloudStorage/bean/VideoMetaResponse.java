// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

public class VideoMetaResponse extends MetaResponse {
    public boolean hasthumbnail;
    public String resolution;
    public long duration;
    public long dateTaken;
    public String cateogry;
}

// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

public class ImageMetaResponse extends MetaResponse {
    public long dateTaken;
    public String resolution;
    public double latitude;
    public double longtitude;
}

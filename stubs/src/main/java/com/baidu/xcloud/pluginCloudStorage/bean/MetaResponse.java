// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

public class MetaResponse extends AsyncTaskBaseBean {
    public enum MediaType { Media_Unknown, Media_Audio, Media_Video, Media_Image }

    public MediaType type = MediaType.Media_Unknown;
    public CommonFileInfo commonFileInfo;
}

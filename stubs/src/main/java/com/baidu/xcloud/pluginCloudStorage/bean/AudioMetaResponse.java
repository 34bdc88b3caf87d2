// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

public class AudioMetaResponse extends MetaResponse {
    public boolean hasthumbnail;
    public String artistName;
    public String albumTitle;
    public String albumArtist;
    public String albumArt;
    public String composer;
    public String trackTitle;
    public long trackNumber;
    public long duration;
    public String compilation;
    public String date;
    public String genre;
}

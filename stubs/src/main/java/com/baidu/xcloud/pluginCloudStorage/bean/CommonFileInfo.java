// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

/** One file or folder of the cloud disk. blockList holds the md5 (or the JSON list of piece md5s). */
public class CommonFileInfo {
    public String path;
    public long size;
    public long cTime;
    public long mTime;
    public boolean isDir;
    public boolean hasSubFolder;
    public long fsId;
    public String blockList;

    @Override
    public String toString() {
        return (isDir ? "dir " : "file ") + path + " " + size;
    }
}

// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

/** A source and a target path (copy, move, rename). */
public class FileFromToInfo {
    private String source;
    private String target;

    public FileFromToInfo() {
    }

    public FileFromToInfo(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
}

// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

import android.os.ParcelFileDescriptor;

/**
 * One file to upload (type 0: source local, target remote) or download (type 1: source remote, target local).
 * targetFD is the descriptor of the local file; overwrite picks the same-name policy of an upload.
 */
public class FileUpDownloadInfo {
    private final String source;
    private final String target;
    private final int type;
    private final boolean overwrite;
    private ParcelFileDescriptor targetFD;

    public FileUpDownloadInfo(String source, String target, int type, boolean overwrite) {
        this.source = source;
        this.target = target;
        this.type = type;
        this.overwrite = overwrite;
    }

    public String getSource() { return source; }
    public String getTarget() { return target; }
    public int getType() { return type; }
    public ParcelFileDescriptor getTargetFD() { return targetFD; }
    public void setTargetFD(ParcelFileDescriptor targetFD) { this.targetFD = targetFD; }

    /** The name of an ActionInfo.PCSUploadSameNameFile constant. */
    public String getUploadSameFilePolicy() { return overwrite ? "overWrite" : "rename"; }

    @Override
    public String toString() {
        return "FileUpDownloadInfo{" + source + " -> " + target + ", type=" + type + "}";
    }
}

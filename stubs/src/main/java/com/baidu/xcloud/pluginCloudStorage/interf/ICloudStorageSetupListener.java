// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.interf;

import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;

import java.util.List;

/** Asked at setup for the descriptors of stored tasks whose local files the plug-in can't open itself. */
public interface ICloudStorageSetupListener {
    void setupFileDescriptor(List<FileUpDownloadInfo> fileList);
}

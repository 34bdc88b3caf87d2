package com.baidu.clouddisk.taskdb;

/**
 * Public subtype that lets code outside this package pass the package-private TaskCallback.
 */
public interface ExtendedTaskCallback extends TaskCallback {
    /**
     * The least time in ms between two progress reports.
     */
    long getReportIntervalMs();
}

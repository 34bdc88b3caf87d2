// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

/**
 * State of one file transfer task (type 0 upload, 1 download) as the plug-in reports it: status type 1 begun,
 * 2 ended (errorCode 0 means success), 3 progress (currentSize of totalSize bytes).
 */
public class FileTaskStatusBean extends AsyncTaskBaseBean {
    public enum TaskType { DOWNLOAD, UPLOAD, ALL }

    public enum ProcessType { PAUSE, REMOVE, RESTART, RESUME }

    private String source;
    private String target;
    public int type;
    public long fileTaskId;
    public String fileName;
    public long totalSize;
    public long currentSize;
    public int state;

    public FileTaskStatusBean() {
    }

    public FileTaskStatusBean(long taskId, int statusType, int errorCode, String message) {
        this(null, null, -1, taskId, null, 0, 0, statusType, -1, errorCode, message);
    }

    public FileTaskStatusBean(String local, String remote, int type, long taskId, String fileName, long totalSize,
            long currentSize, int statusType, int state) {
        this(local, remote, type, taskId, fileName, totalSize, currentSize, statusType, state, 0, null);
    }

    public FileTaskStatusBean(String local, String remote, int type, long taskId, String fileName, int statusType,
            int state, int errorCode, String message) {
        this(local, remote, type, taskId, fileName, 0, 0, statusType, state, errorCode, message);
    }

    public FileTaskStatusBean(String local, String remote, int type, long taskId, String fileName, long totalSize,
            long currentSize, int statusType, int state, int errorCode, String message) {
        this.source = local;
        this.target = remote;
        this.type = type;
        this.fileTaskId = taskId;
        this.fileName = fileName;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.state = state;
        setStatusType(statusType);
        setErrorCode(errorCode);
        setMessage(message);
    }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }

    @Override
    public String toString() {
        return "FileTaskStatusBean{" + source + " -> " + target + ", type=" + type + ", id=" + fileTaskId + ", status="
                + getStatusType() + ", state=" + state + ", " + currentSize + "/" + totalSize + ", errorCode="
                + getErrorCode() + ", message=" + getMessage() + "}";
    }
}

// Stand-in: part of the plug-in contract that the program loading 001_xcloud hands in (only the members the plug-in uses).
package com.baidu.xcloud.pluginCloudStorage.bean;

import java.util.HashMap;
import java.util.Map;

/** Result of one plug-in call: error code, message, the call's task id and its status (1 begun, 2 ended, 3 progress). */
public class AsyncTaskBaseBean {
    private int errorCode = -1;
    private String message;
    private String taskId;
    private int statusType;
    private final Map<String, String> extras = new HashMap<String, String>();

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public int getStatusType() { return statusType; }
    public void setStatusType(int statusType) { this.statusType = statusType; }
    public void add(String key, String value) { extras.put(key, value); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", message=" + message + ", taskId=" + taskId
                + ", statusType=" + statusType + "}";
    }
}

/*
 * Table and column names for the task response table that FileTaskDBHandler creates and clears
 * through its trigger.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.provider.BaseColumns;

public final class FileTaskResponseInfo implements BaseColumns{
    public static final String TABLE_NAME = "taskresponse";
    
    public static final String TASK_ID = "task_id";
    
    public static final String RESPONSE = "response";
}

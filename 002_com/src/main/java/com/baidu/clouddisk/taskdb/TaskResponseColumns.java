package com.baidu.clouddisk.taskdb;

import android.provider.BaseColumns;

/**
 * Columns in the table "taskresponse".
 */
public final class TaskResponseColumns implements BaseColumns {
    /**
     * Rows are deleted by trigger when their taskinfo row is deleted.
     */
    public static final String TASKRESPONSE_TABLE = "taskresponse";

    // FK of taskinfo table.
    public static final String TASK_ID = "task_id";

    // used for save the response data.
    public static final String RESPONSE = "response";
}

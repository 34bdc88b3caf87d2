package com.baidu.clouddisk.taskdb;

import android.provider.BaseColumns;

/**
 * Columns in the tables "taskinfo" and "subfiletaskinfo".
 */
public final class TaskInfoColumns implements BaseColumns {
    /**
     * These names must match the table names in TaskDatabaseHelper's CREATE statements.
     */
    public static final String TASKINFO_TABLE = "taskinfo";

    public static final String SUBFILE_TABLE = "subfiletaskinfo";

    // FK of account table.
    public static final String ACCOUNT_ID = "account_id";

    // kind of transfer task
    public static final String TYPE = "type";

    // describes the state of current task
    public static final String STATE = "state";

    public static final String LOCAL_URL = "local_url";

    public static final String REMOTE_URL = "remote_url";

    /**
     * Holds the insertion time in milliseconds.
     */
    public static final String DATE = "date";

    // total size of the task
    public static final String SIZE = "size";

    // number of bytes already transferred
    public static final String OFFSET_SIZE = "offset_size";

    /**
     * Holds the task's subtype. It was added to taskinfo in version 3, together with data1 to
     * data4.
     */
    public static final String EXTRA_INFO_NUM = "extra_info_num";

    public static final String DATA1 = "data1";

    public static final String DATA2 = "data2";

    public static final String DATA3 = "data3";

    public static final String DATA4 = "data4";

    // id of the parent task of a subfile entry
    public static final String TASK_ID = "task_id";

    // used for subfiles in a folder
    public static final String IS_DIR = "is_dir";
}

/*
 * Value object for one log row: process type, file name, time, position, remark and user. The
 * fields are set only through a constructor and are read by the BackupLogDatabase insert and query
 * paths.
 */
package com.talletia.backup.data;

public class LogRecord {
    private int processType = 0;
    private String fileName = null;
    private String time = null;
    private int position = 0;
    private String remark = null;
    private String user = "";
    /**
     * Numbered codes for processType; BackupLogManager treats the odd values 1, 3, 5 and 7 as the
     * ones that save a backup time.
     */
    public static final int PROCESS_TYPE_1 = 1;
    public static final int PROCESS_TYPE_2 = 2;
    public static final int PROCESS_TYPE_3 = 3;
    public static final int PROCESS_TYPE_4 = 4;
    public static final int PROCESS_TYPE_5 = 5;
    public static final int PROCESS_TYPE_6 = 6;
    public static final int PROCESS_TYPE_7 = 7;
    public static final int PROCESS_TYPE_8 = 8;
    /**
     * Numbered codes for position, stored in the integer position column.
     */
    public static final int POSITION_TYPE_1 = 1;
    public static final int POSITION_TYPE_2 = 2;

    /**
     * Leaves user null rather than the field's empty-string default, so inserting this record
     * stores NULL in the user column. Note that position comes before time in both constructors.
     */
    public LogRecord(int processType, String fileName, int position, String time, String remark) {
        this.processType = processType;
        this.fileName = fileName;
        this.position = position;
        this.time = time;
        this.remark = remark;
        this.user = null;
    }
    
    public LogRecord(int processType, String fileName, int position, String time, String remark, String user) {
        this.processType = processType;
        this.fileName = fileName;
        this.position = position;
        this.time = time;
        this.remark = remark;
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public int getProcessType() {
        return processType;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPosition() {
        return position;
    }

    public String getTime() {
        return time;
    }

    public String getRemark() {
        return remark;
    }
}

/*
 * Holds one row of the backup and restore log: the process kind, file name, storage position (card
 * or cloud), time text, remark and an optional user name. The values are set only through the
 * constructors and read back through the getters.
 */
package com.talletia.backup.data;

public class LogEntry {
    /**
     * The POSITION_ values go in position_type. The PROCESS_ values go in process_type, where
     * backups are odd (1, 3, 5) and restores are even (2, 4, 6).
     */
    public static final int POSITION_TCARD = 0x01;
    public static final int POSITION_CLOUD = 0x02;
    public static final int PROCESS_BACKUP_DATA = 0x01;
    public static final int PROCESS_RESTORE_DATA = 0x02;
    public static final int PROCESS_BACKUP_APP = 0x03;
    public static final int PROCESS_RESTORE_APP = 0x04;
    public static final int PROCESS_ONE_KEY_BACKUP = 0x05;
    public static final int PROCESS_ONE_KEY_RESTORE = 0x06;
    private int process_type = 0;
    private String filename = null;
    private String process_time = null;
    private int position_type = 0;
    private String remark = null;
    private String username = "";

    /**
     * Leaves username null rather than the field's empty-string default, so callers of getUsername
     * must handle null.
     */
    public LogEntry(int process_type, String filename, int position_type, String process_time, String remark) {
        super();
        this.process_type = process_type;
        this.filename = filename;
        this.position_type = position_type;
        this.process_time = process_time;
        this.remark = remark;
        this.username = null;
    }

    public LogEntry(int process_type, String filename, int position_type, String process_time, String remark, String username) {
        super();
        this.process_type = process_type;
        this.filename = filename;
        this.position_type = position_type;
        this.process_time = process_time;
        this.remark = remark;
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public int getProcess_type() {
        return process_type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Returns one of the POSITION_ values as given to the constructor.
     */
    public int getPosition() {
        return position_type;
    }

    public String getTime() {
        return process_time;
    }

    /**
     * Returns the remark passed to the constructor.
     */
    public String getDetail() {
        return remark;
    }

}

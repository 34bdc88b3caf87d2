/*
 * Acts as a singleton front for the backup log store. Each public method opens a BackupLogAdapter
 * on the application context, performs one database action and closes the adapter. Writes pass
 * through the shared entry field, so setLogFile and setCloudInfoFile store the entry before the
 * private insert methods read it. Reading the log first trims the table down to MAX_LOG_NUM rows.
 */
package com.talletia.backup.data;

import com.talletia.backup.common.BackupApplication;

import java.util.List;

public class LogFile {
    private static final int MAX_LOG_NUM = 30;
    /**
     * Holds the last entry passed in, only so the insert helpers can read it.
     */
    LogEntry entry;

    public static final int BACKUP_TYPE = 0;
    public static final int RESTORE_TYPE = 1;

    public static final int TCARD_TYPE = 0;
    public static final int ClOUD_TYPE = 1;

    private static final LogFile instance = new LogFile();

    /**
     * For example, PROCESS_BACKUP_APP (3) gives 3 % 2 == 1 and records the backup time, while
     * PROCESS_RESTORE_APP (4) gives 0 and does not.
     */
    public void setLogFile(LogEntry entry) {
        this.entry = entry;
        insertLogEntry();
        // A backup (the odd process types) is the last backup that the home screen shows and checks.
        if (entry.getProcess_type() % 2 == 1) {
            BackupLogManager.saveBackupTime();
        }
    }

    public void setCloudInfoFile(LogEntry entry) {
        this.entry = entry;
        insertCloudInfoEntry();
    }

    private void insertLogEntry() {
        BackupLogAdapter adp = new BackupLogAdapter(BackupApplication.getContext());
        adp.insertEntry(entry);
        adp.close();
    }

    private void insertCloudInfoEntry() {
        BackupLogAdapter adp = new BackupLogAdapter(BackupApplication.getContext());
        adp.insertCloudInfoEntry(entry);
        adp.close();
    }

    public String getCloudInfoTimeFromDB() {
        BackupLogAdapter adp = new BackupLogAdapter(BackupApplication.getContext());
        String result = adp.getCloudInfoTime();
        adp.close();
        return result;
    }

    /**
     * Trims before reading. With 34 rows the loop calls removeEntryByKey 4 times and leaves 30;
     * with 30 or fewer rows nothing is removed. The adapter decides which row each call removes.
     */
    public List<LogEntry> getLogListFromDB() {
        BackupLogAdapter adp = new BackupLogAdapter(BackupApplication.getContext());
        int count = adp.getLogEntryCount();
        if (count > MAX_LOG_NUM) {
            for (int i = 0; i < (count - MAX_LOG_NUM); i++) {
                adp.removeEntryByKey();
            }
        }
        List<LogEntry> logList = adp.getLogEntry();
        adp.close();

        return logList;
    }

    public void clearLogFileFromDB() {
        BackupLogAdapter adp = new BackupLogAdapter(BackupApplication.getContext());
        adp.deleteDBLog();
        adp.close();
    }

    public void clearCloudInforTableFromDB() {
        BackupLogAdapter adp = new BackupLogAdapter(BackupApplication.getContext());
        adp.deleteCloudInfo();
        adp.close();
    }

    public static LogFile getInstance() {
        return instance;
    }

}

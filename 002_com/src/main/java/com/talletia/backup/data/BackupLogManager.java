/*
 * Singleton front end for the backup log. Each public call opens a new BackupLogDatabase, does one
 * job and closes it. recordLog and recordCloudLog store the record in lastRecord before the
 * private save methods read it, so that field must be set first. Logging a backup-type record also
 * stamps the current time in shared preferences and marks DetectionManager finished. getLogs trims
 * the table to at most 30 rows before reading it.
 */
package com.talletia.backup.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.detection.DetectionManager;

import java.util.List;

public class BackupLogManager {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DONE = 1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
    private static final int MAX_LOG_COUNT = 30;
    private static final BackupLogManager INSTANCE = new BackupLogManager();
    
    LogRecord lastRecord;
    
    private void saveTimeIfBackupType(LogRecord record) {
        int processType = record.getProcessType();
        // Only process types 1, 3, 5 and 7 save the timestamp; even types never do, and cloud
        // records never reach this method.
        if ((1 == processType) || (3 == processType) || (5 == processType) || (7 == processType)) {
            saveBackupTime();
        }
    }
    
    public static BackupLogManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Stores System.currentTimeMillis() under BACKUPTIME in the private BACKUPAPP preferences with
     * a synchronous commit, then marks detection finished.
     */
    public static void saveBackupTime() {
        long muTime = System.currentTimeMillis();
        SharedPreferences sp = BackupApplication.getContext().
                getSharedPreferences("BACKUPAPP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("BACKUPTIME",muTime);
        editor.commit();
        DetectionManager.getInstance().setFinished(true);
    }
    
    private void saveLog() {
        BackupLogDatabase logDb = new BackupLogDatabase(BackupApplication.getContext());
        logDb.insertLogRecord(lastRecord);
        logDb.close();
    }
    
    private void saveCloudLog() {
        BackupLogDatabase logDb = new BackupLogDatabase(BackupApplication.getContext());
        logDb.insertCloudRecord(lastRecord);
        logDb.close();
    }
    
    public String getLastCloudTime() {
        BackupLogDatabase logDB = new BackupLogDatabase(BackupApplication.getContext());
        String lastCloudTime = logDB.getLastCloudTime();
        logDB.close();
        
        return lastCloudTime;
    }
    
    public void recordLog(LogRecord record) {
        lastRecord = record;
        saveLog();
        saveTimeIfBackupType(record);
    }
    
    public List getLogs() {
        BackupLogDatabase logDB = new BackupLogDatabase(BackupApplication.getContext());
        int count = logDB.count();
        // Removes rows one at a time in query order: with 35 rows, five calls to deleteFirstLog
        // leave 30.
        if (count > MAX_LOG_COUNT) {
            for (int i = 0; i < count - MAX_LOG_COUNT; i++) {
                logDB.deleteFirstLog();
            }
        }
        // Can be null when the database could not be opened.
        List logList = logDB.getLogRecords();
        logDB.close();
        
        return logList;
    }
    
    public void recordCloudLog(LogRecord record) {
        lastRecord = record;
        saveCloudLog();
    }
    
    public void clearLogs() {
        BackupLogDatabase logDB = new BackupLogDatabase(BackupApplication.getContext());
        logDB.dropLogTable();
        logDB.close();
    }

    public void clearCloudLogs() {
        BackupLogDatabase logDB = new BackupLogDatabase(BackupApplication.getContext());
        logDB.dropCloudTable();
        logDB.close();
    }
}

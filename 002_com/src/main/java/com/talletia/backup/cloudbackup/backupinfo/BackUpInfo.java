/*
 * Holds one backup result: a status record plus an ordered list of backup data entries, which
 * callers fill with addBackUpData, read by index below getDataListLength and empty with
 * removeAllBackUpData.
 */
package com.talletia.backup.cloudbackup.backupinfo;

import java.util.ArrayList;
import java.util.List;

public class BackUpInfo {
    
    /**
     * Stays null until setStatusInfo is called, so callers of getStatusInfo must handle null.
     */
    private BackUpStatusInfo    statusInfo     = null;

    // BackUpList
    private List<BackUpDataInfo> backupDataList = new ArrayList<BackUpDataInfo>();
    
    
    public BackUpInfo() {
    }

    public BackUpStatusInfo getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(BackUpStatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    public int getDataListLength() {
        return backupDataList.size();
    }
    
    /**
     * location must be from 0 to getDataListLength() - 1, or the list throws
     * IndexOutOfBoundsException.
     */
    public BackUpDataInfo getBackUpData(int location) {
        return backupDataList.get(location);
    }

    public void addBackUpData(BackUpDataInfo itemInfo) {
        backupDataList.add(itemInfo);
    }
    
    public void removeAllBackUpData() {
        backupDataList.clear();
    }
}

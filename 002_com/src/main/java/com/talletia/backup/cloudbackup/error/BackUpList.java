package com.talletia.backup.cloudbackup.error;

import java.util.ArrayList;
import java.util.List;

public class BackUpList {
    private ResultStatus resultStatus = null;
    private List items = new ArrayList();

    public BackupItemInfo getItem(int i) {
        return (BackupItemInfo) items.get(i);
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void addItem(BackupItemInfo item) {
        items.add(item);
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public int getItemCount() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
    }
}

/*
 * Holds one backup list result: an optional ResultStatus plus an ordered list of BackUpDataInfo
 * items, which BackUpListCodec fills when decoding and reads when encoding.
 */
package com.talletia.backup.cloudbackup.error;

import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;

import java.util.ArrayList;
import java.util.List;

public class BackUpList {
    private ResultStatus resultStatus = null;
    /**
     * The list is untyped, but addItem accepts only BackUpDataInfo, so the cast in getItem holds.
     * An index outside 0..getItemCount()-1 throws IndexOutOfBoundsException.
     */
    private List items = new ArrayList();

    public BackUpDataInfo getItem(int i) {
        return (BackUpDataInfo) items.get(i);
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void addItem(BackUpDataInfo item) {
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

/*
 * Holds one backup data type with its display-name resource, its icon resource and the per-item
 * state flags used by a list entry. The DataType constructor looks the name and icon up once, and
 * the getters then return those cached values.
 */
package com.talletia.backup.data;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.BackupMessages;
import com.talletia.backup.composer.DataType;

public class BackupItem {
    protected long size;
    /**
     * New items start as seen, while enable starts false, so an item stays unselected until
     * setEnable(true) is called.
     */
    protected boolean seen = true;
    private int nameRes;
    private int icon;
    protected int number;
    private DataType dataType;
    protected boolean enable;
    protected boolean isUpdate;

    public BackupItem(String name, DataType type, int count,
            double amount, String description) {
    }

    public BackupItem(DataType dataType) {
        this.dataType = dataType;
        this.nameRes = BackupMessages.getDataTypeStringId(dataType);
        this.icon = BackupCommonUtils.getTypeIconRes(dataType);
    }

    public DataType getDataID() {
        return dataType;
    }

    public int getIcon() {
        return icon;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getNumber() {
        return number;
    }

    public long getSize() {
        return size;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}

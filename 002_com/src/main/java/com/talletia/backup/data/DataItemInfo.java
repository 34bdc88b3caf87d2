/*
 * Base record for one data type row. The DataType constructor looks up name and icon resources
 * through CommonFunctions. Size, number, isUpdate and enable are protected fields that subclasses
 * such as BackupDataItemInfo fill in.
 */
package com.talletia.backup.data;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.ComposerFactory;

public class DataItemInfo {

    protected long size;
    protected int number;
    protected boolean isUpdate;
    protected boolean enable;
    /**
     * Starts true, so an item counts as seen until setSeen(false) is called.
     */
    protected boolean seen = true;

    private DataType dataType;

    private int nameRes;
    private int icon;

    public DataItemInfo(String dataType, DataType dataType2, int number, double size, String sizeUnit) {

    }

    public DataItemInfo(DataType dataType) {
        this.dataType = dataType;
        // Resolved once here, and dataType has no setter, so nameRes and icon always stay
        // consistent with it.
        this.nameRes = CommonFunctions.getDataNameRes(dataType);
        this.icon = CommonFunctions.getDataIconRes(dataType);
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean b) {
        this.seen = b;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public int getNameRes() {
        return nameRes;
    }

    public DataType getDataID() {
        return dataType;
    }

    public int getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public int getNumber() {
        return number;
    }
}

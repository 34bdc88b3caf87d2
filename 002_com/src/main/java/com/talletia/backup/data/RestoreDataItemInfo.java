/*
 * Builds the restore-screen item for one data type. number and size are both set to the item count
 * from the selected backup, isUpdate starts false, and enable depends on the type.
 */
package com.talletia.backup.data;

import android.content.Context;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.DataType;

public class RestoreDataItemInfo extends DataItemInfo {

    public RestoreDataItemInfo(Context context, DataType dataType, int selectedBackupTypeItemNum) {
        super(dataType);
        this.number = selectedBackupTypeItemNum;
        this.size = selectedBackupTypeItemNum;
        this.enable = isRestoreDataItemEnable(dataType);
        this.isUpdate = false;
        Logging.d("dataType = " + dataType + " number = " + number + " size = " + size + " enable = " + enable);
    }

    /**
     * Every type except SETTINGS is enabled; SETTINGS is enabled only while
     * CommonFunctions.isBSocket6939IsListen returns true.
     */
    private boolean isRestoreDataItemEnable(DataType dataType) {
        if (dataType != DataType.SETTINGS) {
            return true;
        } else {
            return CommonFunctions.isBSocket6939IsListen();
        }
    }

}

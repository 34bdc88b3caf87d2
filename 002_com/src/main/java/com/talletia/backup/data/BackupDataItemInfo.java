/*
 * Builds the backup-list entry for one data type. The constructor makes a BackupParameter, gets a
 * backup composer from ComposerFactory and reads the size and item count from it. It then derives
 * the update and enable flags from those values.
 */
package com.talletia.backup.data;

import android.content.Context;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;

import java.util.List;

public class BackupDataItemInfo extends DataItemInfo {
    private BackupParameter backupparameter;
    private Composer composer;

    public BackupDataItemInfo(Context context, DataType dataType, List<Integer> updateList) {
        super(dataType);

        backupparameter = new BackupParameter(dataType, null);
        composer = ComposerFactory.createBackupComposerEntity(backupparameter, context);

        // Set before isBackupDataEnable runs, because that method tests the size field rather than
        // the composer.
        size = getBackupDataSize(dataType);
        number = getBackupDataNumber(dataType);
        isUpdate = isBackupDataUpdated(updateList, dataType);
        enable = isBackupDataEnable(dataType);

        Logging.d("dataType = " + dataType + " size = " + size + " number = " + number + " isUpdate = " + isUpdate
                + " enable = " + enable);
    }

    /**
     * Without an update list: the size, count and enable state of the type, never marked updated.
     */
    public BackupDataItemInfo(Context context, DataType dataType) {
        this(context, dataType, null);
    }

    private long getBackupDataSize(DataType dataType) {
        // When the factory gives no composer, the size is 0, which also leaves the type disabled.
        return composer != null ? composer.getSize() : 0;
    }

    private int getBackupDataNumber(DataType dataType) {
        return composer != null ? composer.getTotalNum() : 0;
    }

    private boolean isBackupDataEnable(DataType dataType) {
        // SETTINGS also needs the socket check to be true. Any type with size 0 is disabled, so
        // SMS with size 0 gives false.
        return ((dataType != DataType.SETTINGS || CommonFunctions.isBSocket6939IsListen()) && (size > 0));
    }

    private boolean isBackupDataUpdated(List<Integer> list, DataType type) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by ordinal. A list [0, 3] marks as updated only the types whose ordinal
                // is 0 or 3.
                if (list.get(i) == type.ordinal()) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }
}

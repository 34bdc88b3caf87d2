/*
 * Writes the types in doneList, such as those BackupScanRunnable places there, into positionText,
 * one line per type.
 */
package com.talletia.backup.activity;

import com.talletia.backup.common.BackupMessages;
import com.talletia.backup.composer.DataType;

import java.util.Iterator;

class SelectedTypeListRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    SelectedTypeListRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        StringBuffer sb = new StringBuffer();
        DataType dataType;
        // Each type adds "-", its display name and a CRLF, so two types give "-A\r\n-B\r\n". An
        // empty list leaves the text empty.
        for(Iterator iterator = activity.doneList.iterator(); iterator.hasNext(); sb.append("\r\n"))
        {
            dataType = (DataType)iterator.next();
            sb.append("-");
            sb.append(activity.getString(BackupMessages.getDataTypeStringId(dataType)));
        }

        activity.positionText.setText(sb.toString());
    }
}

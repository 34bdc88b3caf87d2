/*
 * Ends the backup when there is nothing to upload. It sets item status to 100 out of maxProgress
 * and shows a composed result message.
 */
package com.talletia.backup.activity;

import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.mmi.R;

class NoDataRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    NoDataRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        activity.updateItemStatus(activity.maxProgress, 100);
        // The message joins, in this order, the no-data text, the path label, a newline, whatever
        // initButtons returns, the upload directory and pathSuffix.
        String result = (new StringBuilder()).append(activity.getString(R.string.no_data_to_upload)).append(activity.getString(R.string.DataDetailsMessagePath)).append("\n").append(activity.initButtons()).append(StoragePaths.getUploadDir()).append(activity.pathSuffix).toString();
        activity.showBackupResult(result);
    }
}

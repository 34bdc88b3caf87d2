/*
 * Scans the types selected in a DataDetailBackupActivity and reads version info from backupPath.
 * Each type goes into pendingList when the cloud supports it, or into doneList otherwise.
 * Unsupported types are then reported, and either the upload thread starts or a no-data result is
 * shown. The cancelled flag is checked for each type and again after the loop.
 */
package com.talletia.backup.activity;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeSelector;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.Iterator;
import java.util.List;

class BackupScanRunnable implements Runnable {
    final DataDetailBackupActivity activity;

    BackupScanRunnable(DataDetailBackupActivity dataDetailBackupActivity) {
        activity = dataDetailBackupActivity;
    }

    @Override
    public void run()
    {
        List selectedTypes = activity.getSelectedTypes();
        List cloudSupportedTypes = DataTypeSelector.getCloudSupportedTypes();
        VersionInfo3G.getInstance().readVerInfoFromXml(activity.backupPath);
        activity.advanceProgress(3);
        Iterator iterator = selectedTypes.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            DataType dataType = (DataType)iterator.next();
            // A cancel here returns at once, which skips the second progress step and every later
            // report.
            if(!activity.cancelled)
                if(cloudSupportedTypes.contains(dataType))
                    activity.pendingList.add(dataType);
                else
                    activity.doneList.add(dataType);
            else
                return;
        } while(true);
        activity.advanceProgress(3);
        if(activity.cancelled)
            return;
        if(activity.doneList.size() > 0)
            activity.showUnsupportedTypes();
        if(activity.pendingList.size() > 0)
            activity.startUploadThread();
        else
            activity.showNoDataToUpload();
    }
}

/*
 * Supplies default detection behaviour that the app and data-type detections override: status
 * starts as Not_Dectected, detect does nothing, penalty is zero and backup reports success without
 * doing any work.
 */
package com.talletia.backup.detection;

import android.content.Context;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

public class BaseDetection
{
    protected DetectionStatus status = DetectionStatus.Not_Dectected;

    public void detect()
    {
    }

    public int getPenalty()
    {
        return 0;
    }

    public boolean isSelectable()
    {
        return false;
    }
    
    public boolean isRequired()
    {
        return false;
    }
    
    public int backup(String path, Context context)
    {
        return CommDefine.OKB_TASK_SUCCESS;
    }
    
    public DetectionStatus getStatus()
    {
        return status;
    }
    
    /**
     * Only Need_Backup_Updates and Not_Backup have a text; every other status returns null, so
     * callers must handle null.
     */
    public String getStatusText()
    {
        String rst = null;
        switch(status)
        {
        case Need_Backup_Updates:
            rst = BackupApplication.getInstance().getString(
                    R.string.DataBackup_HasUpdate);
            break;
        case Not_Backup:
            rst = BackupApplication.getInstance().getString(R.string.app_unbackup);
            break;
        }
        
        return rst;
    }
}

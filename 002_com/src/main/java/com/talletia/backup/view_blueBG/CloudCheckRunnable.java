/*
 * Checks the cloud side of an upload: unless cancelled, it needs a token, fetches the backup list
 * into the activity's cloudDataList, and then either reports an error code or advances the
 * progress and hands over to checkCloudResult.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.cloudbackup.config.BackupItemParser;

class CloudCheckRunnable
    implements Runnable
{
    final UpLoadLocalDataActivity activity;

    CloudCheckRunnable(UpLoadLocalDataActivity uploadLocalDataActivity)
    {
        activity = uploadLocalDataActivity;
    }

    public void run()
    {
        if(!activity.isCancel)
        {
            String token = TokenManager.getInstance().getToken();
            if(token == null)
            {
                activity.showError(-6L);
            } else
            {
                activity.showCheckCloudText();
                boolean success = (new BackupItemParser(activity.cloudDataList)).fetchBackupList(token);
                // Cancel is checked again after the fetch, so a cancel that happens during the
                // fetch drops its result.
                if(!activity.isCancel)
                {
                    if(!success)
                    {
                        activity.showError(-3L);
                    } else
                    {
                        // For example, a percentBackground of 20 gives a progress of 25.
                        activity.showProgress(5 + activity.percentBackground);
                        activity.checkCloudResult();
                    }
                }
            }
        }
    }
}

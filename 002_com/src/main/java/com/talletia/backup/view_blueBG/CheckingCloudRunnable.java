/*
 * Runnable that replaces the upload screen's prompt text with the checking-cloud-data message;
 * because it changes a view, it belongs on the UI thread.
 */
package com.talletia.backup.view_blueBG;

import android.widget.TextView;

import com.talletia.backup.mmi.R;

class CheckingCloudRunnable
    implements Runnable
{
    final UpLoadLocalDataActivity activity;

    CheckingCloudRunnable(UpLoadLocalDataActivity uploadLocalDataActivity)
    {
        activity = uploadLocalDataActivity;
    }

    public void run()
    {
        ((TextView)activity.findViewById(R.id.upload_PromptTxt)).setText(R.string.checking_cloud_data);
    }
}

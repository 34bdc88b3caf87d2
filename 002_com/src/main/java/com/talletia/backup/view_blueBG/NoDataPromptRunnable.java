/*
 * Switches the upload screen to its no-data state: the wait text is removed from the layout (GONE,
 * not just hidden) and the prompt says there is nothing to upload.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class NoDataPromptRunnable implements Runnable
{
    final UpLoadLocalDataActivity activity;

    NoDataPromptRunnable(UpLoadLocalDataActivity uploadLocalDataActivity)
    {
        activity = uploadLocalDataActivity;
    }

    public void run()
    {
        activity.findViewById(R.id.upload_WaitTxt).setVisibility(View.GONE);
        ((TextView)activity.findViewById(R.id.upload_PromptTxt)).setText(R.string.no_data_to_upload);
    }
}

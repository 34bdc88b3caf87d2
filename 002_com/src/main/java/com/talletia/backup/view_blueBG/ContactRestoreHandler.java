/*
 * Routes contact-restore progress messages to the owning ProcessingActivity by their what code.
 * Codes 0, 1, 2 and 4 pass the message on to the start, progress, end and completed handlers. Code
 * 10 counts one failure on the activity, code 100 opens the failure dialog, and any other code is
 * ignored.
 */
package com.talletia.backup.view_blueBG;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.talletia.backup.mmi.R;

@SuppressLint("HandlerLeak")
class ContactRestoreHandler extends Handler
{
    
    final ProcessingActivity activity;
    
    ContactRestoreHandler(ProcessingActivity activity)
    {
        // The no-argument Handler constructor binds to the Looper of the thread that creates it,
        // so the activity callbacks run on that thread.
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 0:
                activity.handleRestoreContactStart(msg);
                break;
            case 1:
                activity.handleRestoreContactProcessint(msg);
                break;
            case 2:
                activity.handleRestoreContactEnd(msg);
                break;
            case 4:
                activity.handleRestoreContactCompleted(msg);
                break;
            case 10:
                // Only the activity's counter changes here, and the message contents are not read.
                activity.contactRestoreFailed++;
                break;
            case 100:
                activity.showContactRestoreFailedDialog(activity.getString(R.string.contact_restore_fail_title), activity.getString(R.string.contact_restore_fail_content));
                break;
            default:
                break;
        }
    }
}

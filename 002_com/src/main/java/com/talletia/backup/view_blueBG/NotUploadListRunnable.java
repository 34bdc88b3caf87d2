/*
 * Shows which data types will not be uploaded: the message layout is made visible, then each entry
 * of the activity's notUploadTypeList becomes one line of the not_upload_Items text.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;
import android.widget.TextView;

import com.talletia.backup.common.BackupMessages;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;

import java.util.Iterator;

class NotUploadListRunnable
    implements Runnable
{
    final UpLoadLocalDataActivity activity;

    NotUploadListRunnable(UpLoadLocalDataActivity uploadLocalDataActivity)
    {
        activity = uploadLocalDataActivity;
    }

    public void run()
    {
        // The layout is shown even if the list is empty, which leaves the text blank.
        activity.findViewById(R.id.not_upload_msg_Layout).setVisibility(View.VISIBLE);
        TextView textview = (TextView)activity.findViewById(R.id.not_upload_Items);
        StringBuffer stringbuffer = new StringBuffer();
        Iterator iterator = activity.notUploadTypeList.iterator();
        // The loop exits only through the hasNext check, which writes the built text before
        // returning.
        do
        {
            if(!iterator.hasNext())
            {
                textview.setText(stringbuffer.toString());
                return;
            }
            DataType datatype = (DataType)iterator.next();
            stringbuffer.append("-");
            // Each type becomes its display name through the string id from BackupMessages; two
            // types A and B give "-A\r\n-B\r\n", keeping a trailing line break.
            stringbuffer.append(activity.getString(BackupMessages.getDataTypeStringId(datatype)));
            stringbuffer.append("\r\n");
        } while(true);
    }
}

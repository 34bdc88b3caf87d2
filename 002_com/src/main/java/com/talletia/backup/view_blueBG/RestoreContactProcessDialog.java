/*
 * Dialog that shows contact-restore progress for ProcessingActivity. show() inflates the layout,
 * looks up the views and wires the buttons, so the text setters work only after show(). Cancel and
 * OK both dismiss the activity's restoreContactProcessDialog. Background calls
 * activity.startUpdate() and asks BackgroundRunningService to show a notification carrying
 * percentBackground.
 */
package com.talletia.backup.view_blueBG;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.service.BackgroundRunningService;

class RestoreContactProcessDialog extends Dialog
{
    final ProcessingActivity activity;
    
    public RestoreContactProcessDialog(ProcessingActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }
    
    @Override
    public void show()
    {
        // The views are looked up again on every show(), and each call resets the shown text to 0%
        // and an empty scanning label.
        setTitle(activity.getString(R.string.retry_restore_contact));
        setContentView(R.layout.restore_contact_dialog);
        restoreContactTextView = (TextView)findViewById(R.id.PercentTxt);
        restoreContactTextView.setText("0%");
        stateView = (TextView)findViewById(R.id.WaitTxt);
        stateView.setText(activity.getString(R.string.scanning, ""));
        
        cancelButton = (Button)findViewById(R.id.CancleButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This dismisses the dialog the activity currently holds, which need not be this
                // instance.
                activity.restoreContactProcessDialog.dismiss();
            }
        });
        
        backgroundButton = (Button)findViewById(R.id.BackgroundButton);
        backgroundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.startUpdate();
                // Nothing in this class clears this flag again.
                isNotificationShowing = true;
                sendMsgToService("show_notification");
            }
        });
        
        // OK
        okButton = (Button)findViewById(R.id.OkButton);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.restoreContactProcessDialog.dismiss();
            }
        });
        
        super.show();
        
    }
    
    /**
     * Starts BackgroundRunningService with the notification-control action. The given cmd goes
     * under cmd_key and percentBackground goes under "pencent". processType is fixed at 1 and
     * start_service_class at 0.
     */
    final void sendMsgToService(String cmd)
    {
        Intent intent = new Intent(activity, BackgroundRunningService.class);
        intent.setAction("action_notification_control");
        intent.putExtra("cmd_key", cmd);
        intent.putExtra("pencent", percentBackground);
        intent.putExtra("processType",
                1);
        intent.putExtra("start_service_class", 0);
        activity.startService(intent);
    }
    
    TextView  restoreContactTextView = null;
    
    private TextView stateView       = null;
    
    Button    cancelButton           = null;
    
    Button    backgroundButton       = null;
    
    Button    okButton               = null;
    
    /**
     * This class only reads this value and never assigns it, so it stays 0 unless outside code
     * sets it.
     */
    int       percentBackground      = 0;
    
    boolean   isNotificationShowing  = false;
    
    /**
     * This throws a NullPointerException if called before show(), because the TextView is found
     * there.
     */
    public void setRestoreContactText(String progressTask)
    {
        restoreContactTextView.setText(progressTask);
    }
    
    public void setStateText(String text)
    {
        stateView.setText(text);
    }
}

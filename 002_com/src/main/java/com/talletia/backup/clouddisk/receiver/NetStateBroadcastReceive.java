/*
 * Watches connectivity broadcasts for one registered activity and, in media mode, pauses a shared
 * worker when the status from CommonFunctions moves from -1 to 1, then asks the user whether to go
 * on. register must run before any ui* method, because it supplies the activity and the
 * WorkingThreadStatus they act on, and it drops any earlier registration. The dialog's confirm
 * button resumes the worker; its cancel button sends the activity back.
 */
package com.talletia.backup.clouddisk.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.talletia.backup.clouddisk.controller.WorkingThreadStatus;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;

public class NetStateBroadcastReceive extends BroadcastReceiver
{
    public static enum NetStateType { MEDIA_TYPE, NONE };
    private Activity activity = null;
    private NetStateType type; 
    private WorkingThreadStatus threadStatus;
    /**
     * Last status seen, starting at 0. Because the instance is shared, the value survives later
     * register calls, so the first change after registering compares against whatever was stored
     * before.
     */
    private int preState = 0;
    private static final NetStateBroadcastReceive Instance = new NetStateBroadcastReceive();  
    
    public static NetStateBroadcastReceive getInstance() {  
        return Instance;  
    } 
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            Logging.d("network status changed");
            if (type == NetStateType.MEDIA_TYPE)
            {
                int curStatus = CommonFunctions.getNetworkConnectivityStatus();
                Logging.d(String.valueOf(curStatus));
                // Only a change from -1 to 1 reacts: -1 then 1 pauses, while 0 then 1 or 1 then 1
                // does nothing. In media mode preState is updated on every broadcast, so the next
                // change compares against this one.
                if (preState == -1 && curStatus == 1)
                {
                    pauseThreadAndShowDialog(context, curStatus);
                }
                preState = curStatus;
            }
        }
    }
    
    private void pauseThreadAndShowDialog(Context context, int type)
    {
        switch(type)
        {
        case 0:
            break;
        case 1:
            // Pauses and shows the dialog only while the worker is running, then falls through to
            // case 2, which only breaks.
            if (isWorkingThreadRunning())
            {
                uiPauseWorkingThread();
                showDialog(context);
            }
        case 2:
        default:
            break;
        }
    }
    
    private void showDialog(Context context) 
    {
        final DialogConfirm dialog = new DialogConfirm(context,
            R.layout.dialog_custom, context.getString(R.string.Account_mgr_Attention),
            context.getString(R.string.network_switch_phone), true, false);
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                uiResumeWorkingThread();
            }
         });
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });
    }

    public void uiEndWorkingThread() {threadStatus.end();}
    
    public void uiPauseWorkingThread() {threadStatus.Block();}
    
    public void uiResumeWorkingThread() {threadStatus.Start();}
    
    public boolean isWorkingThreadRunning() {return threadStatus.isRunning();}
    
    public void unregister()
    {
        // Null before the first register and after unregister, so repeated calls do nothing
        // instead of unregistering twice.
        if (activity != null)
        {
            activity.unregisterReceiver(this);
            activity = null;
        }
    }
    
    public void register(Activity activity, NetStateType type, WorkingThreadStatus wts)
    {
        // Clears any earlier registration, so the shared receiver is tied to at most one activity
        // at a time.
        unregister();
        this.activity = activity;
        this.type = type;
        this.threadStatus = wts;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(this, filter);
    }

}

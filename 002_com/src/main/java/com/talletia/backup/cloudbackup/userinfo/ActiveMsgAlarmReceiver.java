/*
 * Broadcast receiver that, for every intent it receives, calls InfoMgr.send2Server and ignores
 * both the context and the intent.
 */
package com.talletia.backup.cloudbackup.userinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActiveMsgAlarmReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        InfoMgr.send2Server();
    }
}

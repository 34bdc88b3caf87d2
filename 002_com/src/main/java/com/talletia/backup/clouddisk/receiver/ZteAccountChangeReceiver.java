/*
 * Clears the current account in the shared account manager when the change or removed account
 * broadcast arrives; the added broadcast is only logged.
 */
package com.talletia.backup.clouddisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.common.Logging;

public class ZteAccountChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Actions are matched as exact strings and any other action is ignored; a null action
        // would throw on equals.
        String action = intent.getAction();
        if (action.equals("zte_account_added"))
        {
            Logging.d("ACTION_ACCOUNT_ADD");
        }
        else if (action.equals("zte_account_change"))
        {
            Logging.d("ACTION_ACCOUNT_CHG");
            BaiduAccountMgr.getInstance().setAccountNull();
        }
        else if (action.equals("zte_account_removed"))
        {
            Logging.d("ACTION_ACCOUNT_DEL");
            BaiduAccountMgr.getInstance().setAccountNull();
        }
    }

}

/*
 * Helper for the login and registration screen. It posts string results to a Handler, turns a
 * registration error code into a localized message, and saves entered user info through
 * UserInfoHelper. Call setActivity first, because the message lookup and the save use the context
 * it stores.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talletia.backup.cloudbackup.userinfo.CBUser;
import com.talletia.backup.cloudbackup.userinfo.UserInfoHelper;
import com.talletia.backup.mmi.R;

public class CBLoginViewPresenter
{

    private Activity activity;
    private Context mContext = null;

    public void setActivity(Activity activity)
    {
        this.activity = activity;
        mContext = this.activity;
    }

    /**
     * Packs returnStr under key result in the message data and sets type as what, so one handler
     * can tell result kinds apart.
     */
    public void sendMsg(Handler handler, int type, String returnStr)
    {
        Bundle bu = new Bundle();
        Message msg = new Message();
        bu.putString("result", returnStr);
        msg.what = type;
        msg.setData(bu);
        handler.sendMessage(msg);
    }

    public String getRegUserErrMsg(long errorID)
    {
        String strOrIng;
        // Codes 0, 2, 11 and 10 select the success, server-connection, email-exists and
        // name-exists messages; any other code gives the unknown-error message.
        if (0L == errorID)
        {
            strOrIng = mContext.getString(R.string.Account_mgr_Register_Sucess);
        }
        else if (2L == errorID)
        {
            strOrIng = mContext.getString(R.string.Account_mgr_Failed_Connect_Server);
        }
        else if (11L == errorID)
        {
            strOrIng = mContext.getString(R.string.Account_mgr_Register_Failed_Email_Exist);
        }
        else if (10L == errorID)
        {
            strOrIng = mContext.getString(R.string.Account_mgr_Register_Failed_Name_Exist);
        }
        else
        {
            strOrIng = mContext.getString(R.string.Account_mgr_Unknow_Err);
        }

        return strOrIng;
    }

    public boolean saveInputUserInfo(CBUser user)
    {
        boolean bSave = true;
        // An empty username fails without calling UserInfoHelper; otherwise the result is whatever
        // saveUserInfo reports.
        if (user.isUsernameEmpty())
        {
            bSave = false;
        }
        else
        {
            if (UserInfoHelper.getInstance().saveUserInfo(mContext, user))
            {
                bSave = true;
            }
            else
            {
                bSave = false;
            }
        }

        return bSave;
    }
}

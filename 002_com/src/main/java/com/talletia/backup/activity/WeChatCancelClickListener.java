/*
 * Handles a click on a dialog button by closing the dialog and then starting the WeChat restore
 * through the activity.
 */
package com.talletia.backup.activity;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class WeChatCancelClickListener implements View.OnClickListener
{
    final WeChatActivity activity;
    final DialogHelper dialog;
    
    WeChatCancelClickListener(WeChatActivity activity, DialogHelper dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
   
    public void onClick(View view)
    {
        // The dialog is closed first, before any restore work begins.
        dialog.dismiss();
        
        // 开始还原
        activity.startRestore();
    }
}

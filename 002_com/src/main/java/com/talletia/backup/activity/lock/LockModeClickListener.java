/*
 * Click handler that turns the owning LockActivity's mode into a source type for
 * AccountConfirmDialog. It then calls checkAuthComponent when TokenManager has no token, or
 * constructs the dialog with that type.
 */
package com.talletia.backup.activity.lock;

import android.view.View;

import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.common.BackupCommonUtils;

/**
 * @Description: 类描述-模式密码的点击事件监听
 */

class LockModeClickListener implements View.OnClickListener {
    final LockActivity activity;

    LockModeClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Mode 2 maps to 3, mode 1 maps to 4, and any other mode (for example 0) maps to 1.
        int sourceActivityType;
        if (activity.mode == 2)
        {
            sourceActivityType = 3;
        } else if (activity.mode == 1)
        {
            sourceActivityType = 4;
        } else
        {
            sourceActivityType = 1;
        }

        TokenManager tokenManager = TokenManager.getInstance();

        if (tokenManager.getToken() == null) {
            BackupCommonUtils.checkAuthComponent(activity, true);
        } else {
            new AccountConfirmDialog(activity, sourceActivityType);
        }
    }
}

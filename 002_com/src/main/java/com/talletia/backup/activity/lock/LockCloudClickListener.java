/*
 * Click handler that checks whether TokenManager holds a token. Without one it calls
 * checkAuthComponent on the activity; with one it constructs an AccountConfirmDialog of type
 * TYPE_EXIT_TO_LAUNCHER.
 */
package com.talletia.backup.activity.lock;

import android.view.View;

import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.common.BackupCommonUtils;

/**
 * @Description: 类描述-手机密码的点击事件监听
 */

class LockCloudClickListener implements View.OnClickListener {
    final LockActivity activity;

    LockCloudClickListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TokenManager tokenManager = TokenManager.getInstance();

        // Only a null token skips the dialog.
        if (tokenManager.getToken() == null) {
            BackupCommonUtils.checkAuthComponent(activity, true);
        } else {
            new AccountConfirmDialog(activity, AccountConfirmDialog.TYPE_EXIT_TO_LAUNCHER);
        }
    }
}

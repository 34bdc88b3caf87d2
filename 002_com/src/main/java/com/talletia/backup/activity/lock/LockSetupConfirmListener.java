/*
 * Click handler that forwards every click to the owning LockSetupActivity's onConfirm and keeps no
 * logic of its own.
 */
package com.talletia.backup.activity.lock;

import android.view.View;

/**
 * @Description: 类描述-初始化密码设置的确认监听类
 */

class LockSetupConfirmListener implements View.OnClickListener {
    final LockSetupActivity activity;

    LockSetupConfirmListener(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onConfirm();
    }
}

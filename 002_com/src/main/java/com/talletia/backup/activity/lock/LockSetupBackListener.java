/*
 * Back-button handler for LockSetupActivity's steps: steps 1, 3 and 4 close the activity, and step
 * 2 returns to step 1.
 */
package com.talletia.backup.activity.lock;

import android.view.View;

/**
 * @Description: 类描述-初始化密码设置的返回操作监听类
 */

class LockSetupBackListener implements View.OnClickListener {
    final LockSetupActivity activity;

    LockSetupBackListener(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.step == 1 || activity.step == 3 || activity.step == 4) {
            activity.finish();
        } else if (activity.step == 2) {
            // Any step outside 1 to 4 matches neither branch, so the click does nothing.
            activity.step = 1;
            activity.refreshStep();
        }
    }
}

/*
 * Forward-button handler for LockSetupActivity. From step 2 it moves to step 3 and refreshes. From
 * step 4 it reports success, stores the drawn pattern and closes the activity.
 */
package com.talletia.backup.activity.lock;

import android.content.Intent;
import android.view.View;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;

/**
 * @Description: 类描述-初始化密码设置的进入确认窗口的监听类
 */

class LockSetupStepListener implements View.OnClickListener {
    final LockSetupActivity activity;

    LockSetupStepListener(LockSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.step == 2) {
            activity.step = 3;
            activity.refreshStep();
        } else if (activity.step == 4) {
            InfoMgr.reportUseFunction(UseFunction.PATTERN_PASSWORD_SUCCESS);
            // The pattern is turned into a string with patternToString and saved through
            // LockPreferences before finish runs.
            LockPreferences.saveLockKey(activity.context,
                    LockPatternView.patternToString(activity.pattern));
            // Only startType 1 also opens LauncherActivity; other start types just finish. Clicks
            // at any other step are ignored.
            if (activity.startType == 1) {
                //go to the nextActivity of this activity.
                Intent intent = new Intent(activity.context, LauncherActivity.class);
                activity.context.startActivity(intent);
            }
            activity.finish();
        }
    }
}

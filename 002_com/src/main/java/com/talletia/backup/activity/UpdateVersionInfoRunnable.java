/*
 * Opens UpdateVersionInfoActivity with the owner's updateInfo passed as the serializable extra
 * VERSION_INFO.
 */
package com.talletia.backup.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talletia.backup.view_blueBG.UpdateVersionInfoActivity;

class UpdateVersionInfoRunnable implements Runnable {
    final LauncherActivity owner;

    UpdateVersionInfoRunnable(LauncherActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // updateInfo is read when the task runs, not when it is constructed, so the value current
        // at run time is sent.
        bundle.putSerializable("VERSION_INFO", owner.updateInfo);
        intent.putExtras(bundle);
        intent.setClass(owner.context, UpdateVersionInfoActivity.class);
        owner.context.startActivity(intent);
    }
}

/*
 * Composer for one app backup whose cancel check follows the activity's work state; compose, init
 * and the folder name return fixed values.
 */
package com.talletia.backup.activity;

import android.content.Context;

import com.talletia.backup.composer.Composer;

class AppBackupComposer extends Composer {

	final LocalBackupAppListActivity activity;

	public AppBackupComposer(LocalBackupAppListActivity launcherActivity, Context context) {
		super(context);
        activity = launcherActivity;
	}

	/**
	 * Reports a cancel as soon as the activity leaves STATE_WORKING.
	 */
	@Override
	public synchronized boolean isCancel() {
		return (activity.state != WorkState.STATE_WORKING);
	}

	@Override
	public int compose() {
		return 0;
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public String getFolderDir() {
		return "App";
	}
}

/*
 * Turns the result code posted by the update-check task into UI on this handler's thread: 100
 * leads to the update details or an up-to-date notice, and 101 to a network notice.
 */
package com.talletia.backup.activity.settings;

import android.os.Handler;
import android.os.Message;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

class AboutHandler extends Handler {

	final AboutActivity activity;
	
	AboutHandler(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 100: 检查更新成功, 101: 检查更新失败
		if (msg.what == 100) {
			// The progress dialog is cancelled only while the activity is still alive; the
			// follow-up dialog is shown either way.
			if(!activity.isFinishing()){
				activity.progressDialog.cancel();
			}
			if (activity.updateInfo.hasUpdate()) {
				activity.openUpdateVersionInfo();
			} else {
				Logger.log("now is new version, no need to update");
				activity.showDialog(R.string.Upgrade, R.string.VersionIsUpToDate);
			}
		} else if (msg.what == 101) {
			if(!activity.isFinishing()){
				activity.progressDialog.cancel();
			}
			activity.showDialog(R.string.Account_mgr_Attention, R.string.net_closed);
		}
	}
	
}

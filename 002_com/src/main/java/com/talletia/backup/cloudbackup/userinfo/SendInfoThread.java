/*
 * Runs one background send of collected statistics, holding the shared InfoMgr.sending flag while
 * it works. It prepares the data and saves the send stamp before sending. Then, if a WLAN change
 * was flagged, it clears the flag and initializes ASSDKAgent.
 */
package com.talletia.backup.cloudbackup.userinfo;

import com.talletia.aliveshare.util.ASSDKAgent;
import com.talletia.backup.common.BackupApplication;
import com.talletia.statistics.sdk.ZTEStatistics;

class SendInfoThread extends Thread {
	@Override
	public void run() {
		InfoMgr.sending = true;

		InfoMgr.prepareSend();
		InfoMgr.saveSendStamp();
		// Exceptions thrown in this block are only logged, so the sending flag is still reset
		// below.
		try {
			InfoMgr.SendResult sResult = new InfoMgr.SendResult();
			ZTEStatistics.init(BackupApplication.getContext());
			ZTEStatistics.sendCollectionInfo(sResult);

			if (InfoMgr.wlanChangePending) {
				// Cleared before the SDK init, so a throwing init is not retried through this
				// flag.
				InfoMgr.wlanChangePending = false;
				new ASSDKAgent(null).initSdk(BackupApplication.getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		InfoMgr.sending = false;
	}
}

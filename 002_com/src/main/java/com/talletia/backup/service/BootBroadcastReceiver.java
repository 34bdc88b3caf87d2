/*
 * Listens for the app's own start-listen broadcast. On it, the receiver starts RestoreAppService.
 * When the config enables the first-boot restore tip and the tip has not yet happened, it also
 * decides on a background thread whether to post the restore notification.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.backup.common.FirstBootRestoreDirExistence;
import com.talletia.backup.common.Logging;
import com.talletia.backup.utils.ApplicationConfig;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private static final String ACTION = "com.talletia.backup.mmi.START_LISTEN_DATA_CHANGE_SERVICE";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(ACTION)) {
			startRestoreAppService(context);
			startTipWhenReciveSDMounted(context);
		}
	}

	private void startRestoreAppService(Context context)
	{
		Intent i = new Intent("android.intent.action.RUN");
		i.setClass(context, RestoreAppService.class);
		context.startService(i);
	}

	private void startTipWhenReciveSDMounted(Context context)
	{
		// A disabled tip returns before the preferences are read.
		if (!ApplicationConfig.getInstance().isOpenFirstBootRestoreTip())
		{
			Log.d("ApplicationConfig", "closed firstImoported tip");
			return ;
		}
		final Context con = context;
		boolean bShowed = AppUseTip.getInstance().isFirstImportedTipHappened(context);
		Logging.d("firstImported :" + bShowed);
		if (!bShowed)
		{
			// The check runs on a new thread, so onReceive returns without waiting for it.
			new Thread(new Runnable(){

				@Override
				public void run()
				{
					if (isShowNotifinationToRestore(con))
					{
						AppUseTip.getInstance().showFirstImportNotification(con);
						// The flag is set only after the notification is posted, so a false check
						// leaves it unset and the check repeats on the next broadcast.
						AppUseTip.getInstance().setHasImportedInPrefFile(con);
					}
				}
				
			}).start();
		}
	}
	
	private boolean isShowNotifinationToRestore(Context con)
	{
		// The answer comes entirely from FirstBootRestoreDirExistence.isJumpTips for this context.
		return new FirstBootRestoreDirExistence(con).isJumpTips();
	}
}

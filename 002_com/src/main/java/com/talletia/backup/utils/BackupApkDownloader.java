/*
 * Starts an APK download from the URL in an UpdateApkInfo. When CommonFunctions.isAndroid14() is
 * false, or when building or enqueueing the DownloadManager request throws, it instead fires a
 * VIEW intent on the same URL so another app can fetch it.
 */
package com.talletia.backup.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.upgrade.UpdateApkInfo;

public class BackupApkDownloader {  
	public static void downloadBackupApk(UpdateApkInfo mVersionInfo,
			Context context, String title) {

		if (CommonFunctions.isAndroid14() == false) {
			defaultDownLoad(mVersionInfo, context);
		} else {
			try {
				String APK_URL = mVersionInfo.getUrl();

				DownloadManager.Request down = new DownloadManager.Request(
						Uri.parse(APK_URL));

				down.setTitle(title);
				if (mVersionInfo != null
						&& mVersionInfo.getVersionName() != null) {
					down.setDescription(mVersionInfo.getVersionName());
				}

				down.setVisibleInDownloadsUi(true);

				// The system notification shows while the download runs and stays after it
				// completes.
				down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

				DownloadManager dm = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);

				// enqueue returns at once and the system service carries out the download; the
				// returned download id is discarded.
				dm.enqueue(down);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a null download service failing at enqueue, falls back
				// to the intent route.
				defaultDownLoad(mVersionInfo, context);
			}
		}
	}
	private static void defaultDownLoad(UpdateApkInfo mVersionInfo, Context context){
		// Download with the default browser
		Intent intent = new Intent();
		// The URL is handled by whatever app claims it; startActivity throws if no app matches.
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(mVersionInfo.getUrl()));   
		context.startActivity(intent);
		
	}
}

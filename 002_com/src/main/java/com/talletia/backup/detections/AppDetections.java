package com.talletia.backup.detections;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.engine.BackupParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDetections extends DetectionItems {
	PackageInfo appInfo = null;
	Drawable icon = null;
	String appName = null;
	
	public AppDetections(PackageInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * The APK saved under the backup app folder is named after the package, for example
	 * "<packageName>.apk".
	 */
	@Override
	public void detect() {				
		File filePathAppInfo = new File(PathInfo.getAppFullPath(),
				new StringBuilder(String.valueOf(appInfo.packageName))
						.append(".apk").toString());
		if (!filePathAppInfo.exists()) {
			state = DetectResults.Not_Backup;
			getApkInfo();
			
		} else {
			ApkInfo apkInfo = new ApkInfo();
			Context context = BackupApplication.getContext();
			boolean flag = AppsAction.getInstance().getApkInfoFromAPKEx(
					context, filePathAppInfo.getPath(), apkInfo);
			// A saved APK whose versionCode is equal to or newer than the installed one counts as
			// fully backed up. If the saved file cannot be read, the app is treated as needing an
			// update.
			if (flag && apkInfo.getVersionCode() >= appInfo.versionCode) {
				state = DetectResults.Perfection;
			} else {
				state = DetectResults.Need_Backup_Updates;
				// The icon and name are loaded only for apps that still need a backup, since those
				// are the ones listed for repair.
				getApkInfo();
			}
		}
	}

	@Override
	public int repair(String destPath, Context context) {
		
		AppsGetAppsInfo apps = new AppsGetAppsInfo();
		// This local BackupAppInfo hides the PackageInfo field, so the package name must be read
		// through this.appInfo.
		BackupAppInfo appInfo = apps
		.getBackupAppInfoForPackageName(context, this.appInfo.packageName);
		// Returns 8196 without backing up when the app is larger than the free SD card space.
		if (appInfo.getAppSize() > CommonFunctionsFile
				.getSdCardAvailLongSpace()) {
			return CommDefine.OKB_TASK_DBFULL;
		}

		List<BackupAppInfo> appList = new ArrayList<BackupAppInfo>();
		appList.add(appInfo);
        BackupParameter bp = new BackupParameter(DataType.APPS, appList);
        Composer composer = ComposerFactory.createBackupComposerEntity(bp, context);
        composer.setOutPath(PathInfo.getFolderPath());        	
        composer.init();
        int backupStatus = composer.compose();
        Logging.d("DataDetections:" + composer.getName() + " result:" + backupStatus);
        // Only a compose result of 8193 marks the app as Perfection. Any other result is returned
        // with the state left as it was.
        if(backupStatus == CommDefine.OKB_TASK_SUCCESS){
        	state = DetectResults.Perfection;
		}        
        return backupStatus;
	}
	
	private void getApkInfo() {
		icon = appInfo.applicationInfo.loadIcon(BackupApplication.getContext().getPackageManager());
		appName = appInfo.applicationInfo.loadLabel(BackupApplication.getContext().getPackageManager()).toString();
        //try to read pkg name
		if(TextUtils.isEmpty(appName)){
			appName = appInfo.packageName;
		}		   

	}
	
	@Override
	public int getScore() {
		// Each app that is not backed up costs 2 points. DetectionsMgr caps the total app penalty
		// at -30.
		if (state.equals(DetectResults.Perfection) ||
				state.equals(DetectResults.Ignore) 
				) {
			return 0;
		}

		return -2;
	}

	public Drawable getAppIcon() {
		return icon;
	}

	public String getAppName() {
		return appName;
	}
	
	public String getPakName() {
		return appInfo.packageName;
	}


}

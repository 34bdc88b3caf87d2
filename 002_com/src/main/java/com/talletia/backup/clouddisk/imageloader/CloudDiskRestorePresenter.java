/*
 * Loads the app backups kept on the cloud disk and turns them into rows for the restore list, then
 * starts the restore screen with the rows the user checked. loadAppsList creates the client, and
 * loadAppDir reads the app directory. groupFilesByApp bundles each .apk with its matching .jpg and
 * .tar files, and buildAppMaps with fillAppInfo turns each group into a row map. The rows go into
 * the inherited mapList, which handlerCloudDiskRestore later scans for checked rows, so
 * loadAppsList has to run first.
 */
package com.talletia.backup.clouddisk.imageloader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupTimeoutException;
import com.talletia.backup.clouddisk.controller.CloudDisk;
import com.talletia.backup.clouddisk.entity.CloudDiskApp;
import com.talletia.backup.clouddisk.entity.CloudFileGroup;
import com.talletia.backup.clouddisk.entity.CloudFileItem;
import com.talletia.backup.clouddisk.view.MediaProgressActivity;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;
import com.talletia.backup.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudDiskRestorePresenter extends AppsListRestoreActivityPresenter {

	/**
	 * Created afresh by each initCloudDisk call; getCloudDisk returns null until loadAppsList has
	 * run.
	 */
	private CloudDisk cloudDisk;
	/**
	 * Map key under which each row keeps its CloudDiskApp; collectCheckedApps reads it back to
	 * build the restore list.
	 */
	public static final String cloudDiskAppItemKey = "cloudDiskAppItem";

	private int initCloudDisk() throws Exception {
		cloudDisk = new CloudDisk(null);
		return cloudDisk.initBaiduPcsClient();
	}

	private long getLastUpdateTime(CloudFileGroup group) {
		return group.getPrimary().getModifiedTime();
	}

	/**
	 * Cuts the last four characters whatever they are, so "a.jpg" also gives "a", which lets
	 * groupFilesByApp match the extra files to their apk. A name shorter than four characters
	 * throws, is logged and gives an empty string.
	 */
	private String stripApkSuffix(String apk) {
		String p_name = "";
		try {
			p_name = apk.substring(0,
					apk.length() - ".apk".length());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return p_name;
	}

	/**
	 * Appends one row per group to the inherited mapList rather than to a new list, with each row
	 * unchecked at first, and returns that same list.
	 */
	private List buildAppMaps(List files) {
		Iterator it = files.iterator();
		Map map;
		while (it.hasNext()) {
			map = new HashMap();
			fillAppInfo((CloudFileGroup) it.next(), map);
			map.put("itemCheck", false);
			mapList.add(map);
		}
		return mapList;
	}

	private void fillAppFiles(CloudFileGroup group, CloudDiskApp cloudDiskApp) {
		if (group.getTertiary() != null) {
			cloudDiskApp.setWithPic(".jpg");
		}
		if (group.getSecondary() != null) {
			cloudDiskApp.setWithTar(".tar");
		}
		cloudDiskApp.setAppName(stripApkSuffix(group.getPrimary().getName()));
	}

	private void fillAppInfo(CloudFileGroup group, Map map) {
		CloudDiskApp cloudDiskApp = new CloudDiskApp();
		fillAppFiles(group, cloudDiskApp);
		// Turns bytes into megabytes; for example 3145728 bytes give 3.0.
		float sizeMb = ((float) this.getTotalSize(group))
				/ 1048576.0f;
		map.put("m_size", (double) sizeMb);
		map.put("size", BackupCommonUtils.formatDouble(sizeMb)
				+ "MB");
		// Must run before the next line, which unboxes the isInstalled entry that this call puts
		// into the map.
		fillNameAndStatus(map, cloudDiskApp.getAppName());
		cloudDiskApp.setInstall(((Boolean) map.get("isInstalled"))
				.booleanValue());
		map.put("lastUpdateTime", getLastUpdateTime(group));
		map.put(cloudDiskAppItemKey, cloudDiskApp);
		map.put("icon", null);
	}

	private void startRestoreActivity(Class targetActivity, ArrayList restoreAppList) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MEDIA_TYPE", 3);
		bundle.putInt("OPERATE_TYPE", 1);
		bundle.putInt("APP_RESTORE_METHOD", mRestoreMethord);
		bundle.putParcelableArrayList("App_RESTORE_LIST",
				restoreAppList);
		intent.putExtras(bundle);
		intent.setClass(context, targetActivity);
		// CLEAR_TOP closes any activities above a running instance of the target in the task,
		// instead of stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void fillNameAndStatus(Map map, String p_name) {

		// A name such as "com.x_Notes" gives package "com.x" and label "Notes"; a name without an
		// underscore uses the package as the label.
		String[] nameArray = p_name.split("_");
		String pkg = nameArray[0];
		String appName = nameArray.length > 1 ? nameArray[1] : pkg;
		map.put("appName", appName);
		String appNamePinyin = HanziToPinyin.getInstance().getFullPinYin(
				appName);
		if (appNamePinyin == null) {
			Logger.error("null" + appName);
		} else {
			map.put("appNamePinyin", appNamePinyin);
		}
		// getPackageInfo throws NameNotFoundException for a package that is not on the device,
		// which marks the row as not installed.
		try {
			BackupApplication
					.getContext()
					.getPackageManager()
					.getPackageInfo(pkg, 0);
			map.put("isInstalled", true);
		} catch (PackageManager.NameNotFoundException e) {
			map.put("isInstalled", false);
		}
	}

	private long getTotalSize(CloudFileGroup group) {
		long size = group.getPrimary().getSize();
		if (group.getTertiary() != null) {
			size += group.getTertiary().getSize();
		}
		if (group.getSecondary() != null) {
			size += group.getSecondary().getSize();
		}
		return size;
	}

	private List loadAppDir() throws Exception {
		List appFileList = cloudDisk.getAppDir();
		return groupFilesByApp(appFileList);
	}

	/**
	 * Expects the files of one app to lie next to each other, with the .apk first and then up to
	 * two entries of the same base name ending in .jpg or .tar. Files that are not .apk and do not
	 * follow one are skipped.
	 */
	private List groupFilesByApp(List appFileList) {
		List appList = new ArrayList();
		int keep = 2;
		int index = 0;
		while (index < appFileList.size()) {
			CloudFileItem fileItem = (CloudFileItem) appFileList.get(index);
			if (fileItem.getName().endsWith(".apk")) {
				CloudFileGroup group = new CloudFileGroup();
				group.setPrimary(fileItem);
				String primary = stripApkSuffix(fileItem.getName());
				keep = 2;
				// On a break the step is skipped, so index stays on the unmatched file and the
				// outer loop looks at it again. For example, a.apk, a.jpg, a.tar, b.apk makes one
				// group for a with both extras, and the loop resumes at b.apk.
				for (index++; index < appFileList.size() && keep > 0; index++) {
					CloudFileItem subFileItem = (CloudFileItem) appFileList
							.get(index);
					String sub = stripApkSuffix(subFileItem.getName());
					if (primary.equals(sub)) {
						String fileName = subFileItem.getName();
						if (fileName.endsWith(".jpg")) {
							group.setTertiary(subFileItem);
						} else if (fileName.endsWith(".tar")) {
							group.setSecondary(subFileItem);
						} else {
							break;
						}
						keep--;
					} else {
						break;
					}
				}
				appList.add(group);
				continue;
			}
			// skip files that do not start an .apk group
			index++;
		}
		return appList;
	}

	/**
	 * Looks at the first length rows only, so length must not exceed the size of mapList.
	 */
	public void collectCheckedApps(int length, ArrayList list) {
		for (int i = 0; i < length; i++) {
			if (((Map) mapList.get(i)).get("itemCheck").equals(true)) {
				list.add((CloudDiskApp) ((Map) mapList.get(i)).get(cloudDiskAppItemKey));
			}
		}
	}

	@Override
	public List loadAppsList(Handler mHandler, boolean isNeedTimeOut) {
		try {
			// When the client does not initialise, mapList is returned as it was. Exceptions are
			// logged, not thrown.
			if (CommDefine.OKB_TASK_SUCCESS == this.initCloudDisk()) {
				List appGroup = this.loadAppDir();
				mapList = buildAppMaps(appGroup);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return mapList;
	}

	@Override
	public boolean handlerCloudDiskRestore() {

		boolean ret = false;
		// The row count comes from the list view, so it has to match the size of mapList.
		int length = listView.getCount();
		if (mapList != null) {
			ArrayList batchSelectCloseApp = new ArrayList();
			collectCheckedApps(length, batchSelectCloseApp);

			// Returns false and starts nothing when no row is checked or mapList is null.
			if (batchSelectCloseApp.size() != 0) {
				startRestoreActivity(MediaProgressActivity.class,
						batchSelectCloseApp);
				ret = true;
			}
		}
		return ret;

	}
	
	@Override
	public CloudDisk getCloudDisk() {
		return cloudDisk;
	}
}

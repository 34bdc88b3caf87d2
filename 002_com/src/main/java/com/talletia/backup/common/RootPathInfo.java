/*
 * A single eagerly created instance finds the first removable storage volume through
 * StorageManager and caches its path in a static field the first time getRootPath is called. The
 * phone storage path comes from ApplicationConfig. needDefaultPath compares the two paths to
 * report that no separate card is in use.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.talletia.backup.utils.ApplicationConfig;

public class RootPathInfo {
	private static RootPathInfo rootPathObj = new RootPathInfo();
	/**
	 * Null until the first getRootPath call, then kept for the life of the process; nothing shown
	 * resets it.
	 */
	private static String rootPathStr = null;

	private RootPathInfo() {

	}

	public static RootPathInfo getRootPathInfoInstance() {
		return rootPathObj;
	}

	public static RootPathInfo getInstance() {
		return rootPathObj;
	}

	/** The phone's own storage, where the system keeps the user's files. */
	public String getPhoneStoragePath() {
		return ApplicationConfig.getExtCardName();
	}

	public String getStoragePath() {
		return getPhoneStoragePath();
	}

	/** True when no removable card is found, so the phone storage is the only backup place. */
	public boolean needDefaultPath() {
		// When no removable volume exists, getSdCardVolume returns null and getPath throws. The
		// catch then falls back to the same external card name that getPhoneStoragePath returns,
		// so the paths are equal and this returns true.
		return getPhoneStoragePath().equals(getRootPath());
	}

	public boolean isSecondaryDisabled() {
		return needDefaultPath();
	}

	public String getRootPath() {
		if (rootPathStr == null) {
			rootPathStr = 	getSDExtCardName();
			Logging.d("firstImported:"+rootPathStr);
		}
		return rootPathStr;
	}

	private String getSDExtCardName(){
		String sdCardName = null;
		try {
			StorageManager sStorageManager = (StorageManager)BackupApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
			StorageVolume storageVolume  = getSdCardVolume(sStorageManager);
			sdCardName = storageVolume.getPath();
		} catch (Exception e) {
			// Any failure, including a missing context or no removable volume, leaves the cached
			// root equal to the phone storage path.
			sdCardName = ApplicationConfig.getExtCardName();
		}
		return sdCardName;
	}

	/**
	 * SD卡设备信息
	 */
	private StorageVolume getSdCardVolume(StorageManager sStorageManager) {
		StorageVolume currentStorageVolume = null;
		StorageVolume[] storageVolumes = sStorageManager.getVolumeList();
		if (null != storageVolumes) {
			int count = storageVolumes.length;
			// The first removable volume in the system's list wins, and later removable volumes
			// are ignored.
			for (int i = 0; i < count; i++) {
				if (storageVolumes[i].isRemovable()) {
					currentStorageVolume = storageVolumes[i];
					break;
				}
			}
		}
		return currentStorageVolume;
	}


}

/*
 * Builds absolute storage paths for backup, restore and media-move folders by appending fixed
 * relative folders to a root taken from ApplicationConfig. That root is the config instance's card
 * extension name, or the static external card name when that is null. Two static lists, filled
 * once in the static block, hold the relative folders that restore scans for data and for apps,
 * and the restore getters prefix each entry with the root in list order. getRootPath and
 * getRootPhonePath instead delegate to BackupPosition and RootPathInfo. A mutable static files
 * path, replaceable through its setter, is shared by every caller.
 */
package com.talletia.backup.common;

import com.talletia.backup.utils.ApplicationConfig;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.talletia.backup.data.BackupPosition;

public class PathInfo {
	private static final String FOLDERPATH = "/backup/";
	private static final String DATAPATH = "/backup/Data/";
	private static final String APPPATH = "/backup/App/";
	
	private static final String DATAPATH_G1 = "/OneKeyBackup/BackUp/Data/";
	private static final String APKPATH_G1 = "/ZTE/BackUp/App/";
	
	private static final String APP_TD_PATH = "/.backup/";
	public static final String DATAPATH_U960S3 = "/.backup";
	
	private static final String DATAPATH_G2 = "/ZTE/BackUp/Data/";
	private static final String DATAPATH_G3 = "/OKB/BackUp/Data/";
	private static final String DATAPATH_G4 = "/.backup/Data/";
	
	private static final String APKPATH_G2 = "/.backup/App/";
	
	/**
	 * Relative app folders scanned on restore; each entry starts and ends with "/", so root plus
	 * entry gives a folder path with a trailing slash.
	 */
	public static final ArrayList<String> APKPATHLIST = new ArrayList<String>();
	
	public static final ArrayList<String> LOCAL_DATA_RESTORE_PATH_LIST = new ArrayList<String>();
	
	/**
	 * Insertion order here is the order of the lists that getRestorePathList and
	 * getRestoreApkPathList return, with /backup/Data/ and /backup/App/ first.
	 */
	static
	{
		LOCAL_DATA_RESTORE_PATH_LIST.add(DATAPATH);
		LOCAL_DATA_RESTORE_PATH_LIST.add(DATAPATH_G4);
		LOCAL_DATA_RESTORE_PATH_LIST.add(DATAPATH_G3);
		LOCAL_DATA_RESTORE_PATH_LIST.add(DATAPATH_G2);
		LOCAL_DATA_RESTORE_PATH_LIST.add(DATAPATH_G1);
		LOCAL_DATA_RESTORE_PATH_LIST.add(APP_TD_PATH);
		
		APKPATHLIST.add(APPPATH);
		APKPATHLIST.add(APKPATH_G1);
		APKPATHLIST.add(APKPATH_G2);
	}
	
	/**
	 * The fallback value is returned but not stored back into the config, unlike
	 * getExternalStorageRootPath, which does the same lookup and saves it.
	 */
	public static String getRootSDPath() {
		String path = ApplicationConfig.getInstance().getSDCardExtName();
		if (path == null) {
			path = ApplicationConfig.getExtCardName();
		}
		return path;
	}
	
	/** The root that backups go to now: the card, or the phone once the user chose it. */
	public static String getRootPath() {
		return BackupPosition.getBackupPath();
	}
	
	public static String getRootPhonePath() {
		return RootPathInfo.getInstance().getPhoneStoragePath();
	}
	
	/** The card root, where the cloud disk keeps its downloads and temporary files. */
	public static String getLocalStoragePath() {
		return getRootSDPath();
	}
	
	/**
	 * With a root of "/storage/sd" this gives "/storage/sd/.backup/", the folder that
	 * TDCompatibleTools walks for APKs.
	 */
	public static String getTDApkPath() {
		return getRootSDPath() + APP_TD_PATH;
	}
	
	public static String getFolderPath() {
		return getRootSDPath() + FOLDERPATH;
	}
	
	public static String getAppFullPathG1() {
		return getRootSDPath() + APKPATH_G1;
	}
	
	/**
	 * A fresh list is built on every call, and the root is looked up again for each of the three
	 * entries.
	 */
	public static List<String> getRestoreApkPathList() {
		List<String> pathList = new ArrayList<String>();
		
		for (int i = 0; i < APKPATHLIST.size(); i++) {
			String path = getRootSDPath() + APKPATHLIST.get(i);
			pathList.add(path);
		}
		
		return pathList;
	}
	
	/** The default folders on the card that music, pictures and videos are moved to. */
	public static String getAudioMoveSDFullPath() {
		// The Environment constant is the bare folder name "Music", so a root of "/storage/sd"
		// gives "/storage/sd/Music/"; the DCIM and Movies variants below work the same way.
		return getRootSDPath() + File.separator + Environment.DIRECTORY_MUSIC + File.separator;
	}

	public static String getPictureMoveSDFullPath() {
		return getRootSDPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
	}

	public static String getVideoMoveSDFullPath() {
		return getRootSDPath() + File.separator + Environment.DIRECTORY_MOVIES + File.separator;
	}

	/** This method get the dataPath on the SDCard. */
	public static String getDataFullPath() {
		return getRootSDPath() + DATAPATH;
	}

	/** This method get the appPath on the SDCard. */
	public static String getAppFullPath() {
		return getRootSDPath() + APPPATH;
	}

	/** This method get the relative dataPath. */
	public static String getDataPath() {
		return DATAPATH;
	}

	/** This method get the relative appPath. */
	public static String getAppPath() {
		return APPPATH;
	}
	
	/** This method get the appdata Files path. */
	public static String getAPPDATA() {
		return APPDATA;
	}
	
	/**
	 * Replaces the value for all later getFILESPATH calls in the process, and the new value is not
	 * checked.
	 */
	public static void setFILESPATH(String filespath) {
		FILESPATH = filespath;
	}
	
	public static String getFILESPATH() {
		return FILESPATH;
	}
	
	static private final String APPDATA = "/data/data/";
	static private String FILESPATH = "/data/data/com.talletia.backup.mmi/";
	
	/**
	 * 获取外置sd卡上所有可恢复的数据备份目录的绝对路径
	 * @return 路径列表
	 */
	public static List<String> getRestorePathList() {
		List<String> pathList = new ArrayList<String>();
		
		// With a root of "/storage/sd", the first entry is "/storage/sd/backup/Data/" and the list
		// always has six paths.
		for (int i = 0; i < LOCAL_DATA_RESTORE_PATH_LIST.size(); i++) {
			String path = getExternalStorageRootPath() + LOCAL_DATA_RESTORE_PATH_LIST.get(i);
			pathList.add(path);
		}
		return pathList;
	}
	
	/**
	 * @return 外部存储sd卡根目录的绝对路径
	 */
		public static String getExternalStorageRootPath() {
			final ApplicationConfig config = ApplicationConfig.getInstance();
			String path = config.getSDCardExtName();
			if (path == null){
				path = ApplicationConfig.getExtCardName();
				// Stores the fallback name in the config instance before returning it.
				config.setExtCardName(path);				
			}
			return path;
		}
}

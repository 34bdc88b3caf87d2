/*
 * Shared constants for cloud-disk media and app transfers: the type codes that index the
 * directory-name array, the remote root path, and the suffixes an app backup is split into.
 */
package com.talletia.backup.clouddisk.constants;

public class MediaConstants {
	public static final int MEDIA_MSG_START = 0;
	public static final int MEDIA_MSG_END = 1;
	public static final int MEDIA_MSG_COMPLETED = 2;
	
	public enum  Thread_Status {
		Running,
		Blocked,
		Dead,
	}
	
	public static final String DividingLine = "_";
	
	
	/**
	 * These codes are used as indices into DIR_NAME_ARRAY, so each value must match the position
	 * of its directory name.
	 */
	public static final int IMAGE_TYPE = 0;
	public static final int AUDIO_TYPE = 1;
	public static final int VIDEO_TYPE = 2;
	public static final int APPS_TYPE = 3;
	
	public static final String DIR_NAME_ARRAY[] = { "IMAGE", "AUDIO", "VIDEO",
			"APPS" };

	public static final String DIR_APPS = "APPS";
	private static final String ROOT_PATH = "/apps/zte";
	private static final String CLOUD_BACKUP = "CloudBackup";
	public static final String APP_ROOT_PATH = ROOT_PATH + "/"
			+ CLOUD_BACKUP;

	public static final String KEY_APP_FILE = ".apk";

	/**
	 * The .apk entry must stay first, because the app composers stop the loop when it fails and
	 * ignore the results for later suffixes.
	 */
	public static final String SUFFIX_APPS_ARRAY[] = { KEY_APP_FILE, ".tar",
			".jpg" };
	
	public static final String APP_BACKUP_DISKTMP = "Disktemp";
	
	public static final String ACTION_ACCOUNT_CHG = "zte_account_change"; //account change
	public static final String ACTION_ACCOUNT_ADD = "zte_account_added";  //add account
	public static final String ACTION_ACCOUNT_DEL = "zte_account_removed"; //remove account
	
}

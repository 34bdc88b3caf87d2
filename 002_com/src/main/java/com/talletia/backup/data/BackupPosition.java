package com.talletia.backup.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.RootPathInfo;

/**
 * backup position
 * 
 */
public class BackupPosition {
	private static final String SAVE_FILE = "BackupPosition";
	private static final String KEY_PATH = "BackupPath";

	/**
	 * Registers the position choice.
	 * 
	 * @return true if can choice of backup Path, otherwise false.
	 */
	public static boolean isSupport() {
		return !RootPathInfo.getInstance().needDefaultPath()
				&& (PathInfo.getRootPhonePath() != null);
	}

	/**
	 * 
	 * @return true if backup path is phone
	 */
	public static boolean isBackup2Phone() {
		if (!isSupport()) {
			return false;
		}
		// This is a plain string match against the current phone root; any other stored value
		// counts as not phone.
		return getBackupPath().equals(PathInfo.getRootPhonePath());
	}

	/**
	 * get backup path
	 * 
	 * @return path
	 */
	public static String getBackupPath() {
		SharedPreferences sp = BackupApplication.getContext()
				.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
		// Falls back to the SD root until a path is stored, so SD is the default.
		return sp.getString(KEY_PATH, PathInfo.getRootSDPath());
	}

	/**
	 * set backup path to phone path
	 */
	public static void setBackup2Phone() {
		SharedPreferences sp = BackupApplication.getContext()
				.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_PATH, PathInfo.getRootPhonePath());
		editor.commit();
	}

	/**
	 * set backup path to sd card
	 */
	public static void setBackup2SD() {
		SharedPreferences sp = BackupApplication.getContext()
				.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_PATH, PathInfo.getRootSDPath());
		editor.commit();
	}

}

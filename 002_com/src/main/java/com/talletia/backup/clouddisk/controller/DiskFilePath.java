/*
 * Builds the remote and local directory paths for each media type, plus the local temp directory
 * used while backing up apps.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.common.PathInfo;

import java.io.File;

public class DiskFilePath {
    public String getUploadMediaFileDir(int mediaType) {
        // The type indexes DIR_NAME_ARRAY directly, so only 0 to 3 are valid; for example,
        // APPS_TYPE gives APP_ROOT_PATH/APPS.
        return MediaConstants.APP_ROOT_PATH + "/" + MediaConstants.DIR_NAME_ARRAY[mediaType];
    }
    
	public String getDownLoadMediaFileDir(int mediaType){
        File filepath = new File(PathInfo.getLocalStoragePath(),
                MediaConstants.DIR_NAME_ARRAY[mediaType]);
        return filepath.getAbsolutePath();
	}

    public static String getUploadAppTmpDir() {
        File filepath = new File(PathInfo.getLocalStoragePath(),
                MediaConstants.APP_BACKUP_DISKTMP);
        // The trailing separator is required because ComposerBackupApps appends file names to this
        // path without adding one.
        return new StringBuilder(filepath.getAbsolutePath())
                .append(File.separator).toString();
    }
}

/*
 * Maps a media type index to its remote and local directories, and gives the shared temp directory
 * used by app backup.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.common.StoragePaths;

import java.io.File;

public class RemotePathHelper {
    public static String getTempDir() {
        File file = new File(StoragePaths.getRootPath(), "Disktemp");
        // The trailing separator lets callers append a file name straight onto the result.
        String localDir = file.getAbsolutePath() + File.separator;
        return localDir;
    }

    /**
     * type indexes MediaConstants.DIR_NAME_ARRAY, and an out-of-range type throws.
     */
    public String getRemoteDirByType(int type) {
        return "/apps/zte/CloudBackup/" + MediaConstants.DIR_NAME_ARRAY[type];
    }

    public String getLocalDirByType(int type) {
        return new File(StoragePaths.getRootPath(), MediaConstants.DIR_NAME_ARRAY[type]).getAbsolutePath();
    }
}

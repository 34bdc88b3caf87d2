package com.talletia.backup.cloudbackup.codec;

import com.talletia.backup.cloudbackup.archive.ZipHelper;

import java.io.IOException;

/**
 * ZipHelper under the names its older callers use.
 */
public class Zip extends ZipHelper {
    public void zip(String dirPath, String zipFilePath) throws IOException {
        zipDirectoryPath(dirPath, zipFilePath);
    }
}

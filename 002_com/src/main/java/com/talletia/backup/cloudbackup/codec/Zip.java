package com.talletia.backup.cloudbackup.codec;

import com.talletia.backup.cloudbackup.archive.ZipHelper;

import java.io.IOException;

/**
 * ZipHelper under the names its older callers use: zip declares the IOException that
 * zipDirectoryPath passes on undeclared.
 */
public class Zip extends ZipHelper {
    public void zip(String dirPath, String zipFilePath) throws IOException {
        zipDirectoryPath(dirPath, zipFilePath);
    }
}

/*
 * Zips the output directory into a file whose path is outPath followed by backup.zip, stores that
 * path in basePath and reports zipping as complete.
 */
package com.talletia.backup.backup;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.archive.ZipHelper;
import com.talletia.backup.engine.BackupEngine;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.IOException;

public class ZipBackupEngine extends BackupEngine {

  private static final String ZIP_FILE_NAME = "backup.zip";

  public ZipBackupEngine(Context context, IProgressReporter reporter,
      String filePath) {
    super(context, reporter, filePath);
  }

  /**
   * Returns zipPath once ZipHelper finishes. A null argument throws IllegalArgumentException, and
   * zip errors are logged and rethrown, so no partial path is returned.
   */
  private String zipDirectory(String dirPath, String zipPath) throws IOException {
    String ret = null;
    if (null != dirPath && null != zipPath) {
      try {
        ZipHelper zipHelper = new ZipHelper();
        zipHelper.zipDirectoryPath(dirPath, zipPath);
        ret = zipPath;
      } catch (IOException e) {
        Log.v("BackupEngine", String.valueOf(e.getMessage()));
        throw e;
      }
    } else {
      throw new IllegalArgumentException("dirPath must not be null.");
    }
    return ret;
  }

  @Override
  public void doBackup() throws IOException {
    basePath = zipDirectory(outPath, outPath + ZIP_FILE_NAME);
    reporter.postMsgComposerZipedCompleted(100);

  }

}

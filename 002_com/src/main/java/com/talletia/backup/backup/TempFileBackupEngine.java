/*
 * Copies the backup folder into a temporary directory under the storage root, then zips and
 * encrypts that copy with the given password. It copies the encrypted file next to the original
 * folder and then deletes that folder. Success and failure reach the reporter through cryptStatus.
 * Cancellation reports nothing and deletes the original folder and every file made so far.
 * getTotalCount adds one progress step per composer to the base count.
 */
package com.talletia.backup.backup;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.File;

public class TempFileBackupEngine extends SimpleBackupEngine {

  private String password = "";
  /**
   * getTotalCount sets this to the composer count; it stays 1 until that runs.
   */
  private int fileCount = 1;
  private String tempDir = StoragePaths.getRootPath() + File.separator
      + "temporary";
  /**
   * Copies land in <storage root>/temporary/temporary/<backup folder name>.
   */
  private String tempFilePath = tempDir + File.separator
      + "temporary";
  private TempFileBackupEngine(Context context, IProgressReporter reporter,
      String filePath) {
    super(context, reporter, filePath);
  }

  public TempFileBackupEngine(Context context, IProgressReporter reporter,
      String filePath, String pwd) {
    super(context, reporter, filePath);
    this.password = pwd;
  }

  @Override
  protected int getTotalCount() {

    // Adds one step per composer, e.g. a base total of 10 with 3 composers gives 13.
    int totalCount = super.getTotalCount();
    fileCount = composers.size();
    totalCount += fileCount;
    return totalCount;
  }

  @Override
  public void doBackup() {
    // outPath ends with a separator; drop it to get the backup folder
    String backup = outPath.substring(0, outPath.length() - 1);
    File file = new File(backup);
    // For a backup folder named abc, the copy goes to tempFilePath/abc.
    String temp = tempFilePath + File.separator + file.getName();

    if (!FileHelper.copyDirectory(file.getAbsolutePath(), temp)) {
      reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
    } else {

      // The original folder is kept until the encrypted file sits beside it or the backup is
      // canceled, so a failed stage leaves the data in place.
      // Cancellation is checked after each stage, and each exit removes the temporary files made
      // so far.
      if (canceled) {
        FileHelper.deleteDirectoryByPath(file.getAbsolutePath());
        FileHelper.deleteDirectoryByPath(temp);
      } else {
        // Returns the encrypted file's path or null, and the temporary copy is deleted in both
        // cases.
        String encrypted = FileUtils.zipAndEncrypt(context, temp, password);
        FileHelper.deleteDirectoryByPath(temp);
        if (encrypted == null) {
          reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
        } else {
          File deleteFile = new File(encrypted);

          if (canceled) {
            FileHelper.deleteDirectoryByPath(file.getAbsolutePath());
            Logger.debug("delete file bRet = " + deleteFile.delete());
          } else {
            // The result keeps the encrypted file's name but sits in the original folder's parent
            // directory.
            String ret = file.getParent() + File.separator + deleteFile.getName();
            if (FileHelper.copyFile(encrypted, ret)) {
              FileHelper.deleteDirectoryByPath(file.getAbsolutePath());
              Logger.debug("delete file result = " + deleteFile.delete());
              // A cancel after placing also deletes the placed file, so neither copy survives and
              // no status is reported.
              if (canceled) {
                File deletefile = new File(ret);
                Logger.debug("delete file result = " + deletefile.delete());
              } else {
                reporter.cryptStatus(CommDefine.OKB_TASK_SUCCESS);
              }
            } else {
              // When placing fails, the original folder is left untouched and only the encrypted
              // temporary is removed.
              Logger.debug("delete file result = " + deleteFile.delete());
              reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
            }
          }
        }
      }
    }
  }
}

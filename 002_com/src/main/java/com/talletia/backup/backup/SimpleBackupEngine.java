/*
 * A BackupEngine whose doBackup step is empty; TempFileBackupEngine extends it and supplies its
 * own doBackup.
 */
package com.talletia.backup.backup;

import android.content.Context;

import com.talletia.backup.engine.BackupEngine;
import com.talletia.backup.reporter.IProgressReporter;

public class SimpleBackupEngine extends BackupEngine {

  public SimpleBackupEngine(Context context, IProgressReporter reporter,
      String filePath) {
    super(context, reporter, filePath);
  }

  @Override
  public void doBackup() {
  }

}

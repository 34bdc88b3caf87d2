package com.talletia.backup.backup;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.CloudBackupTask;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CloudZipBackupEngine extends ZipBackupEngine {

  public CloudZipBackupEngine(Context context, IProgressReporter reporter,
      String filePath) {
    super(context, reporter, filePath);
    // Whatever is at filePath is deleted when the engine is built, before any backup runs.
    FileHelper.deleteDirectoryByPath(filePath);
  }

  @Override
  public void doBackup() throws IOException {
    int indexTag = outPath.lastIndexOf(File.separator);
    basePath = outPath.substring(0, indexTag) + ".zip";
    CloudBackupTask backup = new CloudBackupTask(context, outPath,
        basePath, null, composers);
    backup.execute();
    // Progress 100 is posted as soon as execute() returns, whatever the task's outcome.
    reporter.postMsgComposerZipedCompleted(100);

  }

  /** Runs the composers of the tasks and zips their output; false when they failed. */
  public boolean backup(List tasks) {
    return startBackup(tasks);
  }

  /** The zip made by the last backup, to be uploaded. */
  public String getZipPath() {
    return getBasePath();
  }

}

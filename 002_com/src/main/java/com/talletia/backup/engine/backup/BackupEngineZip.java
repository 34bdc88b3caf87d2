/*
 * After the base backup, zips the backup directory into backup.zip inside that same directory. It
 * then sets outputPath to the archive and posts progress as 100.
 */
package com.talletia.backup.engine.backup;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.codec.Zip;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.IOException;

public class BackupEngineZip extends BackupEngine {

    private static final String BACKUP_FILE_ZIP = "backup.zip";

    public BackupEngineZip(Context context, IProgressReporter reporter, String filePath) {
        super(context, reporter, filePath);
    }

    @Override
    public void transDataAfterBackup() throws IOException {
        // path needs a trailing separator for the archive to go inside it; for example, /sd/bak/
        // gives /sd/bak/backup.zip.
        outputPath = zipBackupData(path, path + BACKUP_FILE_ZIP);
        reporter.postMsgComposerZipedCompleted(100);
    }

    /**
     * Returns outPath unchanged once zipping succeeds; an IOException is logged and rethrown, so
     * the progress post is skipped.
     */
    private String zipBackupData(String dirPath, String outPath) throws IOException {
        if (null == dirPath || null == outPath) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }
        try {
            Zip zip = new Zip();
            zip.zip(dirPath, outPath);
        } catch (IOException e) {
            Log.v("BackupEngine", String.valueOf(e.getMessage()));
            throw e;
        }

        return outPath;
    }

}

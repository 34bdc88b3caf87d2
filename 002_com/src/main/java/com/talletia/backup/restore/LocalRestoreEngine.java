/*
 * Local restore engine that forwards its constructor arguments to ActivityBackupEngine and
 * overrides doBackup with an empty body, relying on the parent for restoring.
 */
package com.talletia.backup.restore;

import android.content.Context;

import com.talletia.backup.engine.ActivityBackupEngine;
import com.talletia.backup.reporter.IProgressReporter;

/**
 * Class Restore Engine
 */
public class LocalRestoreEngine extends ActivityBackupEngine {

    /*
     * Constructor
     */
    public LocalRestoreEngine(Context ctx, IProgressReporter reporter,
            String backUpDir) {
        super(ctx, reporter, backUpDir);
    }

    @Override
    protected void doBackup() {

    }

}

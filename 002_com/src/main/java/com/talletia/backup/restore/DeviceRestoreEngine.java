/*
 * Device restore engine that only passes its constructor arguments to ActivityBackupEngine and
 * leaves doBackup empty, so all restore behaviour comes from the parent.
 */
package com.talletia.backup.restore;

import android.content.Context;

import com.talletia.backup.engine.ActivityBackupEngine;
import com.talletia.backup.reporter.IProgressReporter;

/**
 * Class Restore Engine
 */
public class DeviceRestoreEngine extends ActivityBackupEngine {

    /*
     * Constructor
     */
    public DeviceRestoreEngine(Context ctx, IProgressReporter reporter,
            String backUpDir) {
        super(ctx, reporter, backUpDir);
    }

    @Override
    protected void doBackup() {

    }
}

/*
 * Common contract for the upload and download tasks: the job prepares the directory named by
 * getRemoteDir, then calls execute, which returns a result code or throws.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupQuotaException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStorageException;

public interface RemoteTask {
    public abstract String getRemoteDir();

    public abstract int execute() throws CloudBackupNetworkException, CloudBackupStorageException, CloudBackupQuotaException;
}

/*
 * Common contract for a cloud-disk transfer job: composer processes its whole list, and getDir
 * names the directory the job works in.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;

public interface ComposerCloudDisk {
    public int composer() throws CancelException, TokenInvalidException, TokenExpiredException;
    public String getDir();
}

/*
 * Declares a single source of update package info.
 */
package com.talletia.backup.upgrade;

public interface UpdaterInterface {
    UpdateApkInfo getUpdateApkInfo();
}

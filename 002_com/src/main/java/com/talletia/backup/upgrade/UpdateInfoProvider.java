/*
 * Source of update information; the cloud implementation returns null on failure.
 */
package com.talletia.backup.upgrade;

public interface UpdateInfoProvider
{
	public UpdateApkInfo getUpdateInfo();
}

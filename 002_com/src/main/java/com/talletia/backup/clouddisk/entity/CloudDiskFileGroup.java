/*
 * Groups the apk, tar and jpg file items of one app; each stays null until set, and the
 * package-private fields can also be set directly within the package.
 */
package com.talletia.backup.clouddisk.entity;

public class CloudDiskFileGroup {
	CloudFileItem apkInfo;
	CloudFileItem tarInfo;
	CloudFileItem jpgInfo;


	public CloudFileItem getApkInfo() {
		return apkInfo;
	}

	public void setApkInfo(CloudFileItem apkInfo) {
		this.apkInfo = apkInfo;
	}

	public CloudFileItem getTarInfo() {
		return tarInfo;
	}

	public void setTarInfo(CloudFileItem tarInfo) {
		this.tarInfo = tarInfo;
	}

	public CloudFileItem getJpgInfo() {
		return jpgInfo;
	}

	public void setJpgInfo(CloudFileItem jpgInfo) {
		this.jpgInfo = jpgInfo;
	}
}

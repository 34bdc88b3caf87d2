package com.talletia.backup.clouddisk.entity;

/**
 * Groups an apk, a tar and a jpg entry; each is null until its setter is called.
 */
public class CloudDiskFileGroup {
	CloudDiskFileInfo apkInfo;
	CloudDiskFileInfo tarInfo;
	CloudDiskFileInfo jpgInfo;


	public CloudDiskFileInfo getApkInfo() {
		return apkInfo;
	}

	public void setApkInfo(CloudDiskFileInfo apkInfo) {
		this.apkInfo = apkInfo;
	}

	public CloudDiskFileInfo getTarInfo() {
		return tarInfo;
	}

	public void setTarInfo(CloudDiskFileInfo tarInfo) {
		this.tarInfo = tarInfo;
	}

	public CloudDiskFileInfo getJpgInfo() {
		return jpgInfo;
	}

	public void setJpgInfo(CloudDiskFileInfo jpgInfo) {
		this.jpgInfo = jpgInfo;
	}
}

/*
 * Parcelable record of one app stored on the cloud disk: its name without suffix, the names of its
 * picture and tar files, and whether it is installed. The Parcel constructor reads fields in the
 * order writeToParcel writes them.
 */
package com.talletia.backup.clouddisk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CloudDiskApp implements Parcelable {
	private String appnameWithoutSuffix;
	private String withPic;
	private String withTar;
	private boolean isInstall;

	public static final Parcelable.Creator CREATOR = new CloudDiskAppCreator();
	/**
	 * Name defaults to an empty string while the pic and tar names stay null until set.
	 */
	public CloudDiskApp() {
		//默认为空串
		appnameWithoutSuffix = "";
		withPic = null;
		withTar = null;	
	}
	public String getAppName() {
		return appnameWithoutSuffix;
	}
	public void setAppName(String appName) {
		this.appnameWithoutSuffix = appName;
	}
	public String getWithPic() {
		return withPic;
	}
	public void setWithPic(String withPic) {
		this.withPic = withPic;
	}
	public String getWithTar() {
		return withTar;
	}
	public void setWithTar(String withTar) {
		this.withTar = withTar;
	}
	public boolean isInstall() {
		return isInstall;
	}
	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}
	/**
	 * Reads three strings and then the flag, matching the write order; changing one side without
	 * the other corrupts every field read after the change.
	 */
	CloudDiskApp(Parcel in) {
		appnameWithoutSuffix = in.readString();
		withPic = in.readString();
		withTar = in.readString();
		boolean[] bools = new boolean[1];
		in.readBooleanArray(bools);
		if (null != bools && bools.length > 0) {
			isInstall = bools[0];
		}	
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appnameWithoutSuffix);
		dest.writeString(withPic);
		dest.writeString(withTar);
		// The flag travels as a one-element boolean array that the Parcel constructor reads back
		// into bools[0].
		dest.writeBooleanArray(new boolean[] {
				isInstall
		});	
	}

	@Override
	public int describeContents() {
		return 0;
	}
	public void prettyPrint() {
		Log.d("taskmanger", appnameWithoutSuffix + "\t" + withPic + "\t" + withTar + "\t" + isInstall + "\t");
	}
}

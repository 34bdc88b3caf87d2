/*
 * Android Parcelable creator for CloudDiskApp; the untyped createFromParcel and newArray delegate
 * to the typed createApp and createArray.
 */
package com.talletia.backup.clouddisk.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CloudDiskAppCreator implements Parcelable.Creator{

	public CloudDiskApp createApp(Parcel in){
		return new CloudDiskApp(in);
	}
	
	public CloudDiskApp[] createArray(int size) {
		return new CloudDiskApp[size];
	}

	public Object createFromParcel(Parcel in) {
		return createApp(in);
	}

	public Object[] newArray(int size) {
		return createArray(size);
	}

	
}

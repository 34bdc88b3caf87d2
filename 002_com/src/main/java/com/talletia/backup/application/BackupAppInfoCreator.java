/*
 * Rebuilds BackupAppInfo objects from a Parcel for the platform's Parcelable mechanism;
 * createFromParcel and newArray delegate to the typed helpers.
 */
package com.talletia.backup.application;

import android.os.Parcel;
import android.os.Parcelable;

final class BackupAppInfoCreator implements Parcelable.Creator
{
    /**
     * Fields are read in a fixed order that must match the order in which they were written; a
     * mismatch shifts every later value. The flag is read into a one-element array, so exactly one
     * boolean is expected at the end.
     */
    public BackupAppInfo readAppInfo(Parcel parcel)
    {
        BackupAppInfo appInfo = new BackupAppInfo();
        appInfo.appName = parcel.readString();
        appInfo.apkName = parcel.readString();
        appInfo.packageName = parcel.readString();
        appInfo.dataDir = parcel.readString();
        appInfo.apkResourceDir = parcel.readString();
        appInfo.versionCode = parcel.readInt();
        appInfo.uid = parcel.readInt();
        
        boolean sameVersion[] = new boolean[1];
        parcel.readBooleanArray(sameVersion);
        
        if ((sameVersion != null) && (sameVersion.length > 0))
        {
            appInfo.sameVersionCode = sameVersion[0];
        }
        return appInfo;
    }
    
    public BackupAppInfo[] newAppInfoArray(int size)
    {
        return new BackupAppInfo[size];
    }
    
    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return readAppInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int size)
    {
        return newAppInfoArray(size);
    }
}

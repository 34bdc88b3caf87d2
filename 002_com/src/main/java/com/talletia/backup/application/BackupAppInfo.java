/*
 * Holds the details of one app in fields that are set and read through matching getters and
 * setters. It implements Parcelable so a record can cross Android component boundaries. Only
 * appName, apkName, packageName, dataDir, apkResourceDir, versionCode, uid and sameVersionCode go
 * into the parcel, so versionName, icon, appSize, size and lastUpdateTime come back with their
 * default values after unparceling. prettyPrint writes a one-line summary to the debug log.
 */
package com.talletia.backup.application;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class BackupAppInfo implements Parcelable
{
    String appName = "";
    String apkName = null;
    String packageName = null;
    String dataDir = null;
    int versionCode = 0;
    int uid = 0;
    String apkResourceDir = null;
    private String versionName = "";// 版本号
    private Drawable icon;// 图标
    /**
     * AppsGetAppsInfo sets this to megabytes truncated to two decimals, while size holds the
     * unrounded total it was derived from.
     */
    private float appSize = 0.0f;// 大小
    private long lastUpdateTime;
    private double size = 0;
    /**
     * Written to the parcel as a one-element boolean array.
     */
    boolean sameVersionCode = false;

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isSameVersionCode()
    {
        return sameVersionCode;
    }

    public void setSameVersionCode(boolean sameVersionCode)
    {
        this.sameVersionCode = sameVersionCode;
    }

    public void setSize(double size)
    {
        this.size = size;
    }

    public double getSize()
    {
        return size;
    }

    public String getAppname()
    {
        return appName;
    }

    public void setAppname(String appname)
    {
        this.appName = appname;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public float getAppSize()
    {
        return appSize;
    }

    public void setAppSize(float appSize)
    {
        this.appSize = appSize;
    }

    public String getApkResourceDir()
    {
        return apkResourceDir;
    }

    public void setApkResourceDir(String apkResourceDir)
    {
        this.apkResourceDir = apkResourceDir;
    }

    public String getApkName()
    {
        return apkName;
    }

    public void setApkName(String apkName)
    {
        this.apkName = apkName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getDataDir()
    {
        return dataDir;
    }

    public void setDataDir(String dataDir)
    {
        this.dataDir = dataDir;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    /**
     * Despite its spelling, this setter writes versionCode, the value that getVersionCode returns.
     */
    public void setVisionCode(int VisionCode)
    {
        this.versionCode = VisionCode;
    }

    public int getUid()
    {
        return uid;
    }

    public void setUid(int uid)
    {
        this.uid = uid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcel reads are positional, so the write order here must match the read order in
     * createFromParcel exactly. A new parcelled field has to be added at the same position in both
     * places. The flag argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        dest.writeString(appName);
        dest.writeString(apkName);
        dest.writeString(packageName);
        dest.writeString(dataDir);
        dest.writeString(apkResourceDir);
        dest.writeInt(versionCode);
        dest.writeInt(uid);
        dest.writeBooleanArray(new boolean[] { sameVersionCode });
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BackupAppInfo createFromParcel(Parcel source)
        {
            BackupAppInfo backupAppInfoObj = new BackupAppInfo();
            backupAppInfoObj.appName = source.readString();
            backupAppInfoObj.apkName = source.readString();
            backupAppInfoObj.packageName = source.readString();
            backupAppInfoObj.dataDir = source.readString();
            backupAppInfoObj.apkResourceDir = source.readString();
            backupAppInfoObj.versionCode = source.readInt();
            backupAppInfoObj.uid = source.readInt();
            // readBooleanArray expects an array of the same length that was written, which is 1.
            boolean[] sameVersionCodeArray = new boolean[1];
            source.readBooleanArray(sameVersionCodeArray);
            if (sameVersionCodeArray != null && sameVersionCodeArray.length > 0)
            {
                backupAppInfoObj.sameVersionCode = sameVersionCodeArray[0];
            }
            return backupAppInfoObj;
        }

        @Override
        public BackupAppInfo[] newArray(int size)
        {
            return new BackupAppInfo[size];
        }
    };

    /**
     * Logs under the tag "taskmanger", with fields separated by tabs: name, APK name, version
     * name, version code and sameVersionCode.
     */
    public void prettyPrint()
    {
        Log.d("taskmanger", appName + "\t" + apkName + "\t" + versionName
                + "\t" + versionCode + "\t" + sameVersionCode + "\t");
    }
}

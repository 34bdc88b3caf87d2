/*
 * Holds the data describing one APK: its name and pinyin name, directory, size, icon, version
 * code, package name, update time, and flags for installed, same version and first generation.
 * Every field is set and read through plain accessor pairs with no checks. Two instances count as
 * equal when both package name and version code match, and hashCode uses the same two fields, so
 * instances can act as keys in hash-based sets and maps.
 */
package com.talletia.backup.data;

import android.graphics.drawable.Drawable;

/**
 * apk信息实体类
 */
public class ApkInfo {

    /**
     * Pinyin form of the name, stored separately from apkName; nothing here derives one from the
     * other, so callers must set both.
     */
    private String apkNamePinYin;
    /*
     * 判断APK是否是一代
     */
    private boolean generationOne = false;
    private String apkDir = null;

    private String apkName = null;

    /**
     * Stored as a float with no unit fixed here; it holds whatever the caller passed to
     * setApkSize.
     */
    private float apkSize = 0;

    private Drawable apkIcon = null;

    /**
     * Together with packageName this is the identity used by equals and hashCode, so changing
     * either after the object is put into a hash collection makes it unfindable there.
     */
    private int versionCode = 0;
    private String packageName = null;
    /**
     * Has no initializer, so it reads 0 until setLastUpdateTime is called.
     */
    private long lastUpdateTime;
    private boolean isInstalled = false;
    private boolean sameVersionCode = false;

    /**
     * 重载ApkInfo实体类型相等函数,若packeName+versionCode相等认为这两个ApkInfo相等
     */

    @Override
    public boolean equals(Object object) {
        boolean ret = false;
        if (this == object) {
            ret = true;
        } else {
            // Uses a getClass comparison rather than instanceof, so an instance of a subclass
            // never equals a plain ApkInfo.
            if (object != null && object.getClass() == getClass()) {
                ApkInfo pkg = (ApkInfo) object;
                // Name, directory, size, icon and the flags are ignored, so two entries for the
                // same package and version found in different directories compare equal.
                if ((pkg.versionCode == versionCode)
                        && pkg.packageName.equals(packageName)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 获取apk安装包在SD卡所在地址
     */
    public String getApkDir() {
        return apkDir;
    }

    /**
     * 获取APk的图标
     */
    public Drawable getApkIcon() {
        return apkIcon;
    }

    /**
     * 获取APK的软件名称
     */
    public String getApkName() {
        return apkName;
    }

    public String getApkNamePinYin() {
        return apkNamePinYin;
    }

    /**
     * 获取APK大小
     */
    public float getApkSize() {
        return apkSize;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 获得APK 包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获得APK 版本Code
     */
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * 重载ApkInfo实例的hashcode，与equals一致，通过APK包名和版本Code来定义hashcode
     */
    @Override
    public int hashCode() {
        int ret = 0;
        // Example: versionCode 2 with a package name hashing to h gives 62 + h; a null package
        // name adds 0, and any overflow wraps as normal int arithmetic.
        ret = 31 * versionCode + (packageName == null ? 0 : packageName.hashCode());
        return ret;
    }

    public boolean isGenerationOne() {
        return generationOne;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    /**
     * 判断版本是否相同
     */
    public boolean isSameVersionCode() {
        return sameVersionCode;
    }

    /**
     * 设置APK安装包地址
     * 
     * @param str
     */
    public void setApkDir(String str) {
        apkDir = str;
    }

    /**
     * 设置APK 图标
     * 
     * @param icon
     */
    public void setApkIcon(Drawable icon) {
        apkIcon = icon;
    }

    /**
     * 设置APK名称
     * 
     * @param str
     */
    public void setApkName(String str) {
        apkName = str;
    }

    /**
     * 设置APK名称拼音
     * 
     * @param str
     */
    public void setApkNamePinYin(String str) {
        apkNamePinYin = str;
    }

    /**
     * 设置APK大小
     * 
     * @param size
     */
    public void setApkSize(float size) {
        apkSize = size;
    }

    /**
     * 设置GenerationOne
     * 
     * @param flag
     */
    public void setGenerationOne(boolean flag) {
        generationOne = flag;
    }

    public void setInstalled(boolean flag) {
        isInstalled = flag;
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    /**
     * 设置APK包名
     * 
     * @param str
     */
    public void setPackageName(String str) {
        packageName = str;
    }

    /**
     * 设置版本是否相同
     * 
     * @param flag
     */
    public void setSameVersionCode(boolean flag) {
        sameVersionCode = flag;
    }

    /**
     * 设置APK版本
     * 
     * @param code
     */
    public void setVersionCode(int code) {
        versionCode = code;
    }

    /**
     * 重载ApkInfo的toString方法，输出包名以及版本号
     */
    @Override
    public String toString() {
        // Prints only the two identity fields, matching what equals compares.
        return "ApkInfo[packageName=" + packageName + ", versionCode="
                + versionCode + "]";
    }
}

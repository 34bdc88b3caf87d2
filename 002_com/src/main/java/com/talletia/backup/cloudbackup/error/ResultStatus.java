/*
 * Carries a result code and backup count together with this device's model, API level and app
 * version. BackUpListCodec writes all five into MetaProperties but reads back only the code and
 * count.
 */
package com.talletia.backup.cloudbackup.error;

import android.os.Build;

import com.talletia.backup.common.BackupCommonUtils;

public class ResultStatus {
    // 状态字段
    private int resultCode = 0;
    private int backUpCount = 0;

    private String device = null;
    private String platform = null;
    /**
     * Each constructor overwrites swVersion with the app version code, so this default is replaced
     * on construction.
     */
    private static final String defaultVersion = "1.0.0";
    private String swVersion = defaultVersion;

    /**
     * The decoder uses this constructor, so a decoded status reports this device's Build values
     * rather than any Device, Platform or SwV found in the XML.
     */
    public ResultStatus() {
        device = Build.MODEL;
        platform = Build.VERSION.SDK;
        swVersion = BackupCommonUtils.getAppVersionCode();

    }

    public ResultStatus(int resultCode, int resultCount) {
        this.resultCode = resultCode;
        this.backUpCount = resultCount;

        device = Build.MODEL;
        platform = Build.VERSION.SDK;
        swVersion = BackupCommonUtils.getAppVersionCode();
    }

    public String getDevice() {
        return device;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPlatform() {
        return platform;
    }

    public void setBackUpCount(int resultCount) {
        this.backUpCount = resultCount;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getBackUpCount() {
        return backUpCount;
    }

}

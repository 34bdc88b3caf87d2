/*
 * Records a backup result code and item count together with the device model, platform and
 * software version taken when the object is built. Both constructors fill those three fields from
 * Build and CommonFunctions. The no-argument constructor leaves code and count at zero. Setters
 * can overwrite any field afterwards.
 */
package com.talletia.backup.cloudbackup.backupinfo;

import android.os.Build;

import com.talletia.backup.common.CommonFunctions;

public class BackUpStatusInfo {
    
    private int          resultCode    = 0;
    private int          resultCount   = 0;

    private String       Device        = null;
    private String       mPlatform     = null;
    
    /**
     * Only the initial value of mSwV: both constructors replace it with
     * CommonFunctions.getSoftVersion() before any getter can run.
     */
    private static final String mClientSwV = "1.0.0";
    private String       mSwV          = mClientSwV;

    public BackUpStatusInfo() {
        
        Device = Build.MODEL;
        // Build.VERSION.SDK holds the API level as a string, so platform is kept as a String.
        mPlatform = Build.VERSION.SDK;
        mSwV = CommonFunctions.getSoftVersion();
    }
    
    public BackUpStatusInfo(int retCode, int count) {
        
        resultCode    = retCode;
        resultCount = count;
        
        Device = Build.MODEL;
        mPlatform = Build.VERSION.SDK;
        mSwV = CommonFunctions.getSoftVersion();
    }
    
    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        this.Device = device;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }
    
    public String getSwV() {
        return mSwV;
    }

    public void setSwV(String swv) {
        this.mSwV = swv;
    }

    public void setCode(int code){
        resultCode = code;
    }
    
    public int getCode(){
        return resultCode;
    }
    
    public void setCount(int count) {
        resultCount = count;
    }
    
    public int getCount() {
        return resultCount;
    }
}

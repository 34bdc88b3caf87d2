/*
 * Builds the JSON payload for an exception record. The parent is created with the exception record
 * type, then a "device" section is filled from the device fields held in GlobalInfo. An
 * "exception" section gets the app identifiers, the caller's type and info, and a relative
 * timestamp. A JSONException from any setString call is logged, and the fields after it are left
 * unset.
 */
package com.talletia.feedback.exception.sdk.jsonstr;

import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.exception.sdk.Log;
import com.talletia.feedback.exception.sdk.comm.ConstantDefine;
import com.talletia.feedback.exception.sdk.util.Util;

import org.json.JSONException;

/**
 * 异常
 * 
 */
public class ExceptionPayload extends Payload {

    /**
     * 异常
     */
    public ExceptionPayload(String type, String info) {
        super(ConstantDefine.RecordType.EXCEPTION);
        try {
        	setString(GlobalInfo.did, "device", "did");
            setString(GlobalInfo.model, "device", "model");
            setString(GlobalInfo.networkType, "device", "network_type");
            setString(GlobalInfo.os_version, "device", "os_version");
            setString(GlobalInfo.manufacturer, "device", "manufacturer");
            setString(GlobalInfo.brand, "device", "brand");
            setString(GlobalInfo.device, "device", "device");
            setString(GlobalInfo.currentCarrier, "device", "current_carrier");
            setString(GlobalInfo.build, "device", "os_build");
            
            setString(GlobalInfo.appid, "exception", "appid");
            setString(GlobalInfo.versionCode, "exception", "app_version");
            setString(GlobalInfo.versionName, "exception", "app_vername");
            setString(type, "exception", "type");
            // Seconds since GlobalInfo.criterion as a decimal string, so the time is relative to
            // that baseline rather than absolute.
            String nowTime = Util.offsetTime();
            setString(nowTime, "exception", "time");
            setString(info, "exception", "info");
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }
}

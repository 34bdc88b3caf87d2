/*
 * Builds the JSON body for an update request, extending JSONObject with put and get helpers that
 * catch JSONException. The constructors fill default values for operator, country, device, version
 * name, version code and client locale, and can add an app name. parseAppDescription then
 * overwrites these from an underscore-separated list of "key|value" items. Items whose key names
 * an AppDescriptionKey go through that key. Any other items become numbered customName and
 * customValue pairs.
 */
package com.talletia.backup.upgrade;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTEJSONObject extends JSONObject {
    public static final String JSON_KEY_VERSION_CODE = "versionCode";
    public static final String JSON_KEY_CLIENT_LOCAL = "client_locale";
    public static final String JSON_KEY_FROM = "from";

    private static final String GENERIC = "GENERIC";
    private static final String DEFAULT_VERIONANME = "V0.0.0";
    private static final int DEFAULT_VERIONCODE = 0;

    /**
     * These values are not the READ_DEVICE marker, so each is written directly under its key.
     */
    public ZTEJSONObject() {
        AppDescriptionKey.OPERATOR.put2JSONObject(this, GENERIC);
        AppDescriptionKey.COUNTRY.put2JSONObject(this, GENERIC);
        AppDescriptionKey.DEVICE.put2JSONObject(this, GENERIC);
        AppDescriptionKey.VERSIONNAME.put2JSONObject(this, DEFAULT_VERIONANME);
        putInt(JSON_KEY_VERSION_CODE, DEFAULT_VERIONCODE);
        putString(JSON_KEY_CLIENT_LOCAL, Locale.getDefault().getLanguage());
    }

    public ZTEJSONObject(String appName) {
        this();
        AppDescriptionKey.APPNAME.put2JSONObject(this, appName);
    }

    /*
     * appDescription 由 "_" 分隔的 "key|value" 项组成，开头的 "ZTE_" 会被去掉
     */
    public void parseAppDescription(String appDescription, String versionName, int versionCode) {
        // Every "ZTE_" is removed before splitting. For example, "ZTE_country|CN_foo|bar" becomes
        // ["country|CN", "foo|bar"], so country is set to "CN" and the pair customName1="foo",
        // customValue1="bar" is added.
        String[] elements = appDescription.replace("ZTE_", "").split("_");
        int customIndex = 1;
        for (String element : elements) {
            customIndex = parseOneInfo(customIndex, element);
        }
        // The version code is always overwritten, but the version name only when one is passed.
        putInt(JSON_KEY_VERSION_CODE, versionCode);
        if (versionName != null) {
            putString(AppDescriptionKey.VERSIONNAME.getKey(), versionName);
        }
    }

    private int parseOneInfo(int customIndex, String element) {
        // Each element must contain "|" with text after it, or reading keyValue[1] fails.
        String[] keyValue = element.split("\\|");
        String key = keyValue[0];
        String value = keyValue[1];

        try{
            // The key is upper-cased to match constant names, so "versionName" finds VERSIONNAME;
            // an unknown name throws IllegalArgumentException.
            AppDescriptionKey appKey = AppDescriptionKey.valueOf(key.toUpperCase());
            appKey.put2JSONObject(this, value);
        } catch (IllegalArgumentException e) {
            //对非枚举元素的添加
            putCustomValue(customIndex, key, value);
            // Only unknown keys advance the index, so custom pairs are numbered 1, 2, 3 and so on,
            // with no gaps.
            customIndex++;
        }
        return customIndex;
    }

    protected void putCustomValue(int customIndex, String key, String value) {
        String KEY_CUSTOM_NAME = "customName";
        String KEY_CUSTOM_VALUE = "customValue";
        String customName = KEY_CUSTOM_NAME + customIndex;
        String customValue = KEY_CUSTOM_VALUE + customIndex;
        putString (customName, key);
        putString(customValue, value);
    }

    public void putString(String key, String value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putInt(String key, int value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or its value cannot be read as a string.
     */
    public String getStringIgnorException(String key) {
        String value = null;
        try {
            value = getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}

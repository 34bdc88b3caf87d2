/*
 * Request object sent to the update server that describes this app as key/value fields. The
 * constructor fills defaults: GENERIC for operator, country and device, a placeholder version
 * name, version code 0 and the default locale's language code, such as "en". setAppInfo then
 * overrides these from an underscore-separated description in which each field is 'key|value'.
 * Keys naming an AppDescriptionKey constant go through that constant, and the rest become numbered
 * customNameN/customValueN pairs.
 */
package com.talletia.backup.upgrade;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest extends ZTEJSONObject
{
    public UpdateRequest()
    {
        AppDescriptionKey.OPERATOR.put2JSONObject(this, DEFAULT_VALUE);
        AppDescriptionKey.COUNTRY.put2JSONObject(this, DEFAULT_VALUE);
        AppDescriptionKey.DEVICE.put2JSONObject(this, DEFAULT_VALUE);
        AppDescriptionKey.VERSIONNAME.put2JSONObject(this, DEFAULT_VERSION_NAME);
        putInt(KEY_VERSION_CODE, DEFAULT_VERSION_CODE);
        putString(KEY_CLIENT_LOCALE, Locale.getDefault().getLanguage());
    }
    
    public UpdateRequest(String appName)
    {
        this();
        AppDescriptionKey.APPNAME.put2JSONObject(this, appName);
    }
    
    /**
     * Returns the next free custom index. Example: with index 1, 'color|blue' (if COLOR is not an
     * AppDescriptionKey constant) adds customName1=color and customValue1=blue and returns 2; a
     * known key returns 1 unchanged. Only the first two '|' parts are used, and a field with no
     * '|' throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private int putParsedField(int customOrder, String field)
    {
        int customFieldIndex = customOrder;
        String[] kv = field.split("\\|");
        String key = kv[0];
        String value = kv[1];
        try
        {
            AppDescriptionKey fieldName = AppDescriptionKey.valueOf(key.toUpperCase());
            fieldName.put2JSONObject(this, value);
        }
        catch (IllegalArgumentException e)
        {
            addCustomPair(customFieldIndex, key, value);
            customFieldIndex++;
        }
        
        return customFieldIndex;
    }
    
    /**
     * Returns null, after printing the stack trace, when name is absent.
     */
    public String getValue(String name)
    {
        String val = null;
        try
        {
            val = this.getString(name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return val;
    }
    
    protected void addCustomPair(int customFieldIndex, String key, String value)
    {
        String customFieldName = "customName" + customFieldIndex;
        String customFieldValue = "customValue" + customFieldIndex;
        putString(customFieldName, key);
        putString(customFieldValue, value);
    }
    
    /**
     * Both put helpers print and swallow a JSONException, which leaves the key unset.
     */
    public void putInt(String key, int value)
    {
        try
        {
            put(key, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public void putString(String key, String value)
    {
        try
        {
            put(key, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes every occurrence of the fixed prefix, not only a leading one, then splits on '_', so
     * a value cannot contain '_'. Custom indexes restart at 1 on each call. versionCode always
     * replaces the default 0, and versionName is written only when it is non-null. A null
     * appDescription throws NullPointerException.
     */
    public void setAppInfo(String appDescription, String versionName, int versionCode)
    {
        String info = appDescription.replace("ZTE_", "");
        String[] array = info.split("_");
        int customFieldIndex = 1;
        for (String field : array)
        {
            customFieldIndex = putParsedField(customFieldIndex, field);
        }
        putInt(KEY_VERSION_CODE, versionCode);
        if (null != versionName)
        {
            putString("versionName", versionName);
        }
    }
    
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_FROM = "from";
    public static final String KEY_CLIENT_LOCALE = "client_locale";
    
    private static final String DEFAULT_VALUE = "GENERIC";
    private static final String DEFAULT_VERSION_NAME = "V0.0.0";
    private static final int DEFAULT_VERSION_CODE = 0;
}

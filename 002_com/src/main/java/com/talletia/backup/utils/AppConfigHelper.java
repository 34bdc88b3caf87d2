/*
 * Loads a properties resource from the classpath and answers string and boolean lookups on it,
 * with the empty string standing for any missing key or failed load.
 */
package com.talletia.backup.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfigHelper {
    private static final String DEFAULT_PROPERTY_PATH = "/com/AppConfig.properties";

    private Properties mPprops = null;

    public boolean initConfigProperties(String path) {
        boolean rval = false;

        mPprops = new Properties();
        InputStream in = null;
        try {
            in = AppConfigHelper.class.getResourceAsStream(path);
            // A missing resource gives a null stream, so load throws, the method returns false,
            // and mPprops stays empty.
            mPprops.load(in);
            rval = true;
        } catch (Exception e) {
            rval = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rval;
    }

    public boolean initAppConfigProperties() {
        return initConfigProperties(DEFAULT_PROPERTY_PATH);
    }

    public String getProperty(String key) {
        String rval = "";
        if (mPprops == null) {
            return rval;
        }

        rval = mPprops.getProperty(key);
        if (rval == null) {
            rval = "";
        }
        return rval;
    }

    public boolean getBoolProperty(String key) {
        // Only a case-insensitive "true" counts; an empty or absent value gives false.
        return getProperty(key).equalsIgnoreCase("true");
    }
}

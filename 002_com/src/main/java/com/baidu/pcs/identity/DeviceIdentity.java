/*
 * Builds and keeps a per-install identity made of a hashed uid, a decrypted tnconfig string and a
 * device description string. The single instance is created on the first getInstance call, and
 * init fills the three values in a fixed order: preferences are opened first, then the uid is read
 * or created, then tnconfig is taken from the in-memory cache or loaded from preferences or a
 * bundled resource, and last the device string is built. The uid is part of the decryption key, so
 * it has to exist before any tnconfig value is decrypted. When a context is given, uid and
 * tnconfig are saved in a private SharedPreferences file so later runs reuse them.
 */
package com.baidu.pcs.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.pcs.identity.codec.Md5Util;
import com.baidu.pcs.identity.codec.StringCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public final class DeviceIdentity {

    /**
     * Created by the first getInstance call and then returned to every later caller; the context
     * of later calls is ignored.
     */
    private static DeviceIdentity sharedInstance;

    private static final String EMPTY = "";

    private static final int PREF_MODE = Context.MODE_PRIVATE;
    private static final int PACKAGE_FLAGS = 0x0;
    private static final String PREFS_NAME = "xcloud_identity";
    private static final String KEY_TNCONFIG = "tnconfig";
    private static final String KEY_UID = "uid";
    private static final String ID_PREFIX = "X_";
    private static final String PLATFORM_TAG = "a1";
    private static final String PRODUCT_TAG = "PCS";
    private static final String SDK_VERSION = "2.0.1.56";
    private static final String BLANK = "";
    private static final String TNCONFIG_FILE = "pcs_tnconfig.ini";
    private static final String TNCONFIG_RESOURCE_PATH = "com/baidu/pcs/common/pcs_tnconfig.ini";
    private static final String SECRET_PREFIX = "<cipher-key-prefix>";

    private static final String TAG = DeviceIdentity.class.getSimpleName();

    /** Fallback package name when no context is available. **/
    private String packageName = "com.baidu.pcs";
    /** Fallback version name when no context is available. **/
    private String versionName = "2.0.0.0";

    /**
     * Null when the instance is built without a context; every preference read and write checks
     * for this and then works in memory only.
     */
    private SharedPreferences prefs;

    private String uid;
    private String tnConfig;
    /**
     * Starts empty and changes only through setCachedConfig; since init runs inside the
     * constructor, init always finds it empty and goes on to loadTnConfig.
     */
    private String cachedConfig = "";
    private String deviceInfo;

    private DeviceIdentity(Context context) {
        init(context);
    }

    /**
     * The first call decides everything: a non-null context is swapped for its application
     * context, and a null context yields an instance with no preferences, fallback package values
     * and zero screen size.
     */
    public static DeviceIdentity getInstance(Context context) {
        if (sharedInstance == null) {
            if (context != null) {
                sharedInstance = new DeviceIdentity(context.getApplicationContext());
            } else {
                sharedInstance = new DeviceIdentity(null);
            }
        }
        return sharedInstance;
    }

    private void init(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, PREF_MODE);
        }
        // Must run after prefs is set so a stored uid is found, and before loadTnConfig because
        // cipherKey builds the decryption key from uid.
        uid = getOrCreateUid(context);
        tnConfig = getCachedConfig();
        if (TextUtils.isEmpty(tnConfig)) {
            tnConfig = loadTnConfig(context);
        }
        deviceInfo = buildDeviceInfo(context);
    }

    /**
     * Reads the tnconfig value from the preferences or, if absent, from the bundled
     * resource file, decrypts it and stores it in the preferences.
     *
     * @param context Context
     * @return the tnconfig value, never null
     */
    private String loadTnConfig(Context context) {
        String value = null;
        if (prefs != null) {
            // A stored value was already decrypted before it was saved, so it is returned here
            // without decrypting it again.
            value = prefs.getString(KEY_TNCONFIG, EMPTY);
        }
        if (TextUtils.isEmpty(value)) {
            InputStream in = null;
            BufferedReader reader = null;
            try {
                in = getClass().getResourceAsStream(TNCONFIG_FILE);
                if (in == null) {
                    in = getClass().getClassLoader().getResourceAsStream(TNCONFIG_RESOURCE_PATH);
                }
                if (in == null) {
                    in = getClass().getClassLoader().getResourceAsStream("/" + TNCONFIG_RESOURCE_PATH);
                }
                // If all three lookups returned null, building the reader throws, the generic
                // handler catches it, and value stays null so the method returns an empty string.
                reader = new BufferedReader(new InputStreamReader(in));
                // Only the first line of the resource is used as the encrypted value.
                value = reader.readLine();
                if (!TextUtils.isEmpty(value)) {
                    value = StringCipher.decrypt(cipherKey(), value);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Saves the decrypted value so the next run reads it from preferences and skips the
            // resource file.
            if (value != null && prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_TNCONFIG, value);
                editor.commit();
            }
        }
        return value == null ? "" : value;
    }

    /**
     * Joins fields with underscores; for a 1080x1920 screen the string starts "X_1080_1920_a1_"
     * followed by the OS release, SDK level, package name, app version, "PCS", the SDK version
     * constant and the device model.
     */
    private String buildDeviceInfo(Context context) {
        int screenWidth = 0;
        int screenHeight = 0;
        StringBuffer sbDeviceInfo = new StringBuffer();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        sbDeviceInfo.append(ID_PREFIX).append(screenWidth).append("_").append(screenHeight).append("_")
                .append(PLATFORM_TAG).append("_").append(Build.VERSION.RELEASE).append("_")
                .append(Build.VERSION.SDK_INT).append("_");
        // Without a context the fallback field values are used and the screen size stays 0x0.
        String name = this.packageName;
        String version = this.versionName;
        if (context != null) {
            name = context.getPackageName();
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(name, PACKAGE_FLAGS);
                // If the package lookup fails, the fallback version name is kept and only the
                // stack trace is printed.
                version = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        sbDeviceInfo.append(name).append("_").append(version).append("_").append(PRODUCT_TAG).append("_")
                .append(SDK_VERSION).append("_").append(Build.MODEL);
        return sbDeviceInfo.toString();
    }

    /**
     * Returns the cached tnconfig value.
     * @return String
     */
    public String getCachedConfig() {
        return cachedConfig;
    }

    /**
     * Decrypts and caches the given tnconfig value.
     * @param tnconfig String
     */
    public void setCachedConfig(String tnconfig) {
        // Null or empty input is ignored, so the earlier cached value stays; the tnConfig field
        // itself is not changed here.
        if (!TextUtils.isEmpty(tnconfig)) {
            cachedConfig = StringCipher.decrypt(cipherKey(), tnconfig);
        }
    }

    public String getTnConfig() {
        return tnConfig;
    }

    public String getUid() {
        return uid;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Depends on uid, so the key is only meaningful after getOrCreateUid has run in init.
     */
    private String cipherKey() {
        return SECRET_PREFIX + uid;
    }

    private String getOrCreateUid(Context context) {
        String uid = null;
        if (prefs != null) {
            uid = prefs.getString(KEY_UID, EMPTY);
        }
        // An empty stored uid counts as missing, so a new one is generated and saved.
        if (TextUtils.isEmpty(uid)) {
            uid = createUid(context);
            // Without a context createUid returns an empty string and prefs is null, so nothing is
            // saved.
            if (prefs != null && uid != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_UID, uid);
                editor.commit();
            }
        }
        return uid;
    }

    /**
     * Hashes "X_" plus the device identifier, a "|" and ten random digits; for example
     * "X_0-0|4821937502" becomes a 32-character uppercase hex MD5 string.
     */
    private String createUid(Context context) {
        String uid = EMPTY;
        if (context != null) {
            String imei = readDeviceIdentifier(context);
            Random random = new Random();
            StringBuffer sbRandom = new StringBuffer(10);
            // Each digit is 0 to 9, so two installs on the same device still get different uids.
            for (int i = 0; i < 10; i++) {
                sbRandom.append(random.nextInt(10));
            }
            uid = ID_PREFIX + imei + "|" + sbRandom.toString();
            byte[] md5 = Md5Util.md5Utf8(uid);
            // md5Utf8 returns null when hashing fails, and then the unhashed string is kept as the
            // uid.
            if (md5 != null) {
                uid = Md5Util.toHex(md5);
            }
        }
        return uid;
    }

    /**
     * Returns "<reversed device id>-<ANDROID_ID>", using "0" for either part when it is missing or
     * cannot be read.
     */
    private String readDeviceIdentifier(Context context) {
        TelephonyManager tm = null;
        String imei = null;
        // getDeviceId can throw when the permission is not granted; the exception is caught so the
        // method falls back to "0".
        try {
            if (context != null) {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        } else {
            // Reverses the characters, so "12345" becomes "54321".
            StringBuffer sbImei = new StringBuffer(imei).reverse();
            imei = sbImei.toString();
        }
        String clientId = null;
        if (context != null) {
            clientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = "0";
        }
        return imei + "-" + clientId;
    }

}

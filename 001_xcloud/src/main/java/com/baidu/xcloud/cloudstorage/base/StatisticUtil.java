/*
 * Gathers device, app and network details as key/value statistics, and derives a per-install
 * client ID and an encrypted channel ID for request parameters. buildParams is called per request.
 * At most once a day, judged by a timestamp in the "isfirst" preferences, it copies the stored
 * statistics from AccountInfo extras into the parameter list. On every call it adds the wise_cuid
 * extra. The Context-based getStatisticMap computes the same keys live from the device: getXUID
 * creates and saves the client ID on first use, and getEncryptedCID AES-encrypts the channel,
 * which is read once from a bundled file and cached in a static field.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.pcs.identity.codec.Base64Codec;
import com.baidu.pcs.identity.codec.Md5Util;
import com.baidu.xcloud.account.AccountInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 统计
 *
 */
public final class StatisticUtil {
    private static final String TAG                  = "Statistic";
    private static final String KEY_UID             = "xcloud_uid";
    // 首次统计标记
    private static final String ISFIRST_FILE         = "isfirst";
    private static final String SAVE_TIME            = "save_time";
    /**
     * One day in milliseconds. buildParams compares the time since the last full upload against it
     * to limit full statistics to one upload per day.
     */
    private static long         ONEDAY               = 86400000L;
    private static final String PREFS_NAME           = "xcloud_identity";
    private static final String PREFIX               = "X_";
    /**
     * Channel read by loadChannelIDFromFile. It stays cached for the rest of the process once a
     * non-empty value has been read.
     */
    private static String       mChannelID;

    private static String       appName              = "";

    /**
     * Returned by getSdkVersion and replaced by setSdkVersion. It is separate from the sdkVersion
     * argument that getStatisticMap and getXUA take.
     */
    private static String       sdkVersion           = "1.0.0.0";

    // 生成加密cid
    private static final String PRIVATE_KEY_PCS      = "YOUR_PRIVATE_KEY_PCS";

    /**
     * Channel used when none is given or the channel file yields nothing. In that case it is also
     * the plaintext that gets encrypted.
     */
    private static final String DEFAULT_CID          = "1000";

    /**
     * Classpath location that loadChannelIDFromFile tries only after the lookup of
     * DEFAULT_FILE_PATH returns no stream.
     */
    private static final String INTERNAL_FILE_PATH   = "/com/baidu/xcloud/cloudstorage/channel.ini";
    private static final String DEFAULT_FILE_PATH    = "channel";

    /**
     * Platform tag placed right after the resolution in the getXUA string.
     */
    private static final String PLATFORM_IDENTITY    = "a1";

    /**
     * Adds statistics parameters to an outgoing request's list. The values come from accountInfo
     * extras, not from the device, so they must already have been stored there.
     */
    public static void buildParams(Context context, List<NameValuePair> parameters, AccountInfo accountInfo) {

        // 统计信息每天只上传一次
        SharedPreferences mPrefs = context.getSharedPreferences(
                "isfirst", Context.MODE_PRIVATE);
        // Defaults to zero when nothing has been saved, so the first call always passes the
        // one-day check.
        long saveTime = mPrefs.getLong(SAVE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        PCSLog.i(TAG, "currentTime:" + currentTime + " saveTime:" + saveTime
                + " >onday:" + (currentTime - saveTime >= ONEDAY));

        boolean isfirst = false;
        // Example: saved at 1,000 ms and now at 86,401,000 ms, the difference equals ONEDAY
        // exactly, so full statistics are sent. If the clock moves backwards the difference is
        // negative, and nothing is sent until a day has passed beyond the stored time.
        if (currentTime - saveTime >= ONEDAY) {
            SharedPreferences.Editor editor = mPrefs.edit();
            // The new time is committed before the map is built, so a failure while building still
            // counts as today's upload.
            editor.putLong(SAVE_TIME, currentTime).commit();
            isfirst = true;
        }

        if (isfirst) {
            Map<String, String> map = StatisticUtil
                    .getStatisticMap(accountInfo);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                parameters.add(new BasicNameValuePair(key, val));
            }
        }

        // 每次都统计
        parameters.add(new BasicNameValuePair(
                "xcloud_wise_cuid", accountInfo.getExtra("wise_cuid")));
    }

    /**
     * Encrypts channelID with AES, keyed by the fixed key text followed by uid. An empty channel
     * becomes DEFAULT_CID. If encryption throws, the plaintext channel is returned, so the result
     * may be unencrypted.
     */
    public static String encryptCID(String channelID, String uid) {
        if (TextUtils.isEmpty(channelID)) {
            channelID = DEFAULT_CID;
        }
        String encryptedCID = channelID;
        try {
            encryptedCID = AES.encrypt(PRIVATE_KEY_PCS + uid, channelID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedCID;
    }

    /**
     * 生成统计ID：设备标识加随机数后取MD5，失败时返回原串
     */
    private static String generateUID(Context context) {
        String deviceID = getDeviceID(context);

        Random random = new Random();
        StringBuffer randomBuffer = new StringBuffer(10);
        // Ten random decimal digits make the ID differ between installs on the same device. The
        // result can't be reproduced, so it must be saved, which getXUID does.
        for (int i = 0; i < 10; ++i) {
            randomBuffer.append(random.nextInt(10));
        }
        String str = PREFIX + deviceID + "|" + randomBuffer.toString();
        // Example: prefix X_, device part 0-abc and digits 0123456789 give X_0-abc|0123456789, and
        // the MD5 of that string is returned as hex.
        byte[] digest = Md5Util.md5Utf8(str);
        if (null != digest) {
            return Md5Util.toHex(digest);
        }
        // Falls back to the unhashed string when no digest is produced.
        return str;
    }

    private static String getDeviceID(Context context) {
        String IMEI = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                IMEI = tm.getDeviceId();
            }
        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        }
        // The IMEI is used reversed. A missing or unreadable one becomes "0".
        IMEI = TextUtils.isEmpty(IMEI) ? "0"
                : new StringBuffer(IMEI).reverse().toString();

        String androidID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidID = TextUtils.isEmpty(androidID) ? "0" : androidID;
        // The result has the form IMEI-androidID, with "0" for any part that is absent.
        return IMEI + "-" + androidID;
    }

    /**
     * Works like encryptCID, but takes the channel from the channel file and the uid from getXUID,
     * so calling it may create and save the client ID. If AES throws, it returns the plain
     * channel, or DEFAULT_CID.
     */
    public static String getEncryptedCID(Context context) {
        String encryptedCID = DEFAULT_CID;
        String channel = loadChannelIDFromFile(context);
        if (!TextUtils.isEmpty(channel)) {
            encryptedCID = channel;
        }
        try {
            encryptedCID = AES.encrypt(PRIVATE_KEY_PCS + getXUID(context), encryptedCID);
        } catch (Exception e) {
        }
        return encryptedCID;
    }

    /**
     * 获取网络连接类型
     */
    private static int getNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            if (networkinfo != null) {
                // Packs type and subtype into one number: type times 100 plus subtype. For
                // example, type 0 with subtype 13 gives 13, and type 1 with subtype 0 gives 100.
                // The value -1 means there was no context or no active network.
                return networkinfo.getType() * 100 + networkinfo.getSubtype();
            }
        }
        return -1;
    }

    /**
     * 分辨率 X_1920_1080
     */
    private static String getPX(Context context) {
        StringBuffer st = new StringBuffer();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels; // 得到宽度
        int height = dm.heightPixels; // 得到高度
        // Width comes before height, as read from the current display metrics. For example, 1080
        // by 1920 gives X_1080_1920.
        st.append(PREFIX).append(width).append("_").append(height);
        return st.toString();
    }

    /**
     * 获取指定包的版本名，失败时返回"1"
     */
    private static String getPackageVersion(Context context, String name) {
        // Returned unchanged when the package isn't found or the lookup throws.
        String version = "1";
        try {
            version = context.getPackageManager()
                    .getPackageInfo(name, 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Returns the device ID Base64-encoded. It returns an empty string when the ID is absent or
     * reading it throws.
     */
    private static String getSafeIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (null != telephonyManager) {
                String deviceId = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    imei = Base64Codec.encodeString(deviceId);
                }
            }
        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        }
        return imei;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 获取app基本信息
     *
     * @param context
     * @param thirdAppName
     * @param sdkName
     * @param sdkVersion
     */
    public static HashMap<String, String> getStatisticMap(Context context,
                                                          String thirdAppName, String sdkName, String sdkVersion) {
        // Builds the statistics live from the device. Any exception stops filling at that point,
        // and the partial map is returned.
        HashMap<String, String> ua = new HashMap<String, String>();
        try {
            // 手机分辨率
            ua.put("xcloud_px", getPX(context));
            // 第三方的应用名称和版本号
            ua.put("xcloud_appname", thirdAppName);
            // thirdAppName is looked up as a package name, so if that package isn't installed the
            // version is "1".
            ua.put("xcloud_appversion",
                    getPackageVersion(context, thirdAppName));
            // 平台的名称和版本号
            ua.put("xcloud_sdkname", sdkName);
            ua.put("xcloud_sdkversion", sdkVersion);
            // 主流手机型号：品牌+机型型号
            ua.put("xcloud_model", Build.MODEL);
            // 内置包的信息
            ua.put("xcloud_framename", context.getPackageName());
            ua.put("xcloud_frameversion",
                    getPackageVersion(context, context.getPackageName()));
            // 手机系统版本号
            ua.put("xcloud_swv", Build.VERSION.RELEASE);
            // 网络连接类型
            ua.put("xcloud_network_type", getNetworkType(context) + "");
            // 客户端标识
            ua.put("xcloud_wise_cuid", getXUID(context));
            ua.put("xcloud_imei", getSafeIMEI(context));
            ua.put("xcloud_channel", getEncryptedCID(context));
        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        }
        return ua;
    }

    /**
     * Copies the same keys from accountInfo extras, adding xcloud_enc_type and leaving out
     * xcloud_wise_cuid, which buildParams adds on every call. Each key is stored even when its
     * extra is absent, with whatever getExtra returns for it.
     */
    public static HashMap<String, String> getStatisticMap(AccountInfo accountInfo) {
        HashMap<String, String> ua = new HashMap<String, String>();
        try {
            // 手机分辨率
            insert(ua, "xcloud_px", accountInfo);
            // 第三方的应用名称和版本号
            insert(ua, "xcloud_appname", accountInfo);
            insert(ua, "xcloud_appversion", accountInfo);
            // 平台的名称和版本号
            insert(ua, "xcloud_sdkname", accountInfo);
            insert(ua, "xcloud_sdkversion", accountInfo);
            // 主流手机型号：品牌+机型型号
            insert(ua, "xcloud_model", accountInfo);
            // 内置包的信息
            insert(ua, "xcloud_framename", accountInfo);
            insert(ua, "xcloud_frameversion", accountInfo);
            // 手机系统版本号
            insert(ua, "xcloud_swv", accountInfo);
            // 网络连接类型
            insert(ua, "xcloud_network_type", accountInfo);
            // 客户端标识
            insert(ua, "xcloud_imei", accountInfo);
            insert(ua, "xcloud_channel", accountInfo);
            insert(ua, "xcloud_enc_type", accountInfo);

        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        }
        return ua;
    }

    public static String getThirdAppName() {
        return appName;
    }

    /**
     * 获取User Agent信息
     *
     * @param context       Activity或Service的Context
     * @param thirdAppName  第三方应用名，比如：com.baidu.netdisk
     * @param sdkName       sdk名字，一般为cloudstorage
     * @param sdkVersion        sdk版本
     * @return 格式：X_宽_高_a1_系统版本_SDK级别_应用名_应用版本_sdk名字_sdk版本_机型内置包的名称_内置包的版本号_
     */
    public static String getXUA(Context context, String thirdAppName, String sdkName, String sdkVersion) {
        StringBuffer sb = new StringBuffer();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels; // 得到宽度
        int height = dm.heightPixels; // 得到高度

        // 分辨率
        sb.append(PREFIX).append(width).append("_").append(height)
                .append("_").append(PLATFORM_IDENTITY).append("_");
        // android系统版本
        sb.append(Build.VERSION.RELEASE).append("_")
                .append(Build.VERSION.SDK_INT).append("_");
        // 第三方的应用名称和版本号
        String versionName = "";
        // Get app version from third app (based on third app)
        try {
            // If this lookup fails, the version stays empty rather than "1" as in
            // getPackageVersion.
            versionName = context.getPackageManager().getPackageInfo(thirdAppName, 0).versionName;
        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        }

        sb.append(thirdAppName).append("_").append(versionName).append("_");
        // 平台的名称和版本号
        sb.append(sdkName).append("_").append(sdkVersion)
                .append("_");
        // 主流机型
        sb.append(Build.MODEL);

        // 内置包的名称和版本号
        try {
            // If the host package lookup throws, its name and version are left out entirely.
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            sb.append(packageName).append("_").append(versionName).append("_");
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Reads the saved client ID. On first use it generates one with generateUID and commits it, so
     * later calls return the same value while the preferences are kept.
     */
    public static String getXUID(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String uid = mPrefs.getString(KEY_UID, "");
        boolean generate = false;
        if (TextUtils.isEmpty(uid)) {
            generate = true;
            if (TextUtils.isEmpty(uid)) {
                uid = StatisticUtil.generateUID(context);
            }
        }

        if (generate) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_UID, uid);
            editor.commit();
        }
        return uid;
    }

    /**
     * Logs each key and value at warning level, then stores them.
     */
    private static void insert(HashMap<String, String> ua, String key, AccountInfo accountInfo) {
        PCSLog.w(TAG, "================" + key + ":" + accountInfo.getExtra(key));
        ua.put(key, accountInfo.getExtra(key));
    }

    /**
     * Returns the cached channel if one is set. Otherwise it reads the first line of the channel
     * file. A null or empty result is not cached, so the read is tried again on the next call.
     */
    public static String loadChannelIDFromFile(Context context) {
        if (!TextUtils.isEmpty(mChannelID)) {
            return mChannelID;
        }

        InputStream is = null;
        BufferedReader br = null;
        try {
            is = loadRes(context, DEFAULT_FILE_PATH);
            if (is == null) {
                is = loadRes(context, INTERNAL_FILE_PATH);
            }
            // Only the first line is used, and readLine gives null for an empty file.
            br = new BufferedReader(new InputStreamReader(is));
            mChannelID = br.readLine();
        } catch (IOException e) {
            PCSLog.w(TAG, e.getMessage());
        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one doesn't skip the
            // other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mChannelID;
    }

    /**
     * Tries three sources in order: the app's assets, then the context class's class loader with
     * the plain name, then the same loader with a leading slash. Returns null when none of them
     * finds the file.
     */
    private static InputStream loadRes(Context context, String file) {
        InputStream is = null;
        try {
            try {
                is = context.getAssets().open(file);
            } catch (IOException e) {
                PCSLog.w(TAG, e.getMessage());
            }
            if (is == null) {
                is = context.getClass().getClassLoader()
                        .getResourceAsStream(file);
            }
            if (is == null) {
                is = context.getClass().getClassLoader()
                        .getResourceAsStream("/" + file);
            }
        } catch (Exception e) {
            PCSLog.w(TAG, e.getMessage());
        }
        return is;
    }

    public static void setSdkVersion(String sdkVersion) {
        // The field is static, so the new value applies to every later getSdkVersion call in the
        // process.
        StatisticUtil.sdkVersion = sdkVersion;
    }

    public static void setThirdAppName(String thirdAppName) {
        StatisticUtil.appName = thirdAppName;
    }
}

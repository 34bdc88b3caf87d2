/*
 * Gathers device and app details for statistics: a key/value param map, a compact user-agent
 * string, a user ID persisted in shared preferences and a channel ID that is AES-encrypted when a
 * key is known. The channel ID is read from a packaged asset or class-loader resource and cached
 * in the instance. The user ID is built from device identifiers plus random digits and hashed with
 * MD5. It serves both as a param and as part of the channel encryption password. Most lookups
 * catch their failures and fall back to defaults or leave values empty.
 */
package com.baidu.xcloud.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.pcs.identity.codec.Base64Codec;
import com.baidu.pcs.identity.codec.Md5Util;
import com.baidu.xcloud.common.log.ILogger;
import com.baidu.xcloud.common.log.LoggerFactory;
import com.talletia.backup.cloudbackup.archive.AesCrypto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Random;

/**
 * A Util Class for XCloud statistic params.
 *
 */
public final class StatisticUtil {
	private static final ILogger log = LoggerFactory.getLogger("Statistic");
	private static final String PLATFORM_IDENTITY="a1";
	private static final String CID_FILE_PATH="channel";
	private static final String DEFAULT_CID="1000";
	private static final String PREFIX="X_";
	private static final String PREFS_NAME="xcloud_identity";
	private static final String KEY_UID="xcloud_uid";
	
	private String mAppName;
	private String mSdkName;
	private String mSdkVersion;
	
	private String mChannelID;
	private String mChannelFilePath;

	private Context mContext;
	private String mPrivateKey;

	/**
	 * @param context
	 * @param channelFilePath
	 * @param privateKey
	 * @param appName 集成SDK的APP包名
	 * @param sdkName SDK的包名
	 * @param sdkVersion 集成的SDK版本，与SDK包名对应。
	 */
	public StatisticUtil(Context context, String channelFilePath, String privateKey, String appName, String sdkName, String sdkVersion) {
		mContext = context;
		// A null path falls back to the asset name "channel". A null key is looked up from the SDK
		// package name and stays null for unrecognised names, which later leaves the channel ID
		// unencrypted.
		mChannelFilePath = channelFilePath!=null?channelFilePath:CID_FILE_PATH;
		mPrivateKey = privateKey!=null?privateKey:getPrivateKey(sdkName);
		mAppName = appName;
		mSdkName = sdkName;
		mSdkVersion = sdkVersion;
	}
	/**
	 * 获取sdk客户端信息
	 * @return
	 */
	public HashMap<String, String> getStatisticMap() {
		HashMap<String, String> tmp=new HashMap<String, String>();
		// All puts share one try block, so an exception from any lookup skips the remaining
		// entries and the partly filled map is returned.
		try {
			tmp.put("xcloud_px", getPX(mContext));// 分辨率
			tmp.put("xcloud_appname", mAppName);//集成sdk的app包名
			tmp.put("xcloud_appversion", getPackageVersion(mContext, mAppName));//接入sdk 的  App 版本
			tmp.put("xcloud_sdkname", mSdkName);// 当前使用的sdk包名
			tmp.put("xcloud_sdkversion", mSdkVersion);// 当前sdk版本
			tmp.put("xcloud_model", android.os.Build.MODEL); // 移动设备 型号
			tmp.put("xcloud_framename", mContext.getPackageName());
			tmp.put("xcloud_frameversion", getPackageVersion(mContext,mContext.getPackageName()));
			tmp.put("xcloud_swv",android.os.Build.VERSION.RELEASE);// 0S版本
			tmp.put("xcloud_network_type", "" + getNetworkType(mContext));
			tmp.put("wise_cuid", getXUID(mContext));// cuid uid
			tmp.put("xcloud_imei", getSafeIMEI(mContext));// imei
			tmp.put("xcloud_channel", getEncryptedCID());
		} catch (Exception e) {
			log.w("getStatisticMap error.", e);
		}
		return tmp;
	}
	
	/**
	 * A non-empty value set here is returned by later channel lookups instead of the file
	 * contents.
	 */
	public void setChannelID(String channelID) {
		mChannelID = channelID;
	}

	public String getEncryptedCID() {

		// A null or empty result, including a channel file with no first line, becomes "1000".
		String cid=loadChannelIDFromFile();
		if(TextUtils.isEmpty(cid)) cid=DEFAULT_CID;
		
		//返回加密后的ChannelID
		if(!TextUtils.isEmpty(mPrivateKey)) {
			try {
				// The password joins the SDK key with the persisted user ID, so the ciphertext
				// differs per user. If encryption throws, the plain channel ID is returned.
				String pwd=mPrivateKey+getXUID(mContext);
				cid = AesCrypto.encryptString(cid, pwd);
			}catch(Exception e) {
				log.e("encrypt ChannelID error.", e);
			}
		}
		
		return cid;
	}
	
	private String loadChannelIDFromFile() {
		// Only a non-empty cached value short-circuits. An empty or null file result is stored but
		// triggers a reload on the next call.
		if (!TextUtils.isEmpty(mChannelID)) {
			return mChannelID;
		}
		mChannelID = loadChannelIDFromFile(mContext, mChannelFilePath);
		return mChannelID;
	}
	

	
	/**
	 * Returns the first line of the located resource, which is null for an empty file. If no
	 * resource is found, loadRes gives null and building the reader throws, so the catch falls
	 * through to "1000".
	 */
	private static String loadChannelIDFromFile(Context context, String filePath) {
		String cid = DEFAULT_CID;
		if (TextUtils.isEmpty(filePath))
			return cid;

		InputStream is = null;
		BufferedReader br = null;
		try {
			is = loadRes(context, filePath);
			br = new BufferedReader(new InputStreamReader(is));
			return br.readLine();
		} catch (Exception e) {
			log.w("loadChannelIDFromFile error.", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					log.w("close ChannelID IO error.", e);
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					log.w("close ChannelID IO error.", e);
				}
			}
		}

		return cid;
	}
	
	
	/**
	 * Lookup order is the asset as given, the asset with the leading slash toggled, the
	 * class-loader resource as given, then toggled. A missing asset counts as a null lookup. The
	 * result is null if every lookup yields null or any lookup throws.
	 */
	private static InputStream loadRes(Context context, String file) {
		InputStream is = null;
		try {
			is = openAsset(context, file);
			if(is==null) {
				if(file.startsWith("/")) {
					is = openAsset(context, file.substring(1));
				}else {
					is = openAsset(context, "/"+file);
				}
			}
			
			if(is==null) {
				is = context.getClass().getClassLoader().getResourceAsStream(file);
			}
			
			if(is==null) {
				if(file.startsWith("/")) {
					is = context.getClass().getClassLoader().getResourceAsStream(file.substring(1));
				}else {
					is = context.getClass().getClassLoader().getResourceAsStream("/"+file);
				}
			}
		} catch (Exception e) {
			log.w("load ChannelID from file error.", e);
		}
		return is;
	}
	
	/**
	 * Any failure, including a missing asset, becomes null so that loadRes can try the next
	 * candidate path.
	 */
	private static InputStream openAsset(Context context, String file) {
		try {
			return context.getAssets().open(file);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取分辨率
	 * 
	 * @return
	 */
	private static String getPX(Context context) {
		StringBuffer sb = new StringBuffer();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		sb.append(PREFIX);
		sb.append(width);
		sb.append("_");
		sb.append(height);

		return sb.toString();
	}


	/**
	 * Encodes the connection as type times 100 plus subtype. A mobile LTE link (type 0, subtype
	 * 13) gives 13 and Wi-Fi (type 1, subtype 0) gives 100. The result is -1 when there is no
	 * context or no active network.
	 */
	private static int getNetworkType(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				int netType = activeNetInfo.getType();
				int netSubtype = activeNetInfo.getSubtype();
				return netType * 100 + netSubtype;
			}
		}
		return -1;
	}
	
	private static String getPackageVersion(Context context, String packeageName) {
		// Any lookup failure, such as a package that is not installed, leaves the default "1".
		String versionName = "1";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packeageName, 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	
	/**
	 * UID是唯一标识用户的ID，使用UID来标记用户
	 * @param context
	 * @return
	 */
	private static String getXUID(Context context) {
		// The ID is generated once and committed synchronously, so later calls reading the same
		// preferences file get the same value.
		SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uid=mSettings.getString(KEY_UID, "");
		if(TextUtils.isEmpty(uid)) {

			if(TextUtils.isEmpty(uid)) {
				uid=generateUID(context);
			}
			
			SharedPreferences.Editor editor=mSettings.edit();
			editor.putString(KEY_UID, uid);
			editor.commit();
		}
		return uid;
	}
	/**
	 * 生成主字串规则：PREFIX+设备IMEI+“-”ANDROIDID+“|”+RANDOM(10)
	 * 然后MD5生成32位字符串
	 * @param context
	 * @return
	 */
	private static String generateUID(Context context) {
		String deviceID = getDeviceID(context);
		Random random = new Random();
		StringBuffer sb = new StringBuffer(10);
		for(int i=0;i<10;i++){
			int r = random.nextInt(10);
			sb.append(r);
		}
		String randomStr=sb.toString();
		// With device ID "0-0" and digits "4821039576", raw is "X_0-0|4821039576". The hex MD5 of
		// its UTF-8 bytes is returned, or raw itself if hashing yields null.
		String raw=PREFIX+deviceID+"|"+randomStr;
		byte[] result=Md5Util.md5Utf8(raw);
		String md5_result=raw;
		if(result!=null) {
			md5_result=Md5Util.toHex(result);
		}
		return md5_result;
	}
	
	private static String getDeviceID(Context context) {
		String IMEI=null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm!=null) {
				IMEI = tm.getDeviceId();
			}
		}catch (Exception e) {
			log.w(e.getMessage());
		}
		// A missing IMEI becomes "0". Otherwise its characters are reversed, so "12345" is used as
		// "54321".
		if(TextUtils.isEmpty(IMEI)) {
			IMEI="0";
		}else {
			StringBuffer sb=new StringBuffer(IMEI);
			IMEI=sb.reverse().toString();
		}
		String ANDROID_ID=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(TextUtils.isEmpty(ANDROID_ID)) {
			ANDROID_ID="0";
		}
		// The result has the form "<reversed IMEI>-<Android ID>", each part "0" when unavailable,
		// for example "0-0".
		return IMEI+"-"+ANDROID_ID;
	}
	
	/**
	 * Returns the IMEI Base64-encoded, or an empty string when there is no telephony service, no
	 * IMEI or the call throws, as with a missing permission.
	 */
	private static String getSafeIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm!=null) {
				String IMEI=tm.getDeviceId();
				if(!TextUtils.isEmpty(IMEI)) {
					return Base64Codec.encodeString(IMEI);
				}
			}
		}catch (Exception e) {
			log.w(e.getMessage());
		}
		return "";
	}
	
	/**
	 * Reads the default "channel" file without using or filling any instance cache.
	 */
	public static String loadChannelIDFromFile(Context context) {
		return loadChannelIDFromFile(context, CID_FILE_PATH);
	}	
	
	
	public String getXUA() {
		// Produces "X_<w>_<h>_a1_<release>_<api>_<app>_<appVersion>_<sdk>_<sdkVersion>_<model>",
		// followed by the host package and its version. The appVersion is empty when the app is
		// not found.
		StringBuffer sb=new StringBuffer();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		sb.append(PREFIX);
		sb.append(width);
		sb.append("_");
		sb.append(height);
		sb.append("_");
		sb.append(PLATFORM_IDENTITY);
		sb.append("_");
		String androidVersion=android.os.Build.VERSION.RELEASE;
		int aPINumber=android.os.Build.VERSION.SDK_INT;
		sb.append(androidVersion);
		sb.append("_");
		sb.append(aPINumber);
		sb.append("_");
		String versionName="";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mAppName, 0);
			versionName=pInfo.versionName;
			
		}catch (Exception e) {
			log.w(e.getMessage());
		}
		sb.append(mAppName);
		sb.append("_");
		sb.append(versionName);
		sb.append("_");
		sb.append(mSdkName);
		sb.append("_"); 
		sb.append(mSdkVersion);
		sb.append("_");
		String deviceModel=android.os.Build.MODEL;
		sb.append(deviceModel);
		// The host package and version are appended only if their lookup succeeds. On failure that
		// whole tail is left out.
		try {
			String xuid=mContext.getPackageName();
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(xuid, 0);
			String xversion = pInfo.versionName;
			sb.append(xuid);
			sb.append("_");
			sb.append(xversion);
			sb.append("_");
			
		}catch(Exception e) {
		}
		return sb.toString();
	}
	
	public  String getXUID() {
		return getXUID(mContext);
	}
	
	/**
	 * Matches the SDK package name case-insensitively in order, and the first match wins. Any
	 * other name, or null, yields null.
	 */
	public static String getPrivateKey(String sdkPkgName){
		String key = null;
		if ("com.baidu.xcloud.message".equalsIgnoreCase(sdkPkgName)
				|| "com.baidu.xcloud.contact".equalsIgnoreCase(sdkPkgName)
				|| "com.baidu.xcloud.contactbackup".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_PIM_KEY";
		} else if ("com.baidu.xloud.cloudstorage".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_PCS_KEY";
		} else if ("com.baidu.xcloud.gallery".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_GALLERY_KEY";
		} else if ("com.baidu.xcloud.appbackup".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_BACKUP_KEY";
		} else if ("com.baidu.xcloud.appbackup".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_BACKUP_KEY";
		} else if ("com.baidu.xcloud.album".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_ALBUM_KEY";
		} else if ("com.baidu.devicesecurity".equalsIgnoreCase(sdkPkgName)) {
			key = "PLACEHOLDER_DS_KEY";
		}
		return key;
	}
}

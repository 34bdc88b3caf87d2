/*
 * Fetches update information for the app from an HTTP server. getUpdateInfo chains three steps:
 * buildRequestJson describes the app as a one-element JSON array, postRequest sends that text as a
 * Java-serialized String and reads a serialized String back, and parseUpdateInfo turns the first
 * element of the reply array into an UpdateApkInfo. Each step logs the failures it catches and
 * returns null. parseUpdateInfo returns null for a null reply, so a failure in the request or the
 * reply usually ends as a null result.
 */
package com.talletia.backup.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUpdateInfoProvider implements UpdateInfoProvider
{
	private static final String SERVER_URL = "http://appupgrade.example:10003/appupgrade/multiupdate";
	private static final String KEY_VERSION_CODE = "versionCode";
	private static final String KEY_VERSION_NAME = "versionName";
	private static final String KEY_HAS_UPDATE = "hasUpdate";
	/**
	 * Key of the download URL in the server reply; parseUpdateInfo appends device parameters to
	 * its value before storing it.
	 */
	private static final String KEY_UPDATE_URL = "ZTE_AutoUpdate_Url";
	private static final String KEY_SIZE = "size";
	private static final String KEY_SUMMARY = "summary";

	/**
	 * Both prefixes start with '&', so appendDeviceParams joins them to the reply URL as it is and
	 * never adds a '?'.
	 */
	private static final String FROM_PARAM = "&from=";
	private static final String IMEI_PARAM = "&imei=";

	private static final String KEY_APP_DESCRIPTION = "appDescription";

	/**
	 * Returns the reply text, or null when the response code is not 200, the body does not start
	 * with a serialized String header, or any step throws.
	 */
	private String postRequest(String jsonRequest)
	{
		ObjectOutputStream oos;
		ObjectInputStream ois = null;
		String responseString = null;
		HttpURLConnection conn = null;
		try
		{
			// The update server is a setting, "update_url", that defaults to the public one.
			URL url = new URL(PreferenceManager.getDefaultSharedPreferences(BackupApplication.getContext())
					.getString("update_url", SERVER_URL));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestMethod("POST");
			conn.connect();
			// writeObject wraps the JSON text in Java serialization form, with its stream header,
			// so the body is not raw JSON bytes.
			oos = new ObjectOutputStream(conn.getOutputStream());
			oos.writeObject(jsonRequest);
			oos.flush();
			oos.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = new BufferedInputStream(conn.getInputStream());
				// Only a stream whose header announces a String is deserialized; anything else is
				// closed and the method returns null.
				if (isSerializedString(inputStream))
				{
					ois = new ObjectInputStream(inputStream);
					responseString = ois.readObject().toString();
				}
				else
				{
					inputStream.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return responseString;
	}

	/**
	 * Peeks at the first five bytes: the two-byte magic, the two-byte version and the type code of
	 * the first object. It then rewinds so that ObjectInputStream reads the whole header again.
	 * The mark limit of 5 matches the bytes read, and mark/reset relies on the BufferedInputStream
	 * passed in. A body shorter than five bytes makes readShort or readByte throw EOFException,
	 * which postRequest catches.
	 */
	private static boolean isSerializedString(InputStream in) throws IOException
	{
		in.mark(5);
		DataInputStream data = new DataInputStream(in);
		short magic = data.readShort();
		short version = data.readShort();
		byte type = data.readByte();
		in.reset();
		return magic == ObjectStreamConstants.STREAM_MAGIC
				&& version == ObjectStreamConstants.STREAM_VERSION
				&& (type == ObjectStreamConstants.TC_STRING || type == ObjectStreamConstants.TC_LONGSTRING);
	}

	/**
	 * Reads only the first element of the reply array; an empty array, a missing key or a wrong
	 * type throws JSONException and yields null. The setters run in order, so if a key after
	 * versionCode is missing, setVersionCode has already stored the code in preferences even
	 * though null is returned.
	 */
	private UpdateApkInfo parseUpdateInfo(String receiveJson)
	{
		UpdateApkInfo updateApkInfo = null;

		if (null != receiveJson)
		{
			try
			{
				UpdateApkInfo info = new UpdateApkInfo();
				JSONArray jsonArray = new JSONArray(receiveJson);
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				info.setHasUpdate(jsonObj.getBoolean(KEY_HAS_UPDATE));
				info.setVersionName(jsonObj.getString(KEY_VERSION_NAME));
				info.setVersionCode(jsonObj.getString(KEY_VERSION_CODE));
				info.setUrl(appendDeviceParams(jsonObj.getString(KEY_UPDATE_URL)));
				info.setSize(jsonObj.getLong(KEY_SIZE));
				info.setFeature(jsonObj.getString(KEY_SUMMARY));
				updateApkInfo = info;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Logger.error(e.getMessage());
			}
		}
		return updateApkInfo;
	}

	/**
	 * Reads the appDescription string from this app's manifest meta-data and pairs it with the
	 * version of the separate package held by MmiPackageInfo. Missing meta-data or a missing
	 * description throws inside the try and gives null.
	 */
	private String buildRequestJson()
	{
		String value = null;
		try
		{
			ApplicationInfo appInfo = BackupApplication.getContext().getPackageManager()
					.getApplicationInfo(BackupApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);

			String appDescription = appInfo.metaData.getString(KEY_APP_DESCRIPTION);

			UpdateRequest updateRequest = new UpdateRequest();
			updateRequest.setAppInfo(appDescription, MmiPackageInfo.getVersionName(), MmiPackageInfo.getVersionCode());
			JSONArray array = new JSONArray();
			array.put(updateRequest);
			value = array.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
		return value;
	}

	/**
	 * Example: origin 'a?x=1' becomes 'a?x=1&from=' + Build.DEVICE + '&imei=' + the device id. If
	 * reading the id throws SecurityException or returns null, the text 'null' is appended,
	 * because string concatenation prints a null reference that way.
	 */
	private String appendDeviceParams(String origin)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) BackupApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try
		{
			imei = mTelephonyMgr.getDeviceId();
		}
		catch (SecurityException e)
		{
			Logger.error(e.getMessage());
		}
		return origin + FROM_PARAM + Build.DEVICE + IMEI_PARAM + imei;
	}

	/**
	 * Does the network request synchronously, so it blocks the calling thread until the reply is
	 * read or fails.
	 */
	@Override
	public UpdateApkInfo getUpdateInfo()
	{
		String json = buildRequestJson();
		String receiveJson = postRequest(json);
		return parseUpdateInfo(receiveJson);
	}
}

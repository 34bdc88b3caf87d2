/*
 * Asks an update server whether a newer build of this app exists and turns the answer into an
 * UpdateApkInfo. getUpdateApkInfo runs three steps in a fixed order. It builds a one-element JSON
 * array from the manifest's appDescription metadata and the current version name and code. It
 * POSTs that array as a Java-serialized String. It then parses the serialized String reply as
 * JSON. Each step logs its own failures and hands back null, and a null reply makes parsing return
 * null, so callers must check for null.
 */
package com.talletia.backup.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdaterNew implements UpdaterInterface {
    private static final String HOST_url = "http://upgrade.example:10003/appupgrade/multiupdate";
    /**
     * IMEI and DOWNLOAD_SOURCE begin with an ampersand, so they form separate parameters only if
     * the reply's download URL already has a query part; generateNewUrl appends them to that URL,
     * never to the request address.
     */
    private static final String IMEI = "&imei=";
    private static final String DOWNLOAD_SOURCE = "&from=";
    /**
     * Key of the manifest meta-data entry that getRequestStr reads to describe this app to the
     * server.
     */
    private static final String APP_DESCRIPTION = "appDescription";

    //需要解析的服务器返回字段
    private static final String FIELD_hasUpdate = "hasUpdate";
    /**
     * These keys and hasUpdate above must all be present in the reply's first object, because
     * parseRespondStr reads all six with throwing getters, so one missing key makes the whole
     * result null.
     */
    private static final String FIELD_versionName = "versionName";
    private static final String FIELD_versionCode = "versionCode";
    private static final String FIELD_ZTE_AutoUpdate_Url = "ZTE_AutoUpdate_Url";
    private static final String FIELD_size = "size";
    private static final String FIELD_summary = "summary";

    //从服务器获取最新版本信息
    @Override
    public UpdateApkInfo getUpdateApkInfo() {
        // getRequestStr may return null after a failure, and that null is still passed on and
        // sent.
        String reqStr = getRequestStr();
        String respondStr = getRespondStr(reqStr);
        return parseRespondStr(respondStr);
    }

    //与服务器获取连接，并接收服务器信息
    private String getRespondStr(String myJsonReqStr) {
        String resStr = null;
        HttpURLConnection httpCon = null;
        ObjectInputStream objInputStream = null;

        try {
            // The update server is a setting, "update_url", that defaults to the public one.
            URL url = new URL(PreferenceManager.getDefaultSharedPreferences(BackupApplication.getContext())
                    .getString("update_url", HOST_url));
            httpCon = (HttpURLConnection) url.openConnection();
            // Output has to be enabled before connect so the POST body can be written, and caching
            // is off so every check reaches the server.
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setUseCaches(false);
            httpCon.setRequestProperty("Content-type", "application/json");
            httpCon.setRequestMethod("POST");
            httpCon.connect();

            // Despite the JSON content type, the body is the request String in Java serialization
            // format, stream header included, not raw JSON text.
            ObjectOutputStream objOutputStream = new ObjectOutputStream(httpCon.getOutputStream());
            objOutputStream.writeObject(myJsonReqStr);
            objOutputStream.flush();
            objOutputStream.close();

            // Any status other than 200 leaves resStr null without reading a body.
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpCon.getInputStream();
                // The overrides let readObject yield only a String: any other class name, or any
                // proxy, throws InvalidClassException, which the catch below turns into a null
                // result.
                objInputStream = new ObjectInputStream(inputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in response");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in response");
                    }
                };
                Object inputObj = objInputStream.readObject();
                resStr = inputObj.toString();
            }

        } catch (Exception e) {
            // Connection, serialization and class-check failures all end here with resStr still
            // null.
            e.printStackTrace();
            Logging.e(e.getMessage());
        } finally {
            // Cleanup runs on both paths; objInputStream is still null when the status was not 200
            // or the stream header could not be read.
            if (objInputStream != null) {
                try {
                    objInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }

        return resStr;
    }

    //生成请求服务器的参数
    private String getRequestStr() {
        String myJsonReqStr = null;
        try {
            PackageManager productPacketManager = BackupApplication.getContext().getPackageManager();
            ApplicationInfo appInfo = productPacketManager.getApplicationInfo(BackupApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data, and the resulting
            // exception is caught below, so this method returns null.
            String msg = appInfo.metaData.getString(APP_DESCRIPTION);

            ZTEJSONObject infoObject = new ZTEJSONObject();

            infoObject.parseAppDescription(msg, AppVersionInfo.getVersionName(), AppVersionInfo.getVersionCode());
            JSONArray paraArr = new JSONArray();
            // The request is a one-element array, and the reply is likewise read only at index 0.
            paraArr.put(infoObject);

            myJsonReqStr = paraArr.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Logging.e(e.getMessage());
        }

        return myJsonReqStr;
    }

    //解析服务器返回数据
    private UpdateApkInfo parseRespondStr(String strJson) {

        // A null reply comes from a non-200 status or a failed exchange, and it is returned as
        // null before any JSON work.
        if (strJson == null)
            return null;

        UpdateApkInfo upApkInfo = null;
        try {
            upApkInfo = new UpdateApkInfo();

            // An empty array, a reply that is not an array, or a missing key throws JSONException,
            // and the partly filled UpdateApkInfo is dropped in favour of null.
            JSONArray jArray = new JSONArray(strJson);
            JSONObject jObject = jArray.getJSONObject(0);

            upApkInfo.setHasUpdate(jObject.getBoolean(FIELD_hasUpdate));
            upApkInfo.setVersionName(jObject.getString(FIELD_versionName));
            upApkInfo.setVersionCode(jObject.getString(FIELD_versionCode));
            upApkInfo.setUrl(generateNewUrl(jObject.getString(FIELD_ZTE_AutoUpdate_Url)));
            upApkInfo.setSize(jObject.getLong(FIELD_size));
            upApkInfo.setFeature(jObject.getString(FIELD_summary));
        } catch (JSONException e) {
            e.printStackTrace();
            Logging.e(e.getMessage());
            return null;
        }

        return upApkInfo;
    }

    //在下载包的地址中添加下载源和IMEI信息
    private String generateNewUrl(String autoUpdateUrl) {
        String newUrl = null;

        // getDeviceId throws SecurityException when the app lacks phone-state permission; that
        // case is only logged here.
        TelephonyManager telephonyManager = (TelephonyManager) BackupApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Logging.e(e.getMessage());
        }
        // Example: reply URL u on device d with IMEI 123 gives u&from=d&imei=123; if getDeviceId
        // threw, imei is still null and concatenation appends the text null.
        newUrl = autoUpdateUrl + DOWNLOAD_SOURCE + Build.DEVICE + IMEI + imei;

        return newUrl;
    }
}

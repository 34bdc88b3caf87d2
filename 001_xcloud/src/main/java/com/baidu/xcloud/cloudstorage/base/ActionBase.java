/*
 * Provides the shared base for cloud-storage actions. Static state is shared by every instance:
 * the server base URLs, the retry count and the Android Context. Each instance holds its own
 * account and statistics identifiers. Outgoing data is turned into form-encoded query strings or
 * into a single "param" pair whose value is a JSON object with a "list" array. sendHttpRequest
 * runs one request and stores any exception message instead of throwing. The parse methods read
 * the entity as a string and build a JSON object: if error_code is present they copy the code and
 * error_msg, otherwise they set code 0 and fill the bean. Any exception becomes the bean's
 * message. Call setAccountInfo before buildParams so the account's identifiers reach the query
 * string.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.AudioMetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskProgressResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskListResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskProgressInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.CommonFileInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.DiffResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DifferEntryInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ImageMetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ThumbnailResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.VideoMetaResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper state and methods for subclasses; nothing here performs a storage operation by itself.
 */
public class ActionBase {
	public static final String TAG = "BaiduPCSActionBase";
    /**
     * One Context is shared by all instances. addExtraInfoToURL passes it to StatisticUtil, and
     * statistics parameters are added only while it is non-null.
     */
    protected static Context mContext = null;

    /**
     * Static, so a change made through setMaxRequestRetriesNumber applies to every instance at
     * once.
     */
    protected static int Max_Retries = 3;
	/**
	 * Base for the extension API; it ends with a slash, so paths appended to it must not start
	 * with one.
	 */
	static String XlcoundRequestUrl = "http://pcs.baidu.com/rest/2.0/xcloud/ext/";
	/**
	 * Base for the main REST API; unlike XlcoundRequestUrl it has no trailing slash, so appended
	 * parts must begin with "/" or "?".
	 */
	protected  static String PCSRequestUrl = "https://pcs.baidu.com/rest/2.0/pcs";
    /**
     * The two values mUploadSameNameFile can hold besides null: replace the existing file, or
     * store the upload as a new copy.
     */
    protected static final String OVER_WRITE = "overwrite";
    protected static final String RENAME = "newcopy";
	protected static final String Key_AccessToken = "access_token";
    /**
     * Statistics identifiers, each appended as X_CID, X_UA or X_UID only when non-empty.
     * setAccountInfo fills mUa and mUid, while mTn is only set through setTn.
     */
    private String mTn = null;
    private String mUa = null;
    private String mUid = null;
    protected static final String ACCOUNT_KEY_CHANNEL_ID = "channelID";
    protected static final String ACCOUNT_KEY_XUA = "xcloudUA";
    protected static final String ACCOUNT_KEY_XUID = "xcloudUid";
    private static final String KEY_X_CID = "X_CID";
    private static final String KEY_X_UA = "X_UA";
    private static final String KEY_X_UID = "X_UID";

    /**
     * Generic request keys; Key_Param names the form field that carries the JSON body built by the
     * buildBodyParams methods.
     */
    protected static final String Key_Method = "method";
    protected static final String Key_Path = "path";
    protected static final String Key_Param = "param";

    static final String Command_Service = "services";
    static final String Command_Stream = "stream";
    protected static final String Command_File = "file";
    static final String Command_Thumbnail = "thumbnail";
    static final int DEFAULT_MAX_RETRIES = 3;

    /**
     * Keys read from response JSON. Key_ErrorCode decides on every parse path whether a body is
     * treated as an error.
     */
    static final String Key_Content_Md5 = "content-md5";
    static final String Key_Content_CRC32 = "content-crc32";
    static final String Key_Slice_Md5 = "slice-md5";
    static final String Key_ErrorCode = "error_code";
    static final String Key_ErrorMessage = "error_msg";
    static final String Key_Files_List = "list";
    /**
     * Metadata keys for parseMetaResponse. They are instance fields rather than constants, so a
     * subclass that changes one changes what parseMetaResponse looks up.
     */
    private String Key_ArtistName = "artistName";
    private String Key_AlbumTitle = "albumTitle";
    private String Key_AlbumArtist = "albumArtist";
    public String Key_AlbumArt = "albumArt";
    private String Key_Composer = "composer";
    private String Key_TrackTitle = "trackTitle";
    private String Key_TrackNumber = "trackNumber";
    private String Key_DateTaken = "dateTaken";
    private String Key_Compilation = "compilation";
    private String Key_Date = "date";
    private String Key_Genre = "genre";
    private String Key_Cateogry = "cateogry";
    private String Key_Duration = "duration";
    private String Key_Resolution = "resolution";
    private String Key_Latitude = "latitude";
    private String Key_Longitude = "longitude";
    private String Key_Entries = "entries";
    private String Key_HasMore = "has_more";
    private String Key_Reset = "reset";
    private String Key_Cursor = "cursor";
    private String Key_isDeleted = "isdelete";
    private String Key_MediaType = "mediaType";
    private String Key_HasThumbnail = "hasThumbnail";
    /**
     * Compared with equals against the mediaType string, so matching is exact and case-sensitive.
     */
    private String Value_Media_Audio = "audio";
    private String Value_Media_Video = "video";
    private String Value_Media_Image = "image";
    /**
     * Charset name used both for form-encoding query parameters and for URL-decoding the diff
     * cursor.
     */
    protected String Encoding_UTF8 = "utf8";
    /**
     * Key_BlockList is read after Key_MD5 and writes the same blockList field, so it takes
     * precedence when a body has both.
     */
    protected static final String Key_BlockList = "block_list";
    private static final String Key_Files_Path = "path";
    private static final String Key_Size = "size";
    private static final String Key_CTime = "ctime";
    private static final String Key_MTime = "mtime";
    private static final String Key_IsDir = "isdir";
    private static final String Key_HasSubFolder = "ifhassubdir";
    private static final String Key_FsId = "fsid";


    /**
     * Keys for cloud download task bodies. The "total" and "result" values are read as strings and
     * converted with Integer.parseInt.
     */
    static final String Key_Task_Info_List = "task_info";
    static final String Value_Total_Task = "total";
    static final String Key_Task_Id = "task_id";
    static final String Key_Query_Result = "result";
    static final String Key_Request_Id = "request_id";
    private String Key_Source_Url = "source_url";
    private String Key_Save_Path = "save_path";
    private String Key_Rate_Limit = "rate_limit";
    private String Key_Timeout = "timeout";
    private String Key_Callback = "callback";
    private String Key_Status = "status";
    private String Key_Create_Time = "create_time";
    private String Key_Start_Time = "start_time";
    private String Key_Finished_Size = "finished_size";
    private String Key_File_Size = "file_size";
    private String Key_Finished_Time = "finish_time";

    /**
     * Key_Extra names the object holding the from/to list in a copy or move result;
     * parseFileFromToExtraInfo reads it.
     */
    private static final String Key_Extra = "extra";
    static final String Key_From = "from";
    static final String Key_to = "to";

    static final String Value_File_Length = "content-length";

    /**
     * Source of the access token and of the statistics extras. It is per instance and may be null
     * until setAccountInfo is called.
     */
    protected AccountInfo mAccountInfo = null;

    static final String Key_MD5 = "md5";

    /**
     * Returns the shared Context, which stays null until setContext gets a non-null value.
     */
    public static Context getConext() {
        return mContext;
    }

    /**
     * First non-null Context wins: later calls are ignored once one is stored, so the process
     * keeps the first Context it was given. A null argument while none is stored changes nothing.
     */
    public static void setContext(final Context gotContext) {
        if(mContext == null) {
            mContext = gotContext;
        }
    }

    /**
     * Points the requests at another PCS server (scheme, host and port, e.g. "http://127.0.0.1:8080").
     * Null or empty keeps the current one.
     */
    public static void setServer(String server) {
        if (!TextUtils.isEmpty(server)) {
            PCSRequestUrl = server + "/rest/2.0/pcs";
            XlcoundRequestUrl = server + "/rest/2.0/xcloud/ext/";
        }
    }

    /**
     * Returns the shared retry limit, 3 unless changed.
     */
    static int getMaxRequestRetriesNumber() {
        return Max_Retries;
    }

    static void setMaxRequestRetriesNumber(int retries){
        // Zero or negative counts are logged and ignored, so the limit always stays at least 1.
        if(retries <= 0) {
            PCSLog.e(TAG, "maxRetries must >0");
        } else {
            Max_Retries = retries;
        }
    }

    /**
     * same-name policy for uploads, set by setUploadSameNameFile()
	 */
	public String mUploadSameNameFile = null;

    /**
     * Maps the enum to the string the server expects. A null argument leaves the previous value
     * untouched, while any enum value other than overWrite or rename clears it to null.
     */
    public void setUploadSameNameFile(ActionInfo.PCSUploadSameNameFile sameNamePolicy) {
        PCSLog.w(TAG, "setUploadSameNameFile()----begin");
        if(sameNamePolicy != null) {
            switch (sameNamePolicy) {
                case overWrite:
                    mUploadSameNameFile = OVER_WRITE;
                    break;
                case rename:
                    mUploadSameNameFile = RENAME;
                    break;
                default:
                    mUploadSameNameFile = null;
                    break;
            }
        }
        PCSLog.w(TAG, "setUploadSameNameFile()----end-- sameNamePolicy:" + (mUploadSameNameFile==null? "" :mUploadSameNameFile));
    }

    /**
     * Wraps pairs into one form field. For one pair with source "/a" and target "/b", the value of
     * "param" is {"list":[{"from":"/a","to":"/b"}]}. Key order inside each object follows HashMap
     * iteration, not insertion. infoList must not be null; an empty list yields {"list":[]}.
     */
    protected List<NameValuePair> buildBodyParamsWithFromTo(List<FileFromToInfo> infoList) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < infoList.size(); ++i) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            FileFromToInfo info = infoList.get(i);
            paramMap.put(Key_From, info.getSource());
            paramMap.put(Key_to, info.getTarget());
            jsonArray.put(new JSONObject(paramMap));
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Key_Files_List, jsonArray);
        JSONObject object = new JSONObject(map);
        // Returns a new one-element list, so callers can add more pairs before passing it to
        // buildParams.
        params.add(new BasicNameValuePair(ActionBase.Key_Param, object.toString()));
        return params;
    }

    /**
     * Appends to the caller's list in place, so calling it twice on one list adds the identifiers
     * twice. StatisticUtil may add further pairs for the given account when a Context is set.
     */
    private void addExtraInfoToURL(List<NameValuePair> params, AccountInfo accountInfo) {
        if(params!=null) {
            if (!TextUtils.isEmpty(mTn)) {
                params.add(new BasicNameValuePair(KEY_X_CID, mTn));
            }
            if (!TextUtils.isEmpty(mUa)) {
                params.add(new BasicNameValuePair(KEY_X_UA, mUa));
            }
            if (!TextUtils.isEmpty(mUid)) {
                params.add(new BasicNameValuePair(KEY_X_UID, mUid));
            }
            if (mContext != null) {
                StatisticUtil.buildParams(mContext,params,accountInfo);
            }
        }
    }

    /**
     * build url parameters to string.
     * (format:key1=name1&key2=name2)
     * @param params: source data with url parameters.
     * @return the encoded parameters, or null if there are none or encoding failed
     */
    private String buildParams(List<NameValuePair> params, AccountInfo accountInfo, boolean isBuildExtraInfo) {
        String reVal = null;
        // An empty or null list yields null, and in that case no identifiers are appended even
        // when isBuildExtraInfo is true.
        if (params != null && params.size() > 0) {
            try {
                if(isBuildExtraInfo){
                    // The identifiers must be appended before encoding so they appear in the
                    // returned string.
                    addExtraInfoToURL(params, accountInfo);
                }
                // Form encoding escapes reserved characters. For example, a pair path="/a b"
                // becomes "path=%2Fa+b", with pairs joined by "&".
                reVal = EntityUtils.toString(new UrlEncodedFormEntity(params,
                        Encoding_UTF8));
            } catch (UnsupportedEncodingException e) {
                // Any encoding failure is printed and the method returns null, so callers must
                // handle a null query string.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reVal;
    }

    /**
     * Uses the current account and always appends the statistics identifiers, which mutates
     * params.
     */
    protected String buildParams(List<NameValuePair> params) {
        return  buildParams(params, mAccountInfo, true);
    }

    /**
     * Same shape as buildBodyParamsWithFromTo but with one "path" per entry, and the caller names
     * the form field. For ["/a","/b"] the value is {"list":[{"path":"/a"},{"path":"/b"}]}.
     */
    protected List<NameValuePair> buildBodyParamsWithList(List<String> infoList, String paramName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < infoList.size(); ++i) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put(Key_Path, infoList.get(i));
            jsonArray.put(new JSONObject(paramMap));
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Key_Files_List, jsonArray);
        JSONObject object = new JSONObject(map);
        params.add(new BasicNameValuePair(paramName, object.toString()));
        return params;
    }

    /**
     * Result of one HTTP attempt. On success response is set and message stays null; on a caught
     * exception response is null and message holds the text. Both stay null when no request was
     * given.
     */
    protected static class PCSRawHTTPResponse {
        public HttpResponse response = null;
        public String message = null;

        public PCSRawHTTPResponse() {
        }
    }

    /**
     * Builds a fresh client from HttpClientFactory for each call and executes the request once.
     * The caller owns the returned response and must consume its entity.
     */
    protected PCSRawHTTPResponse sendHttpRequest(HttpRequestBase requestBase) {
        PCSRawHTTPResponse retVal = new PCSRawHTTPResponse();
        if (requestBase != null) {
            HttpClient httpClient = HttpClientFactory.makeHttpClient();

            // Browser-compatible cookie handling is set before execute so it applies to this
            // request.
            HttpClientParams.setCookiePolicy(
                    httpClient.getParams(),
                    org.apache.http.client.params.CookiePolicy.BROWSER_COMPATIBILITY);
            if (httpClient != null) {
                try {
                    // Only NullPointerException, ClientProtocolException and IOException are
                    // turned into a message; other runtime exceptions propagate to the caller.
                    retVal.response = httpClient.execute(requestBase);
                } catch (NullPointerException e) {
                    PCSLog.w(TAG, "message1:" + e.getMessage());
                    retVal.message = e.getMessage();
                } catch (ClientProtocolException e) {
                    PCSLog.w(TAG, "message2:" + e.getMessage());
                    retVal.message = e.getMessage();
                } catch (IOException e) {
                    PCSLog.w(TAG, "message3:" + e.getMessage());
                    retVal.message = e.getMessage();
                }
            }
        }
        return retVal;
    }

    /**
     * A null object returns a bean untouched by this method. For example,
     * {"error_code":5,"error_msg":"x"} gives code 5 and message "x", and {} gives code 0.
     */
    protected SimpleResponse parseSimplefiedResponse(JSONObject jsonObject){
        SimpleResponse response = new SimpleResponse();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Key_ErrorCode)) {
                    response.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                    if (jsonObject.has(Key_ErrorMessage)) {
                        response.setMessage(jsonObject.getString(Key_ErrorMessage));
                    }
                } else {
                    response.setErrorCode(0);
                }
            } catch (JSONException e) {
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Reads the whole entity as text and delegates to the String overload. A read or parse failure
     * returns a fresh bean carrying only that exception's message.
     */
    protected SimpleResponse parseSimplefiedResponse(HttpResponse response) {
        SimpleResponse baseResponse = new SimpleResponse();
        String errMsg = null;
        if (response != null) {
            try {
                baseResponse = parseSimplefiedResponse(EntityUtils.toString(response.getEntity()));
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            }
        }
        if (errMsg != null) {
            baseResponse.setMessage(errMsg);
        }
        return baseResponse;
    }

    /**
     * Null or empty text returns a fresh bean; malformed JSON sets the parser's message on it.
     */
    protected SimpleResponse parseSimplefiedResponse(String string) {
        SimpleResponse baseResponse = new SimpleResponse();
        if (string != null && string.length() > 0) {
            try {
                baseResponse = parseSimplefiedResponse(new JSONObject(string));
            } catch (JSONException e) {
                baseResponse.setMessage(e.getMessage());
            }
        }
        return baseResponse;
    }

    /**
     * Closes and logs any IOException instead of throwing, so it can be used in cleanup paths;
     * null is ignored.
     */
    protected void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                PCSLog.e(TAG, "error in closeInputStream  for: " + e);
                e.printStackTrace();
            }
        }
    }

    protected void closeRandomAccessFile(RandomAccessFile randomAccessFile) {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                PCSLog.e(TAG, "error in closeRandomAccessFile  for: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills only the fields whose keys are present, so absent keys keep the bean's defaults.
     * "isdir" and "ifhassubdir" are integers where any non-zero value means true.
     */
    protected CommonFileInfo parseCommonFileInfoByJSONObject(JSONObject jsonObject) {
        CommonFileInfo info = new CommonFileInfo();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Key_MD5)) {
                    info.blockList = jsonObject.getString(Key_MD5);
                }
                if (jsonObject.has(Key_BlockList)) {
                    info.blockList = jsonObject.getString(Key_BlockList);
                }
                if (jsonObject.has(Key_Files_Path)) {
                    info.path = jsonObject.getString(Key_Files_Path);
                }
                if (jsonObject.has(Key_Size)) {
                    info.size = jsonObject.getLong(Key_Size);
                }
                if (jsonObject.has(Key_CTime)) {
                    info.cTime = jsonObject.getLong(Key_CTime);
                }
                if (jsonObject.has(Key_MTime)) {
                    info.mTime = jsonObject.getLong(Key_MTime);
                }
                if (jsonObject.has(Key_IsDir)) {
                    info.isDir = (jsonObject.getInt(Key_IsDir) != 0);
                }
                if (jsonObject.has(Key_HasSubFolder)) {
                    info.hasSubFolder = (jsonObject.getInt(Key_HasSubFolder) != 0);
                }
                if (jsonObject.has(Key_FsId)) {
                    info.fsId = jsonObject.getLong(Key_FsId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Parses one task entry. "result" is read with getString and then Integer.parseInt, so a
     * non-numeric value throws NumberFormatException, which this method does not catch.
     */
    protected CloudDownloadTaskInfo parseCloudDownloadTaskInfoByJSONObject(JSONObject jsonObject) {
        CloudDownloadTaskInfo info = new CloudDownloadTaskInfo();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Key_Task_Id)) {
                    info.taskId = jsonObject.getString(Key_Task_Id);
                }
                if (jsonObject.has(Key_Query_Result)) {
                    info.queryResult = Integer.parseInt(jsonObject.getString(Key_Query_Result));
                }
                if (jsonObject.has(Key_Source_Url)) {
                    info.sourceUrl = jsonObject.getString(Key_Source_Url);
                }
                if (jsonObject.has(Key_Save_Path)) {
                    info.savePath = jsonObject.getString(Key_Save_Path);
                }
                if (jsonObject.has(Key_Rate_Limit)) {
                    info.rateLimit = jsonObject.getLong(Key_Rate_Limit);
                }
                if (jsonObject.has(Key_Timeout)) {
                    info.timeout = jsonObject.getLong(Key_Timeout);
                }
                if (jsonObject.has(Key_Callback)) {
                    info.callback = jsonObject.getString(Key_Callback);
                }
                if (jsonObject.has(Key_Status)) {
                    info.status = jsonObject.getInt(Key_Status);
                }
                if (jsonObject.has(Key_Create_Time)) {
                    info.createTime = jsonObject.getLong(Key_Create_Time);
                }

            } catch (JSONException e) {
            }
        }
        return info;
    }

    /**
     * Reads the same keys as parseCloudDownloadTaskInfoByJSONObject and fills the same bean type.
     */
    protected CloudDownloadTaskInfo parseCloudDownloadTaskStatusInfoByJSONObject(JSONObject jsonObject) {
        CloudDownloadTaskInfo info = new CloudDownloadTaskInfo();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Key_Task_Id)) {
                    info.taskId = jsonObject.getString(Key_Task_Id);
                }
                if (jsonObject.has(Key_Query_Result)) {
                    info.queryResult = Integer.parseInt(jsonObject.getString(Key_Query_Result));
                }
                if (jsonObject.has(Key_Source_Url)) {
                    info.sourceUrl = jsonObject.getString(Key_Source_Url);
                }
                if (jsonObject.has(Key_Save_Path)) {
                    info.savePath = jsonObject.getString(Key_Save_Path);
                }
                if (jsonObject.has(Key_Rate_Limit)) {
                    info.rateLimit = jsonObject.getLong(Key_Rate_Limit);
                }
                if (jsonObject.has(Key_Timeout)) {
                    info.timeout = jsonObject.getLong(Key_Timeout);
                }
                if (jsonObject.has(Key_Callback)) {
                    info.callback = jsonObject.getString(Key_Callback);
                }
                if (jsonObject.has(Key_Status)) {
                    info.status = jsonObject.getInt(Key_Status);
                }
                if (jsonObject.has(Key_Create_Time)) {
                    info.createTime = jsonObject.getLong(Key_Create_Time);
                }

            } catch (JSONException e) {
            }
        }
        return info;
    }

    /**
     * Progress entry: times and sizes come from JSON longs. "result" goes through
     * Integer.parseInt, as in the task info parser.
     */
    protected CloudDownloadTaskProgressInfo parseCloudDownloadTaskProgressInfoByJSONObject(
            JSONObject jsonObject) {
        CloudDownloadTaskProgressInfo info = new CloudDownloadTaskProgressInfo();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Key_Task_Id)) {
                    info.taskId = jsonObject.getString(Key_Task_Id);
                }
                if (jsonObject.has(Key_Query_Result)) {
                    info.queryResult = Integer.parseInt(jsonObject.getString(Key_Query_Result));
                }
                if (jsonObject.has(Key_Status)) {
                    info.status = jsonObject.getInt(Key_Status);
                }
                if (jsonObject.has(Key_Create_Time)) {
                    info.createTime = jsonObject.getLong(Key_Create_Time);
                }
                if (jsonObject.has(Key_Start_Time)) {
                    info.startTime = jsonObject.getLong(Key_Start_Time);
                }
                if (jsonObject.has(Key_Finished_Size)) {
                    info.finishedSize = jsonObject.getLong(Key_Finished_Size);
                }
                if (jsonObject.has(Key_File_Size)) {
                    info.fileSize = jsonObject.getLong(Key_File_Size);
                }
                if (jsonObject.has(Key_Finished_Time)) {
                    info.finishedTime = jsonObject.getLong(Key_Finished_Time);
                }

            } catch (JSONException e) {
            }
        }
        return info;
    }

    /**
     * Parses a task list. For example, {"total":"2","task_info":[{...},{...}]} gives totalTaskNum
     * 2 and a list of two beans, while "total" of "0" leaves list null even if task_info is
     * present.
     */
    protected CloudDownloadTaskListResponse parseCloudDownloadTaskListResponse(
            HttpResponse response) {
        CloudDownloadTaskListResponse baseResponse = new CloudDownloadTaskListResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        baseResponse.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        baseResponse.setErrorCode(0);

                        if (jsonObject.has(Value_Total_Task)) {
                            // "total" is read as a string and parsed, so a non-numeric value
                            // raises NumberFormatException, which none of the catch clauses
                            // handle.
                            baseResponse.totalTaskNum = Integer.parseInt(jsonObject
                                    .getString(Value_Total_Task));
                        }
                        if (jsonObject.has(Key_Request_Id)) {
                            baseResponse.requestId = jsonObject.getString(Key_Request_Id);
                        }
                        if (baseResponse.totalTaskNum > 0 && jsonObject.has(Key_Task_Info_List)) {
                            JSONArray dataArray = jsonObject.getJSONArray(Key_Task_Info_List);
                            baseResponse.list = new ArrayList<CloudDownloadTaskInfo>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                CloudDownloadTaskInfo info = parseCloudDownloadTaskInfoByJSONObject(dataArray
                                        .getJSONObject(i));
                                baseResponse.list.add(info);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            }
        }
        // Always overwrites the message, so on success it is explicitly set to null.
        baseResponse.setMessage(errMsg);
        return baseResponse;
    }

    /**
     * task_info is an object keyed by task id. The caller's taskIdList decides which entries are
     * read and in what order. For ids ["7","9"] the list holds the progress for key "7" and then
     * for key "9".
     */
    protected CloudDownloadQueryTaskProgressResponse parseCloudDownloadTaskProgressInfoResponse(
            HttpResponse response, List<String> taskIdList) {
        CloudDownloadQueryTaskProgressResponse baseResponse = new CloudDownloadQueryTaskProgressResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        baseResponse.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        baseResponse.setErrorCode(0);

                        if (jsonObject.has(Key_Request_Id)) {
                            baseResponse.requestId = jsonObject.getString(Key_Request_Id);
                        }
                        if (jsonObject.has(Key_Task_Info_List)) {
                            baseResponse.list = new ArrayList<CloudDownloadTaskProgressInfo>();
                            JSONObject dataObject = jsonObject.getJSONObject(Key_Task_Info_List);
                            // An id missing from task_info makes getJSONObject throw
                            // JSONException. The list then keeps only the entries before it, and
                            // the exception text becomes the message.
                            for (int i = 0; i < taskIdList.size(); i++) {
                                CloudDownloadTaskProgressInfo info = parseCloudDownloadTaskProgressInfoByJSONObject(dataObject
                                        .getJSONObject(taskIdList.get(i)));
                                // The key used for lookup overrides any task_id inside the entry,
                                // so each bean carries the id the caller asked for.
                                info.taskId = taskIdList.get(i);
                                baseResponse.list.add(info);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            }
        }
        baseResponse.setMessage(errMsg);
        return baseResponse;
    }

    /**
     * Same lookup-by-id scheme as the progress parser, but each entry is parsed into a
     * CloudDownloadTaskInfo. A missing id stops the loop with a JSONException message.
     */
    protected CloudDownloadQueryTaskStatusResponse parseCloudDownloadTaskStatusInfoResponse(
            HttpResponse response, List<String> taskIdList) {
        CloudDownloadQueryTaskStatusResponse baseResponse = new CloudDownloadQueryTaskStatusResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        baseResponse.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        baseResponse.setErrorCode(0);

                        if (jsonObject.has(Key_Request_Id)) {
                            baseResponse.requestId = jsonObject.getString(Key_Request_Id);
                        }
                        if (jsonObject.has(Key_Task_Info_List)) {
                            baseResponse.list = new ArrayList<CloudDownloadTaskInfo>();
                            JSONObject dataObject = jsonObject.getJSONObject(Key_Task_Info_List);
                            for (int i = 0; i < taskIdList.size(); i++) {
                                CloudDownloadTaskInfo info = parseCloudDownloadTaskInfoByJSONObject(dataObject
                                        .getJSONObject(taskIdList.get(i)));
                                info.taskId = taskIdList.get(i);
                                baseResponse.list.add(info);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            }
        }
        baseResponse.setMessage(errMsg);
        return baseResponse;
    }

    /**
     * Parses an incremental change listing: has_more and reset flags, a cursor for the next call,
     * and entries keyed by path.
     */
    protected DiffResponse parseDiffResponse(HttpResponse response) {
        DiffResponse diffResponse = new DiffResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        diffResponse.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        diffResponse.setErrorCode(0);
                        if (jsonObject.has(Key_HasMore)) {
                            diffResponse.hasMore = jsonObject.getBoolean(Key_HasMore);
                        }
                        if (jsonObject.has(Key_Reset)) {
                            diffResponse.isReseted = jsonObject.getBoolean(Key_Reset);
                        }
                        if (jsonObject.has(Key_Cursor)) {
                            String cursor = jsonObject.getString(Key_Cursor);
                            if (cursor != null && cursor.length() > 0) {
                                // The cursor arrives URL-encoded and is decoded before storing.
                                // For example, "a%2Fb" becomes "a/b", and a literal "+" would turn
                                // into a space. An empty cursor leaves the field unset.
                                diffResponse.cursor = URLDecoder.decode(cursor, Encoding_UTF8);
                            }
                        }
                        if (jsonObject.has(Key_Entries)) {
                            JSONObject entries = jsonObject.getJSONObject(Key_Entries);
                            if (entries != null) {
                                diffResponse.entries = new ArrayList<DifferEntryInfo>();
                                // Entries come back in the JSONObject's key iteration order, which
                                // need not match the order in the body.
                                for (Iterator<String> keyIterator = entries.keys(); keyIterator != null
                                        && keyIterator.hasNext();) {
                                    String key = keyIterator.next();
                                    DifferEntryInfo entryInfo = new DifferEntryInfo();
                                    JSONObject enterInfoObject = entries.getJSONObject(key);
                                    if (enterInfoObject != null) {
                                        entryInfo.commonFileInfo = parseCommonFileInfoByJSONObject(enterInfoObject);
                                        // The entry's key is taken as the path, replacing any
                                        // "path" read from the entry object.
                                        entryInfo.commonFileInfo.path = key;
                                        if (enterInfoObject.has(Key_isDeleted)) {
                                            // isdelete is an integer flag; any non-zero value
                                            // marks the path as deleted.
                                            entryInfo.isDeleted = enterInfoObject
                                                    .getInt(Key_isDeleted) != 0;
                                        }
                                        diffResponse.entries.add(entryInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            }
        }
        diffResponse.setMessage(errMsg);
        return diffResponse;
    }

    /**
     * Parses a directory listing. Each element of "list" becomes a CommonFileInfo, and without the
     * key the list stays null, not empty.
     */
    protected ListInfoResponse parseListResponse(HttpResponse response) {
        ListInfoResponse listResponse = new ListInfoResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        listResponse.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        listResponse.setErrorCode(0);

                        if (jsonObject.has(Key_Files_List)) {
                            JSONArray dataArray = jsonObject.getJSONArray(Key_Files_List);
                            listResponse.list = new ArrayList<CommonFileInfo>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                CommonFileInfo commonFileInfo = parseCommonFileInfoByJSONObject(dataArray
                                        .getJSONObject(i));
                                listResponse.list.add(commonFileInfo);
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            }
        }
        listResponse.setMessage(errMsg);
        return listResponse;
    }

    /**
     * Parses the result of a from/to operation. Unlike the other parsers, "extra" is read even
     * when error_code is present, so a partial result can carry both an error code and the pairs
     * that were processed.
     */
    protected FileFromToResponse parseFileFromToExtraInfo(HttpResponse response) {
        FileFromToResponse fileFromToResponse = new FileFromToResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        fileFromToResponse.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        fileFromToResponse.setErrorCode(0);
                    }

                    if (jsonObject.has(Key_Extra)) {
                        JSONObject extra = jsonObject.getJSONObject(Key_Extra);
                        if (extra != null) {
                            // Once "extra" exists it must contain "list"; otherwise getJSONArray
                            // throws and the exception text replaces any error_msg already read.
                            JSONArray dataArray = extra.getJSONArray(Key_Files_List);
                            // An empty array leaves list null, so callers see null rather than an
                            // empty list.
                            if (dataArray != null && dataArray.length() > 0) {
                                fileFromToResponse.list = new ArrayList<FileFromToInfo>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    FileFromToInfo info = new FileFromToInfo();
                                    if (object != null) {
                                        if (object.has(Key_From)) {
                                            info.setSource(object.getString(Key_From));
                                        }

                                        if (object.has(Key_to)) {
                                            info.setTarget(object.getString(Key_to));
                                        }

                                        fileFromToResponse.list.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            }
        }
        fileFromToResponse.setMessage(errMsg);
        return fileFromToResponse;
    }

    /**
     * Returns null when the object is null or has neither error_code nor "list". An error body
     * returns a plain MetaResponse with the code and message.
     */
    protected MetaResponse parseMetaResponse(JSONObject fileObject) {
        if (fileObject != null) {
            MetaResponse.MediaType mediaType = MetaResponse.MediaType.Media_Unknown;
            MetaResponse response = null;
            try {
                if (fileObject.has(Key_ErrorCode)) {
                    response = new MetaResponse();
                    response.setErrorCode(fileObject.getInt(Key_ErrorCode));
                    if (fileObject.has(Key_ErrorMessage)) {
                        response.setMessage(fileObject.getString(Key_ErrorMessage));
                    }
                } else if (fileObject.has(Key_Files_List)) {
                    JSONArray dataArray = fileObject.getJSONArray(Key_Files_List);
                    // Only the first element of "list" is used; an empty array returns null.
                    if (dataArray != null && dataArray.length() > 0) {
                        JSONObject object = dataArray.getJSONObject(0);
                        if (object != null) {
                            // The mediaType string chooses the subclass. Values other than
                            // "audio", "video" or "image", or a missing key, fall to the default
                            // branch with type Media_Unknown.
                            if (object.has(Key_MediaType)) {
                                String mediaTypeString = object.getString(Key_MediaType);
                                if (mediaTypeString.equals(Value_Media_Audio)) {
                                    mediaType = MetaResponse.MediaType.Media_Audio;
                                } else if (mediaTypeString.equals(Value_Media_Video)) {
                                    mediaType = MetaResponse.MediaType.Media_Video;
                                } else if (mediaTypeString.equals(Value_Media_Image)) {
                                    mediaType = MetaResponse.MediaType.Media_Image;
                                }
                            }

                            switch (mediaType) {
                                case Media_Audio:
                                    AudioMetaResponse audioResponse = new AudioMetaResponse();
                                    response = audioResponse;

                                    // getBoolean accepts JSON booleans or the strings "true" and
                                    // "false"; any other value throws JSONException and ends
                                    // parsing.
                                    if (object.has(Key_HasThumbnail)) {
                                        audioResponse.hasthumbnail = object.getBoolean(Key_HasThumbnail);
                                    }

                                    if (object.has(Key_ArtistName)) {
                                        audioResponse.artistName = object.getString(Key_ArtistName);
                                    }

                                    if (object.has(Key_AlbumTitle)) {
                                        audioResponse.albumTitle = object.getString(Key_AlbumTitle);
                                    }
                                    if (object.has(Key_AlbumArtist)) {
                                        audioResponse.albumArtist = object.getString(Key_AlbumArtist);
                                    }
                                    if (object.has(Key_AlbumArt)) {
                                        audioResponse.albumArt = object.getString(Key_AlbumArt);
                                    }
                                    if (object.has(Key_Composer)) {
                                        audioResponse.composer = object.getString(Key_Composer);
                                    }
                                    if (object.has(Key_TrackTitle)) {
                                        audioResponse.trackTitle = object.getString(Key_TrackTitle);
                                    }
                                    if (object.has(Key_TrackNumber)) {
                                        audioResponse.trackNumber = object.getLong(Key_TrackNumber);
                                    }
                                    if (object.has(Key_Duration)) {
                                        audioResponse.duration = object.getLong(Key_Duration);
                                    }
                                    if (object.has(Key_Compilation)) {
                                        audioResponse.compilation = object.getString(Key_Compilation);
                                    }
                                    if (object.has(Key_Date)) {
                                        audioResponse.date = object.getString(Key_Date);
                                    }
                                    if (object.has(Key_Genre)) {
                                        audioResponse.genre = object.getString(Key_Genre);
                                    }
                                    break;
                                case Media_Video:
                                    VideoMetaResponse videoResponse = new VideoMetaResponse();
                                    response = videoResponse;
                                    if (object.has(Key_HasThumbnail)) {
                                        videoResponse.hasthumbnail = object.getBoolean(Key_HasThumbnail);
                                    }
                                    if (object.has(Key_Resolution)) {
                                        videoResponse.resolution = object.getString(Key_Resolution);
                                    }
                                    if (object.has(Key_Duration)) {
                                        videoResponse.duration = object.getLong(Key_Duration);
                                    }
                                    if (object.has(Key_DateTaken)) {
                                        videoResponse.dateTaken = object.getLong(Key_DateTaken);
                                    }
                                    if (object.has(Key_Cateogry)) {
                                        videoResponse.cateogry = object.getString(Key_Cateogry);
                                    }
                                    break;
                                case Media_Image:
                                    ImageMetaResponse imageResponse = new ImageMetaResponse();
                                    response = imageResponse;
                                    if (object.has(Key_DateTaken)) {
                                        imageResponse.dateTaken = object.getLong(Key_DateTaken);
                                    }
                                    if (object.has(Key_Resolution)) {
                                        imageResponse.resolution = object.getString(Key_Resolution);
                                    }
                                    if (object.has(Key_Latitude)) {
                                        imageResponse.latitude = object.getDouble(Key_Latitude);
                                    }
                                    if (object.has(Key_Longitude)) {
                                        // Stored in the bean's longtitude field.
                                        imageResponse.longtitude = object.getDouble(Key_Longitude);
                                    }
                                    break;
                                default:
                                    response = new MetaResponse();
                            }

                            // Set for every media type after the switch. Common file fields come
                            // from the same element as the media fields, so both describe one
                            // file.
                            response.type = mediaType;
                            response.setErrorCode(0);
                            response.commonFileInfo = parseCommonFileInfoByJSONObject(object);
                        }
                    }
                } else {
                    response = null;
                }
            } catch (JSONException e) {
                if (response != null) {
                    response.setMessage(e.getMessage());
                }
            }
            return response;
        }
        return null;
    }

    /**
     * A response without an entity returns a fresh FileInfoResponse. Read failures set the
     * exception message on the bean that existed at that point.
     */
    protected FileInfoResponse parseFileInfo(HttpResponse response) {
        FileInfoResponse fileInfo = new FileInfoResponse();
        if (response != null) {
            try {
                String result = null;
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    result = EntityUtils.toString(responseEntity);
                    fileInfo = parseFileInfoByJson(result);
                }
            } catch (ParseException e) {
                fileInfo.setMessage(e.getMessage());
            } catch (IOException e) {
                fileInfo.setMessage(e.getMessage());
            }
        }
        return fileInfo;
    }

    /**
     * On success commonFileInfo is filled from the same object. On error only the code and message
     * are set and commonFileInfo keeps its default.
     */
    protected FileInfoResponse parseFileInfoByJSONObject(JSONObject jsonObject) {
        FileInfoResponse fileInfo = new FileInfoResponse();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Key_ErrorCode)) {
                    fileInfo.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                    if (jsonObject.has(Key_ErrorMessage)) {
                        fileInfo.setMessage(jsonObject.getString(Key_ErrorMessage));
                    }
                } else {
                    fileInfo.setErrorCode(0);
                    fileInfo.commonFileInfo = parseCommonFileInfoByJSONObject(jsonObject);
                }
            } catch (JSONException e) {
                fileInfo.setMessage(e.getMessage());
            }
        }
        return fileInfo;
    }

    /**
     * Null or empty text returns a fresh bean; malformed JSON returns a bean carrying only the
     * parse message.
     */
    protected FileInfoResponse parseFileInfoByJson(String fileInfoJsonString) {
        FileInfoResponse fileInfo = new FileInfoResponse();
        if (fileInfoJsonString != null && fileInfoJsonString.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(fileInfoJsonString);
                fileInfo = parseFileInfoByJSONObject(jsonObject);
            } catch (JSONException e) {
                fileInfo.setMessage(e.getMessage());
            }
        }
        return fileInfo;
    }

    /**
     * Only the code and message are extracted. On success the message is set to the fixed text
     * "thumbnail generate ok." rather than null.
     */
    protected ThumbnailResponse parseThumbnailResponse(HttpResponse response) {
        ThumbnailResponse thumbnail = new ThumbnailResponse();
        String errMsg = null;
        if (response != null) {
            try {
                String strResponse = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject != null) {
                    if (jsonObject.has(Key_ErrorCode)) {
                        thumbnail.setErrorCode(jsonObject.getInt(Key_ErrorCode));
                        if (jsonObject.has(Key_ErrorMessage)) {
                            errMsg = jsonObject.getString(Key_ErrorMessage);
                        }
                    } else {
                        thumbnail.setErrorCode(0);
                        errMsg = "thumbnail generate ok.";
                    }
                }
            } catch (ParseException e) {
                errMsg = e.getMessage();
            } catch (IOException e) {
                errMsg = e.getMessage();
            } catch (JSONException e) {
                errMsg = e.getMessage();
            }
        }
        thumbnail.setMessage(errMsg);
        return thumbnail;
    }

    /**
     * Replaces the account used by buildParams and getAccessToken. A null account skips
     * setStatisticParameter, so mUa and mUid keep values taken from any earlier account.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        mAccountInfo = accountInfo;
        if (mAccountInfo != null) {
            setStatisticParameter();
        }
    }

    /**
     * Copies the X_UA and X_UID values from the account extras, overwriting any values set through
     * setUa or setUid. A missing extra becomes whatever getExtra returns for it.
     */
    private void setStatisticParameter() {
        mUa = mAccountInfo.getExtra(ACCOUNT_KEY_XUA);
        mUid = mAccountInfo.getExtra(ACCOUNT_KEY_XUID);
        String channelId = mAccountInfo.getExtra(ACCOUNT_KEY_CHANNEL_ID);
        if (!TextUtils.isEmpty(mUid) && !TextUtils.isEmpty(channelId)) {
        }
    }

    /**
     * Overrides the account-derived value until the next setAccountInfo with a non-null account.
     */
    void setUa(String ua) {
        mUa = ua;
    }

    /**
     * mTn is never derived from the account; this setter is its only source.
     */
    void setTn(String tn) {
        mTn = tn;
    }

    void setUid(String uid) {
        mUid = uid;
    }

    /**
     * Returns an empty string rather than null when no account is set.
     */
    public String getAccessToken() {
        return(mAccountInfo != null ? mAccountInfo.getToken() : "");
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }
}

/*
 * Turns each cloud disk call of the plug-in into one HTTP request. An ActionBase, or a subclass
 * such as MetaAction, SearchAction, CloudMatch or TokenLoginAction, holds the account. url builds
 * the PCS address from the method, the credentials and the call's name/value pairs. send adds the
 * BDUSS cookie and runs the request, and an ActionBase parser turns the answer into the call's
 * bean. answer and parseJson make sure that a request that got no HTTP answer still returns a
 * bean, with the failure message in it.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.AsyncTaskBaseBean;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskProgressResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskListResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DiffResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileLinkResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.LoginUrlResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.QuotaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ThumbnailResponse;

import java.io.FileDescriptor;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud storage calls of the plug-in. Each call builds its own action for the given account,
 * sends one PCS request and parses the answer into the response bean; failures come back as the
 * bean's error code and message.
 */
public class CloudStorageClient {
    /**
     * Only used as the log tag when the form body cannot be encoded.
     */
    private static final String TAG = "CloudStorageClient";
    private static final String Command_Quota = "quota";
    /**
     * Offline download commands sit under the service path, so their address reads
     * PCSRequestUrl/<service>/cloud_dl?method=add_task and so on.
     */
    private static final String Command_CloudDownload = ActionBase.Command_Service + "/cloud_dl";
    /**
     * The link calls use this command name, but against XlcoundRequestUrl rather than
     * PCSRequestUrl.
     */
    private static final String Command_Link = "file";

    /**
     * Made lazily by getInstance; the class has no instance fields, so the instance only gives
     * access to the methods.
     */
    private static CloudStorageClient mInstance = null;

    /**
     * Synchronized so that two threads asking first at the same moment get the same instance.
     */
    public static synchronized CloudStorageClient getInstance() {
        if (mInstance == null) {
            mInstance = new CloudStorageClient();
        }
        return mInstance;
    }

    /**
     * A plain ActionBase bound to the account; every call makes its own, so the accounts of two
     * calls never mix.
     */
    private static ActionBase action(AccountInfo accountInfo) {
        ActionBase action = new ActionBase();
        action.setAccountInfo(accountInfo);
        return action;
    }

    /**
     * PCS address of a command: method and credentials (access token, else app id), then the
     * given name/value pairs, then the statistic extras.
     */
    static String url(ActionBase action, String command, String method, String... pairs) {
        // The base gets a trailing slash so that the command becomes a path segment: command
        // "file" with method "list" gives PCSRequestUrl/file?method=list&... .
        return url(ActionBase.PCSRequestUrl + "/", action, command, method, pairs);
    }

    /**
     * Parameter order is method, then credentials, then the pairs. A non-empty access token wins;
     * without one, app_id comes from the account's "appid" extra, and with no account neither is
     * sent. Pairs are read two at a time, and an odd last element is dropped by the i + 1 < length
     * test: five elements give the pairs (0,1) and (2,3), and element 4 is ignored.
     */
    private static String url(String base, ActionBase action, String command, String method, String... pairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(ActionBase.Key_Method, method));
        if (!TextUtils.isEmpty(action.getAccessToken())) {
            params.add(new BasicNameValuePair(ActionBase.Key_AccessToken, action.getAccessToken()));
        } else if (action.getAccountInfo() != null) {
            params.add(new BasicNameValuePair("app_id", action.getAccountInfo().getExtra("appid")));
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // The query string comes from action.buildParams; this method adds no escaping of its own.
        return base + command + "?" + action.buildParams(params);
    }

    /** Sends the request with the account's BDUSS cookie, if it has one. */
    static ActionBase.PCSRawHTTPResponse send(ActionBase action, HttpRequestBase request) {
        AccountInfo accountInfo = action.getAccountInfo();
        // The cookie goes out only when the account has a non-empty "bduss" extra; otherwise the
        // request carries only what url put in it.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getExtra("bduss"))) {
            request.addHeader("Cookie", "BDUSS=" + accountInfo.getExtra("bduss"));
        }
        // The raw result holds either the HTTP response or, when there is none, the failure
        // message that answer and parseJson pass on.
        return action.sendHttpRequest(request);
    }

    /**
     * A null body leaves the POST without an entity. mkdir, the offline download calls and the
     * single link calls use this, since all their parameters travel in the URL.
     */
    private static HttpPost post(String url, List<NameValuePair> body) {
        HttpPost post = new HttpPost(url);
        if (body != null) {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                post.setEntity(new UrlEncodedFormEntity(body, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                PCSLog.e(TAG, e.getMessage());
            }
        }
        return post;
    }

    /** A request that got no answer keeps the message of its failure. */
    private static <T extends AsyncTaskBaseBean> T answer(T response, ActionBase.PCSRawHTTPResponse raw) {
        // The bean is the parser's result for raw.response, which may be null, so every parser
        // used with answer must return a bean even for a null answer; otherwise the setMessage
        // here would fail.
        if (raw.response == null) {
            response.setMessage(raw.message);
        }
        return response;
    }

    /** Error code and message of a JSON answer, and the answer itself, or null if there is none. */
    private static JSONObject parseJson(ActionBase action, ActionBase.PCSRawHTTPResponse raw, AsyncTaskBaseBean response) {
        // Reads the body as one JSON object, lets parseSimplefiedResponse pull the error code and
        // message out, and copies them onto the caller's bean. It returns the object so that the
        // caller can read its own fields. On a read or parse failure only the message is set, the
        // error code keeps the bean's default, and null tells the caller to skip its fields.
        if (raw.response == null) {
            response.setMessage(raw.message);
            return null;
        }
        try {
            JSONObject object = new JSONObject(EntityUtils.toString(raw.response.getEntity()));
            SimpleResponse simple = action.parseSimplefiedResponse(object);
            response.setErrorCode(simple.getErrorCode());
            response.setMessage(simple.getMessage());
            return object;
        } catch (Exception e) {
            response.setMessage(e.getMessage());
            return null;
        }
    }

    /**
     * by and order go to the server unchanged; MainTest lists with "name" and "desc".
     */
    public ListInfoResponse list(AccountInfo accountInfo, String path, String by, String order) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, new HttpGet(url(action, ActionBase.Command_File, "list",
                ActionBase.Key_Path, path, "by", by, "order", order)));
        return answer(action.parseListResponse(raw.response), raw);
    }

    /**
     * MetaAction returns an empty bean without a request when the path is empty.
     */
    public MetaResponse meta(AccountInfo accountInfo, String file, boolean showDirSize) {
        MetaAction action = new MetaAction();
        action.setAccountInfo(accountInfo);
        return action.meta(file, showDirSize);
    }

    /**
     * A POST with no body; the path travels in the URL.
     */
    public FileInfoResponse makeDir(AccountInfo accountInfo, String path) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, post(url(action, ActionBase.Command_File, "mkdir",
                ActionBase.Key_Path, path), null));
        return answer(action.parseFileInfo(raw.response), raw);
    }

    /**
     * Shared by copy, move and rename. method names the PCS method, and the source/target pairs go
     * into the form body through buildBodyParamsWithFromTo.
     */
    private FileFromToResponse fromTo(AccountInfo accountInfo, String method, List<FileFromToInfo> infos) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, post(url(action, ActionBase.Command_File, method),
                action.buildBodyParamsWithFromTo(infos)));
        return answer(action.parseFileFromToExtraInfo(raw.response), raw);
    }

    public FileFromToResponse copy(AccountInfo accountInfo, List<FileFromToInfo> infos) {
        return fromTo(accountInfo, "copy", infos);
    }

    public FileFromToResponse move(AccountInfo accountInfo, List<FileFromToInfo> infos) {
        return fromTo(accountInfo, "move", infos);
    }

    /** Each target is the new name of its source, in the source's folder. */
    public FileFromToResponse rename(AccountInfo accountInfo, List<FileFromToInfo> infos) {
        return fromTo(accountInfo, "rename", infos);
    }

    /**
     * The paths go into the form body under Key_Param, so any number of files or folders take one
     * request.
     */
    public SimpleResponse deleteFiles(AccountInfo accountInfo, List<String> files) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, post(url(action, ActionBase.Command_File, "delete"),
                action.buildBodyParamsWithList(files, ActionBase.Key_Param)));
        return answer(action.parseSimplefiedResponse(raw.response), raw);
    }

    public DiffResponse diff(AccountInfo accountInfo, String cursor) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, new HttpGet(url(action, ActionBase.Command_File, "diff",
                "cursor", TextUtils.isEmpty(cursor) ? "null" : cursor)));
        return answer(action.parseDiffResponse(raw.response), raw);
    }

    public QuotaResponse quota(AccountInfo accountInfo) {
        ActionBase action = action(accountInfo);
        QuotaResponse response = new QuotaResponse();
        // parseJson has already set the error code and message; only the two counters are read
        // here.
        JSONObject object = parseJson(action, send(action, new HttpGet(url(action, Command_Quota, "info"))), response);
        if (object != null) {
            // optLong gives 0 for a missing field, so a failed answer leaves both counters at 0.
            response.quota = object.optLong("quota");
            response.used = object.optLong("used");
        }
        return response;
    }

    /**
     * SearchAction builds and sends the request itself.
     */
    public ListInfoResponse search(AccountInfo accountInfo, String path, String key, boolean recursive, boolean hasDir) {
        SearchAction action = new SearchAction();
        action.setAccountInfo(accountInfo);
        return action.search(path, key, recursive, hasDir);
    }

    /** Files of one media type (image, video, audio, doc), from index start up to end. */
    public ListInfoResponse streamWithSpecificMediaType(AccountInfo accountInfo, String type, int start, int end) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, new HttpGet(url(action, ActionBase.Command_Stream, "list",
                "type", type, "start", String.valueOf(start), "limit", String.valueOf(end - start))));
        return answer(action.parseListResponse(raw.response), raw);
    }

    /** The thumbnail image comes back as the bitmap; an error answer is JSON. */
    public ThumbnailResponse thumbnail(AccountInfo accountInfo, String path, int quality, int width, int height) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, new HttpGet(url(action, ActionBase.Command_Thumbnail,
                "generate", ActionBase.Key_Path, path, "quality", String.valueOf(quality),
                "width", String.valueOf(width), "height", String.valueOf(height))));
        // Only a 200 answer with an image content type is decoded here. A JSON error answer, even
        // one with status 200, falls through to parseThumbnailResponse, as does a request with no
        // answer at all.
        if (raw.response != null && raw.response.getStatusLine().getStatusCode() == 200) {
            Header type = raw.response.getFirstHeader("Content-Type");
            if (type != null && type.getValue().startsWith("image/")) {
                ThumbnailResponse response = new ThumbnailResponse();
                try {
                    byte[] image = EntityUtils.toByteArray(raw.response.getEntity());
                    response.bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    // The error code is set to 0 only after the bytes have been read and decoded;
                    // an exception leaves the default code and puts its message into the bean.
                    response.setErrorCode(0);
                } catch (Exception e) {
                    response.setMessage(e.getMessage());
                }
                return response;
            }
        }
        return answer(action.parseThumbnailResponse(raw.response), raw);
    }

    /**
     * A non-empty policy must be an exact enum constant name, "overWrite" or "rename". Any other
     * text makes valueOf throw IllegalArgumentException out of this method instead of into the
     * bean. A null or empty policy leaves the action's setting unset. When the info carries a
     * descriptor, CloudMatch reads the content through it; otherwise it opens getSource() by path.
     */
    public FileInfoResponse cloudMatch(AccountInfo accountInfo, FileUpDownloadInfo info, String sameNamePolicy) {
        CloudMatch action = new CloudMatch();
        action.setAccountInfo(accountInfo);
        if (!TextUtils.isEmpty(sameNamePolicy)) {
            action.setUploadSameNameFile(ActionInfo.PCSUploadSameNameFile.valueOf(sameNamePolicy));
        }
        FileDescriptor fd = info.getTargetFD() != null ? info.getTargetFD().getFileDescriptor() : null;
        return action.cloudMatch(info.getSource(), info.getTarget(), fd);
    }

    /**
     * Unlike the other calls, failures here can propagate as exceptions instead of landing in the
     * bean.
     */
    public LoginUrlResponse getTokenLoginUrl(AccountInfo accountInfo, String apiSecret, String gotoUrl) throws Exception {
        TokenLoginAction action = new TokenLoginAction();
        action.setAccountInfo(accountInfo);
        return action.getTokenLoginUrl(apiSecret, gotoUrl);
    }

    /**
     * All task settings go into the URL and the POST has no body. A null callback is sent as an
     * empty value, and taskId and requestId stay null when the answer lacks them.
     */
    public CloudDownloadResponse cloudDownload(AccountInfo accountInfo, String sourceUrl, String savePath,
            long rateLimit, long timeout, String callbackUrl) {
        ActionBase action = action(accountInfo);
        CloudDownloadResponse response = new CloudDownloadResponse();
        JSONObject object = parseJson(action, send(action, post(url(action, Command_CloudDownload, "add_task",
                "source_url", sourceUrl, "save_path", savePath, "rate_limit", String.valueOf(rateLimit),
                "timeout", String.valueOf(timeout), "callback", callbackUrl == null ? "" : callbackUrl), null)),
                response);
        if (object != null) {
            response.taskId = object.optString(ActionBase.Key_Task_Id, null);
            response.requestId = object.optString(ActionBase.Key_Request_Id, null);
        }
        return response;
    }

    /**
     * taskId is copied from the argument, not from the answer, and only when the answer parsed as
     * JSON.
     */
    public CloudDownloadResponse cancelCloudDownloadTask(AccountInfo accountInfo, String taskId) {
        ActionBase action = action(accountInfo);
        CloudDownloadResponse response = new CloudDownloadResponse();
        JSONObject object = parseJson(action, send(action, post(url(action, Command_CloudDownload, "cancel_task",
                ActionBase.Key_Task_Id, taskId), null)), response);
        if (object != null) {
            response.taskId = taskId;
            response.requestId = object.optString(ActionBase.Key_Request_Id, null);
        }
        return response;
    }

    /**
     * needTaskInfo is sent as "1" or "0"; asc is sent as the given number.
     */
    public CloudDownloadTaskListResponse cloudDownloadTaskList(AccountInfo accountInfo, int start, int limit, int asc,
            boolean needTaskInfo) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = send(action, new HttpGet(url(action, Command_CloudDownload, "list_task",
                "start", String.valueOf(start), "limit", String.valueOf(limit), "asc", String.valueOf(asc),
                "need_task_info", needTaskInfo ? "1" : "0")));
        return answer(action.parseCloudDownloadTaskListResponse(raw.response), raw);
    }

    /**
     * The ids are joined with commas, so ["7", "9"] is sent as task_ids=7,9. op_type "0" asks for
     * status and "1" for progress, as the two callers below pass them.
     */
    private ActionBase.PCSRawHTTPResponse queryTasks(ActionBase action, List<String> taskIds, String opType) {
        return send(action, new HttpGet(url(action, Command_CloudDownload, "query_task",
                "task_ids", TextUtils.join(",", taskIds), "op_type", opType)));
    }

    public CloudDownloadQueryTaskStatusResponse queryCloudDownloadTaskStatus(AccountInfo accountInfo, List<String> taskIds) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = queryTasks(action, taskIds, "0");
        return answer(action.parseCloudDownloadTaskStatusInfoResponse(raw.response, taskIds), raw);
    }

    public CloudDownloadQueryTaskProgressResponse queryCloudDownloadTaskProgress(AccountInfo accountInfo,
            List<String> taskIds) {
        ActionBase action = action(accountInfo);
        ActionBase.PCSRawHTTPResponse raw = queryTasks(action, taskIds, "1");
        return answer(action.parseCloudDownloadTaskProgressInfoResponse(raw.response, taskIds), raw);
    }

    /**
     * Shared by the three single-file link calls. The base is used as given, without the slash
     * that the public url adds.
     */
    private FileLinkResponse link(AccountInfo accountInfo, String method, String file) {
        ActionBase action = action(accountInfo);
        FileLinkResponse response = new FileLinkResponse();
        JSONObject object = parseJson(action, send(action, post(url(ActionBase.XlcoundRequestUrl, action, Command_Link,
                method, ActionBase.Key_Path, file), null)), response);
        if (object != null) {
            response.link = object.optString("link", null);
        }
        return response;
    }

    /** A link to the file that the account's token opens. */
    public FileLinkResponse createFileLink(AccountInfo accountInfo, String file) {
        return link(accountInfo, "createlink", file);
    }

    /** A link to the file that opens without a token, until deleteFileLink. */
    public FileLinkResponse createWebFileLink(AccountInfo accountInfo, String file) {
        return link(accountInfo, "createweblink", file);
    }

    public FileLinkResponse deleteFileLink(AccountInfo accountInfo, String file) {
        return link(accountInfo, "deletelink", file);
    }

    public FileLinkResponse createWebFileLinks(AccountInfo accountInfo, List<String> files) {
        ActionBase action = action(accountInfo);
        FileLinkResponse response = new FileLinkResponse();
        JSONObject object = parseJson(action, send(action, post(url(ActionBase.XlcoundRequestUrl, action, Command_Link,
                "createweblinks"), action.buildBodyParamsWithList(files, ActionBase.Key_Param))), response);
        // The list stays null when the answer has no file array, for example after a failed
        // request.
        JSONArray array = object != null ? object.optJSONArray(ActionBase.Key_Files_List) : null;
        if (array != null) {
            response.list = new ArrayList<FileFromToInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Each entry becomes a FileFromToInfo whose source is the file's path and whose
                // target is its link.
                response.list.add(new FileFromToInfo(item.optString(ActionBase.Key_Path), item.optString("link")));
            }
        }
        return response;
    }
}

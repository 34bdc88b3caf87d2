/*
 * Runs a keyword search under a directory through an HTTP GET and returns the listing as a
 * ListInfoResponse. The query carries the search method, either an access token or an app id, the
 * keyword, the recursive and has-dir flags, and the directory. A BDUSS cookie is attached when the
 * account has one. The request is sent through the inherited sendHttpRequest and the body is
 * parsed with parseListResponse.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.text.TextUtils;

import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

class SearchAction extends ActionBase {

    protected ListInfoResponse search(final String dir, final String keyword, final boolean recursive,
            final boolean hasDir) {
        ListInfoResponse response = new ListInfoResponse();
        // A null or empty directory or keyword returns an empty response without sending anything.
        if (dir == null || dir.length() <= 0 || keyword == null || keyword.length() <= 0) {
            return response;
        }

        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("method", Value_Method));
        // An account token takes priority; without one, the request identifies the app by its
        // "appid" extra.
        if (!TextUtils.isEmpty(mAccountInfo.getToken())) {
            valuePairs.add(new BasicNameValuePair("access_token", getAccessToken()));
        } else {
            valuePairs.add(new BasicNameValuePair("app_id", mAccountInfo.getExtra("appid")));
        }
        valuePairs.add(new BasicNameValuePair(Key_KeyWord, keyword));
        // Booleans travel as "1" or "0", so recursive=true becomes "re=1".
        valuePairs.add(new BasicNameValuePair(Key_Recursive, recursive ? "1" : "0"));
        valuePairs.add(new BasicNameValuePair(KEY_DIR, dir));
        valuePairs.add(new BasicNameValuePair(KEY_HAS_DIR, hasDir ? "1" : "0"));

        final String url = PCSRequestUrl + "/file?" + buildParams(valuePairs);
        HttpGet httpGet = new HttpGet(url);
        if (!TextUtils.isEmpty(mAccountInfo.getExtra("bduss"))) {
            httpGet.addHeader("Cookie", "BDUSS=" + mAccountInfo.getExtra("bduss"));
        }
        PCSRawHTTPResponse rawResponse = sendHttpRequest(httpGet);
        if (rawResponse != null) {
            response.setMessage(rawResponse.message);
            if (rawResponse.response != null) {
                // When a body is present, the parsed result replaces the response object as a
                // whole.
                response = parseListResponse(rawResponse.response);
            }
        }

        return response;
    }

    private static final String Key_KeyWord = "wd";
    private static final String Value_Method = "search";
    private static final String Key_Recursive = "re";
    private static final String KEY_DIR = "dir";
    private static final String KEY_HAS_DIR = "hasdir";
}

/*
 * Runs a file search on the PCS REST file endpoint. It checks that the directory and keyword are
 * non-empty, packs the two flags as "1" or "0" query values, sends a GET through the base client,
 * and turns the response into a CategoryResult.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * Package: com.baidu.upload
 * ClassName: PcsFileSearch
 * Description: 文件搜索
 */
class PcsFileSearch extends BaseNetworkClient {
    private static final String SEARCH_METHOD = "search";

    private static final String KEY_WORD = "wd";
    private static final String KEY_DIR = "dir";
    private static final String KEY_HAS_DIR = "hasdir";
    private static final String KEY_RECURSIVE = "re";

    protected CategoryResult searchFiles(String path, String key, boolean recursive, boolean hasDir) {
        CategoryResult result = new CategoryResult();
        // Null or empty input returns at once without a request, with only the message set.
        if (path == null || path.length() <= 0) {
            result.status.message = "search path is empty";
            return result;
        }

        if (key == null || key.length() <= 0) {
            result.status.message = "search key is empty";
            return result;
        }

        String url = null;
        List<NameValuePair> keyVal = new ArrayList<NameValuePair>();
        keyVal.add(new BasicNameValuePair("method", SEARCH_METHOD));
        keyVal.add(new BasicNameValuePair("access_token", getAccessToken()));
        keyVal.add(new BasicNameValuePair(KEY_WORD, key));
        keyVal.add(new BasicNameValuePair(KEY_RECURSIVE, recursive ? "1" : "0"));
        keyVal.add(new BasicNameValuePair(KEY_DIR, path));
        keyVal.add(new BasicNameValuePair(KEY_HAS_DIR, hasDir ? "1" : "0"));
        String query = buildQuery(keyVal);

        url = "https://pcs.baidu.com/rest/2.0/pcs/file?" + query;
        HttpResult httpResult = execute(new HttpGet(url));
        if (httpResult != null) {
            // The transport message is kept only when there is no response; a present response
            // replaces the whole result with the parsed one, dropping this message.
            result.status.message = httpResult.errorMessage;
            if (httpResult.response != null) {
                result = parseCategoryResult(httpResult.response);
            }
        }
        // A null HttpResult leaves the blank result created at the start.
        return result;
    }
}
